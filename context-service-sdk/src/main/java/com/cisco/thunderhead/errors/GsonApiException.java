package com.cisco.thunderhead.errors;

import javax.ws.rs.core.Response;

/**
 * An exception indicating that there was a problem converting input to Java or Java to JSON
 * from a REST API client.
 */
public class GsonApiException extends ApiException {

    GsonApiException(ApiError error) {
        super(error, Response.Status.BAD_REQUEST);
    }

    /**
     * Used by the factory for invalidData and its serialize and deserialize subtypes, with status
     * 400.
     */
    GsonApiException(ApiError error, Throwable cause) {
        super(error, Response.Status.BAD_REQUEST, cause);
    }
}
