/*
 * Requests a new token for one scope on the shared NonBlockingOAuthClient and lets other threads
 * wait for that attempt through a latch with a count of one. Success records a
 * RequestNew/AccessToken timing metric; a RestApiException records an error counter and a log
 * report with the stack trace instead. The finally block first opens the latch and then calls
 * newRequestTaskCompletedForScope, so waiters are released and the client is notified even when
 * the request fails.
 */
package com.cisco.thunderhead.connector.impl.clientoauth;

import com.cisco.thunderhead.errors.RestApiException;
import com.cisco.thunderhead.metrics.ClientMetricsManager;

import java.util.concurrent.CountDownLatch;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RequestNewTokenTask requests a new token from the client
 *
 */
public class RequestNewTokenTask extends OAuthTask {
    private static final Logger LOGGER = LoggerFactory.getLogger(RequestNewTokenTask.class);
    /**
     * With a count of one, a single countDown opens the latch for good. Later awaits return at
     * once, and running the task again cannot block waiters a second time.
     */
    private CountDownLatch pendingLatch = new CountDownLatch(1);
    private NonBlockingOAuthClient  nonBlockingOAuthClient;
    private String scope;

    protected RequestNewTokenTask(NonBlockingOAuthClient nonBlockingOAuthClient, String scope) {
        this.nonBlockingOAuthClient = nonBlockingOAuthClient;
        this.scope = scope;
    }

    /**
     * Callers can await this latch to block until the attempt has finished. An open latch means
     * the attempt ended, not that it succeeded.
     */
    public CountDownLatch getPendingLatch() {
        return pendingLatch;
    }

    @Override
    public void run() {
        try {
            long operationStartTime = System.currentTimeMillis();
            nonBlockingOAuthClient.requestNewTokenForScope(scope);
            ClientMetricsManager.getInstance().addMetricEventBeanToQueue("RequestNew", "AccessToken",
                    ClientMetricsManager.getInstance().operationTotalTime(operationStartTime), "identity", null);
            LOGGER.info("Obtained new token");
        } catch (RestApiException e) {
            LOGGER.error("Error retrieving token", e);
            ClientMetricsManager.getInstance().addErrorCounterMetric("RequestNew", "AccessToken", e.getError().getErrorType(), "identity", null);
            ClientMetricsManager.getInstance().addLogReporting("RequestNew", "AccessToken", e.getError().getErrorType(), ExceptionUtils.getStackTrace(e), "identity", null);
        } finally {
            // Counted down before the client callback, so waiters wake even if
            // newRequestTaskCompletedForScope throws.
            pendingLatch.countDown();
            nonBlockingOAuthClient.newRequestTaskCompletedForScope(scope);
        }


    }
}
