/*
 * Exception that sends a RestApiError as an HTTP 403 JSON response, with or without a cause.
 */
package com.cisco.thunderhead.errors;

import javax.ws.rs.core.Response;

public class ForbiddenRestApiException extends RestApiException {
    ForbiddenRestApiException(RestApiError error){
        super(error, Response.Status.FORBIDDEN);
    }
    ForbiddenRestApiException(RestApiError error, Throwable cause){
        super(error, Response.Status.FORBIDDEN, cause);
    }
}
