package com.cisco.thunderhead.errors;

import com.google.gson.annotations.Expose;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

/**
 * The base exception used by APIs. Subtypes are specific about which HTTP Status code is returned to the caller.
 * The error entity is returned to the caller as JSON.
 * <p>
 * This base type overrides the WebApplicationException to include the error information.
 * </p>
 */
@SuppressWarnings("serial")
public class ApiException extends WebApplicationException {
    
    /**
     * The HTTP response entity is built separately in the constructor, and this field only mirrors
     * it.
     */
    @Expose private ApiError error;

    ApiException(ApiError error, Response.Status status) {
        // The response entity is fixed here from the given error. A later setError does not change
        // what the caller receives.
        super(Response.status(status).entity(error).type("application/json").build());
        this.error = error;
    }
    
    ApiException(ApiError error, Response.Status status, Throwable cause) {
        super(cause, Response.status(status).entity(error).type("application/json").build());
        this.error = error;
    }
    
    /**
     * Without an explicit status the response is 400.
     */
    public ApiException(ApiError error) {
        this(error, Response.Status.BAD_REQUEST);
    }

    public ApiException(ApiError error, Throwable cause) {
        this(error, Response.Status.BAD_REQUEST, cause);
    }

    /**
     * Keeps the HTTP status of a remote error, 0 when there was no response.
     */
    public ApiException(ApiError error, int status, Throwable cause) {
        super(cause, Response.status(status).entity(error).type("application/json").build());
        this.error = error;
    }

    /**
     * @return the error
     */
    public ApiError getError() {
        return error;
    }

    /**
     * @param error
     *            the error to set
     */
    public void setError(ApiError error) {
        this.error = error;
    }

    @Override
    public String getMessage() {
        return super.getMessage() + ": " + error.toString();
    }

    @Override
    public String toString() {
        return error.toString();
    }
}
