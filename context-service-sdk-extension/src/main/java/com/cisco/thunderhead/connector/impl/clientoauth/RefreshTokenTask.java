/*
 * Runs one token refresh for a single scope on the shared NonBlockingOAuthClient. Success records
 * a Refresh/AccessToken timing metric; a RestApiException instead records an error counter and a
 * log report with the stack trace. refreshTaskCompletedForScope runs in finally, so the client
 * hears that the refresh ended on success, on a RestApiException, or on any other exception, which
 * then propagates out of run.
 */
package com.cisco.thunderhead.connector.impl.clientoauth;

import com.cisco.thunderhead.errors.RestApiException;
import com.cisco.thunderhead.metrics.ClientMetricsManager;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RefreshTokenTask is a runnable task to refresh a token.
 *
 */
public class RefreshTokenTask extends OAuthTask {
    private static final Logger LOGGER = LoggerFactory.getLogger(RefreshTokenTask.class);
    private NonBlockingOAuthClient  nonBlockingOAuthClient;
    private String scope;

    public RefreshTokenTask(NonBlockingOAuthClient nonBlockingOAuthClient, String scope) {
        this.nonBlockingOAuthClient = nonBlockingOAuthClient;
        this.scope = scope;
    }

    @Override
    public void run() {
        try {
            long operationStartTime = System.currentTimeMillis();
            // The start time is taken just before this call and passed to operationTotalTime, so
            // the metric covers only the refresh itself.
            nonBlockingOAuthClient.refreshScope(scope);
            ClientMetricsManager.getInstance().addMetricEventBeanToQueue("Refresh", "AccessToken",
                    ClientMetricsManager.getInstance().operationTotalTime(operationStartTime), "identity", null);
            LOGGER.info("Refreshed token");
        } catch (RestApiException e) {
            LOGGER.error("Error refreshing token", e);
            ClientMetricsManager.getInstance().addErrorCounterMetric("Refresh", "AccessToken", e.getError().getErrorType(), "identity", null);
            ClientMetricsManager.getInstance().addLogReporting("Refresh", "AccessToken", e.getError().getErrorType(), ExceptionUtils.getStackTrace(e), "identity", null);
        } finally {
            nonBlockingOAuthClient.refreshTaskCompletedForScope(scope);
        }


    }
}
