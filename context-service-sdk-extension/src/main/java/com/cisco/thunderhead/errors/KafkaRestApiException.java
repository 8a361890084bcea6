/*
 * Exception that sends a RestApiError as an HTTP 400 JSON response, with or without a cause.
 */
package com.cisco.thunderhead.errors;

import javax.ws.rs.core.Response;

public class KafkaRestApiException extends RestApiException {
    KafkaRestApiException(RestApiError error) {
        super(error, Response.Status.BAD_REQUEST);
    }

    KafkaRestApiException(RestApiError error, Throwable cause) {
        super(error, Response.Status.BAD_REQUEST, cause);
    }
}
