package com.cisco.thunderhead.errors;

import javax.ws.rs.core.Response;

/**
 * An exception indicating that the caller is not authorized to access the specified entity/resource.
 * Think 401 UNAUTHORIZED.
 */
public class UnauthorizedApiException extends ApiException {

    UnauthorizedApiException(ApiError error) {
        super(error, Response.Status.UNAUTHORIZED);
    }
    
    /**
     * The factory uses this for unAuthorized, idNotFound, failedRegister, failedUnregister,
     * failedSearch and "unAuthorized.*" types.
     */
    UnauthorizedApiException(ApiError error, Throwable cause) {
        super(error, Response.Status.UNAUTHORIZED, cause);
    }
}
