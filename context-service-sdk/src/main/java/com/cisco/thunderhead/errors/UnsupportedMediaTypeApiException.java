package com.cisco.thunderhead.errors;

import javax.ws.rs.core.Response;

/**
 * An exception indicating that the request has hit your API with an unsupported type to submit.
 * Think 415 UNSUPPORTED MEDIA TYPE.
 *
 */
public class UnsupportedMediaTypeApiException extends ApiException {

    UnsupportedMediaTypeApiException(ApiError error) {
        super(error, Response.Status.UNSUPPORTED_MEDIA_TYPE);
    }
    
    /**
     * No factory entry targets this class, so "unsupportedMediaType" errors from the factory
     * become UnknownApiException instead.
     */
    UnsupportedMediaTypeApiException(ApiError error, Throwable cause) {
        super(error, Response.Status.UNSUPPORTED_MEDIA_TYPE, cause);
    }
}
