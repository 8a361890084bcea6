/*
 * Exception that wraps a RestApiError in an HTTP 500 JSON response; package-private constructors,
 * with an optional cause, limit creation to this package.
 */
package com.cisco.thunderhead.errors;

import javax.ws.rs.core.Response;

public class InternalServerErrorRestApiException extends RestApiException {
    InternalServerErrorRestApiException(RestApiError error){
        super(error, Response.Status.INTERNAL_SERVER_ERROR);
    }

    InternalServerErrorRestApiException(RestApiError error, Throwable cause){
        super(error, Response.Status.INTERNAL_SERVER_ERROR,cause);
    }
}
