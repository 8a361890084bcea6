package com.cisco.thunderhead.errors;

import javax.ws.rs.core.Response;

/**
 * An exception indicating that something happened while communicating with a
 * remote database target.
 */
public class CassandraDatabaseApiException extends ApiException {

    CassandraDatabaseApiException(ApiError error) {
        super(error, Response.Status.BAD_REQUEST);
    }

    /**
     * ApiExceptionFactory builds this for any "databaseDriver" error type. The response status is
     * 400, not 5xx.
     */
    CassandraDatabaseApiException(ApiError error, Throwable cause) {
        super(error, Response.Status.BAD_REQUEST, cause);
    }
}
