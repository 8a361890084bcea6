/*
 * Exception that sends a RestApiError as an HTTP 404 JSON response, with or without a cause.
 */
package com.cisco.thunderhead.errors;

import javax.ws.rs.core.Response;

public class NotFoundRestApiException extends RestApiException {
    NotFoundRestApiException(RestApiError error){
        super(error,Response.Status.NOT_FOUND);
    }
    NotFoundRestApiException(RestApiError error, Throwable cause){
        super(error, Response.Status.NOT_FOUND, cause);
    }
}
