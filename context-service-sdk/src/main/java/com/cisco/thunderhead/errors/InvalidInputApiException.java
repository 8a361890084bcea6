package com.cisco.thunderhead.errors;

import javax.ws.rs.core.Response;

/**
 * An exception indicating that the user input to an API was invalid. Think 400 BAD REQUEST.
 */
public class InvalidInputApiException extends ApiException {

    InvalidInputApiException(ApiError error) {
        super(error, Response.Status.BAD_REQUEST);
    }
    
    /**
     * Covers invalidInput, invalidRequest, syncError and every "invalidInput.*" or
     * "invalidRequest.*" type in the factory.
     */
    InvalidInputApiException(ApiError error, Throwable cause) {
        super(error, Response.Status.BAD_REQUEST, cause);
    }
}
