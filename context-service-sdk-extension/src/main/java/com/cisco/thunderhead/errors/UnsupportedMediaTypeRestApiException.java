/*
 * Exception that sends a RestApiError as an HTTP 415 JSON response; package-private constructors
 * optionally take a cause.
 */
package com.cisco.thunderhead.errors;

import javax.ws.rs.core.Response;

public class UnsupportedMediaTypeRestApiException extends RestApiException {
	UnsupportedMediaTypeRestApiException(RestApiError error){
		super(error, Response.Status.UNSUPPORTED_MEDIA_TYPE);
	}
	UnsupportedMediaTypeRestApiException(RestApiError error, Throwable cause){
		super(error, Response.Status.UNSUPPORTED_MEDIA_TYPE, cause);
	}
}
