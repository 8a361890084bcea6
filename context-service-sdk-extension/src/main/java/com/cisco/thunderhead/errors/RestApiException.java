/*
 * Base for errors that become HTTP responses: each constructor builds a JAX-RS Response with the
 * given status, the RestApiError as its entity and a JSON media type, and keeps the error for
 * getters and messages.
 */
package com.cisco.thunderhead.errors;

import com.google.gson.annotations.Expose;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

public abstract class RestApiException extends WebApplicationException {
    @Expose
    private RestApiError error;

    RestApiException(RestApiError error, Response.Status status) {
        this(error, status, null);
    }

    RestApiException(RestApiError error, Response.Status status, Throwable cause) {
        // The cause may be null, which the two-argument form passes; the same error object is both
        // the response body and the stored field.
        super(cause, Response.status(status).entity(error).type("application/json").build());
        this.error = error;
    }

    /**
     * With no status given, it defaults to 400 Bad Request.
     */
    RestApiException(RestApiError error) {
        this(error, Response.Status.BAD_REQUEST);
    }

    public RestApiError getError() {
        return error;
    }

    public void setError(RestApiError error) {
        this.error = error;
    }

    @Override
    public String getMessage() {
        return super.getMessage() + ": " + error.toString();
    }

    @Override
    public String toString() {
        return this.error.toString();
    }

}
