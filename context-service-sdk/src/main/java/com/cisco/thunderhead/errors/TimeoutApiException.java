package com.cisco.thunderhead.errors;

import javax.ws.rs.core.Response;

/**
 * An exception indicating that something timed out while communicating with a
 * remote target.
 */
public class TimeoutApiException extends ApiException {

	// retry count carried with this exception
    int currentRetries = 0;

    TimeoutApiException(ApiError error) {
        super(error, Response.Status.BAD_REQUEST);
    }
    
    TimeoutApiException(ApiError error, Throwable cause) {
        // Although the factory builds this for timeoutRequest, the response status is 400, not
        // 408.
        super(error, Response.Status.BAD_REQUEST, cause);
    }
    
    /**
     * gets the number of retries for TimeoutApiException
     *
     * @return number of retries
     */
    public int getCurrentRetries() {
        return currentRetries;
    }

    /**
     * sets the number of retries for TimeoutApiException
     *
     * @param retries default value is 0
     */
    public void setCurrentRetries(final int retries) {
        // Only changes this counter. The response built at construction is unaffected, and no
        // retry happens here.
        this.currentRetries = retries;
    }    
}
