package com.cisco.thunderhead.errors;

import javax.ws.rs.core.Response;

/**
 * An exception indicating that the specified entity/resource could not be located. Think 404 NOT FOUND.
 */
public class NotFoundApiException extends ApiException {

    NotFoundApiException(ApiError error) {
        super(error, Response.Status.NOT_FOUND);
    }
    
    /**
     * The factory reaches this through "notFound" and its dotted subtypes, but not through
     * idNotFound.
     */
    NotFoundApiException(ApiError error, Throwable cause) {
        super(error, Response.Status.NOT_FOUND, cause);
    }
}
