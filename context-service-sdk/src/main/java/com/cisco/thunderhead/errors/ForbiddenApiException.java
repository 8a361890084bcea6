package com.cisco.thunderhead.errors;

import javax.ws.rs.core.Response;

/**
 * An exception indicating that access is forbidden. Think 403 FORBIDDEN.
 */
@SuppressWarnings("serial")
public class ForbiddenApiException extends ApiException {

    ForbiddenApiException(ApiError error) {
        super(error, Response.Status.FORBIDDEN);
    }

    /**
     * Reached from the factory through "forbidden" and any "forbidden.*" error type, giving 403.
     */
    ForbiddenApiException(ApiError error, Throwable cause) {
        super(error, Response.Status.FORBIDDEN, cause);
    }
}
