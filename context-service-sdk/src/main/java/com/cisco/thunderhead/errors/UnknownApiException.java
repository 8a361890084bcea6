package com.cisco.thunderhead.errors;

import javax.ws.rs.core.Response;

/**
 * An exception indicating that the error is unknown. Should only be used as a last resort when there
 * is no other type that fits.
 */
public class UnknownApiException extends ApiException {

    UnknownApiException(ApiError error) {
        super(error, Response.Status.BAD_REQUEST);
    }
    
    /**
     * Fallback for any error type whose full value and first-dot prefix both lack a factory entry,
     * with status 400.
     */
    UnknownApiException(ApiError error, Throwable cause) {
        super(error, Response.Status.BAD_REQUEST, cause);
    }
}
