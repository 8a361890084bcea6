/*
 * Sends a RestApiError as HTTP 400; its constructor is public and takes no cause.
 */
package com.cisco.thunderhead.errors;

import javax.ws.rs.core.Response;

public class InvalidContextTypeExceptionRest extends RestApiException {

    public InvalidContextTypeExceptionRest(RestApiError error) {
        super(error, Response.Status.BAD_REQUEST);
    }
}
