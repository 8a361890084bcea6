package com.cisco.thunderhead.errors;

import javax.ws.rs.core.Response;

/**
 * An exception indicating that there was a problem with the Apache Kafka
 * Producer/Consumer Process
 */
public class KafkaApiException extends ApiException {

    KafkaApiException(ApiError error) {
        super(error, Response.Status.BAD_REQUEST);
    }
    
    /**
     * No error type maps here in ApiExceptionFactory, so only direct construction within this
     * package creates it.
     */
    KafkaApiException(ApiError error, Throwable throwable) {
        super(error, Response.Status.BAD_REQUEST, throwable);
    }
}
