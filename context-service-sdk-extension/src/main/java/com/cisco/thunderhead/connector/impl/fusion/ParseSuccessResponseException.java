/*
 * Checked exception FuseRestClient throws when a success response body can't be read; the message
 * begins with the URL, and getCause returns the wrapped exception.
 */
package com.cisco.thunderhead.connector.impl.fusion;

public class ParseSuccessResponseException extends Exception {
    private Exception cause;

    public ParseSuccessResponseException(String refUrl, Exception cause) {
        super(refUrl + ": exception parsing response");
        this.cause = cause;
    }

    @Override
    public Exception getCause() {
        return this.cause;
    }
}
