/*
 * Exception that sends a RestApiError as an HTTP 404 JSON response; its package-private
 * constructors limit creation to this package.
 */
package com.cisco.thunderhead.errors;

import javax.ws.rs.core.Response;

public class ConnectorIsNotRegisteredExceptionRest extends RestApiException {
    ConnectorIsNotRegisteredExceptionRest(RestApiError error){
        super(error, Response.Status.NOT_FOUND);
    }
    ConnectorIsNotRegisteredExceptionRest(RestApiError error, Throwable cause){
        super(error, Response.Status.NOT_FOUND, cause);
    }
}
