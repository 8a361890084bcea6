package com.cisco.thunderhead.errors;

import javax.ws.rs.core.Response;

/**
 * An exception indicating an internal server error, such as a generic IO error.
 */
public class InternalServerErrorApiException extends ApiException {

    InternalServerErrorApiException(ApiError error) {
        super(error, Response.Status.INTERNAL_SERVER_ERROR);
    }
    
    /**
     * The factory sends ioError, internalServerError and connector.initialization here, giving
     * status 500.
     */
    InternalServerErrorApiException(ApiError error, Throwable cause) {
        super(error, Response.Status.INTERNAL_SERVER_ERROR, cause);
    }
}
