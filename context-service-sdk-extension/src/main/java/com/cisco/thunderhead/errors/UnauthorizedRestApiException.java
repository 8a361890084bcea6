/*
 * Exception that sends a RestApiError as an HTTP 401 JSON response, with or without a cause.
 */
package com.cisco.thunderhead.errors;

import javax.ws.rs.core.Response;

public class UnauthorizedRestApiException extends RestApiException {
	UnauthorizedRestApiException(RestApiError error){
		super(error, Response.Status.UNAUTHORIZED);
	}
	UnauthorizedRestApiException(RestApiError error, Throwable cause){
		super(error, Response.Status.UNAUTHORIZED, cause);
	}
}
