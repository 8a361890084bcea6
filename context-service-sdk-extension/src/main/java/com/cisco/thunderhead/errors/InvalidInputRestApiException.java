/*
 * Exception that sends a RestApiError as an HTTP 400 JSON response; both constructors are
 * package-private, one taking a cause.
 */
package com.cisco.thunderhead.errors;

import javax.ws.rs.core.Response;

public class InvalidInputRestApiException extends RestApiException {

    InvalidInputRestApiException(RestApiError error) {
        super(error, Response.Status.BAD_REQUEST);
    }

    InvalidInputRestApiException(RestApiError error, Throwable cause) {
        super(error, Response.Status.BAD_REQUEST, cause);
    }
}
