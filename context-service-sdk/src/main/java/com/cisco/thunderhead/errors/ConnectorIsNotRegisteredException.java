/*
 * Carries an ApiError with HTTP 404; ApiExceptionFactory picks it for connector.notRegistered and
 * connector.failedToGetToken.
 */
package com.cisco.thunderhead.errors;

import javax.ws.rs.core.Response;

/**
 * An exception indicating that Connector is not registered.
 */
public class ConnectorIsNotRegisteredException extends ApiException {

    ConnectorIsNotRegisteredException(ApiError error) {
        super(error, Response.Status.NOT_FOUND);
    }

    ConnectorIsNotRegisteredException(ApiError error, Throwable cause) {
        super(error, Response.Status.NOT_FOUND, cause);
    }
}
