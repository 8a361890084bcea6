/*
 * Exception that sends a RestApiError as an HTTP 400 JSON response; its package-private
 * constructors accept an optional cause.
 */
package com.cisco.thunderhead.errors;

import javax.ws.rs.core.Response;

public class CassandraDatabaseRestApiException extends RestApiException {
    CassandraDatabaseRestApiException(RestApiError error){
        super(error, Response.Status.BAD_REQUEST);
    }
    CassandraDatabaseRestApiException(RestApiError error, Throwable cause){
        super(error, Response.Status.BAD_REQUEST, cause);
    }
}
