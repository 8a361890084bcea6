package com.cisco.thunderhead.connector.impl;

import com.cisco.thunderhead.connector.updates.ReloadListener;
import com.cisco.thunderhead.errors.ApiError;
import com.cisco.thunderhead.errors.ApiException;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This listener is defined to listen to a reload event. It will notify threads that waiting on the lock when reload succeeds or fails.
 */
public class OneTimeSyncReloadListener implements ReloadListener {
    /**
     * done and exception are read and written only while holding lock, except the final checks in
     * waitForReloadCompletion.
     */
    private boolean done = false;
    private Exception exception = null;
    /**
     * 300000 ms is 5 minutes.
     */
    private static final int SYNC_RELOAD_WAITTIME = 300000;
    private static final Logger LOGGER = LoggerFactory.getLogger(OneTimeSyncReloadListener.class);


    private final Object lock = new Object();

    /*
     * Error type for reload received by OneTimeSyncReloadListener, set to be a constant string
     * "OneTimeSyncReloadListenerReceivedException".
     */
    public static final String RELOAD_RECEIVED_EXCEPTION_ERROR_TYPE = "OneTimeSyncReloadListenerReceivedException";

    /*
     * Error data for reload received by OneTimeSyncReloadListener, set to be a constant string
     * "OneTimeSyncReloadListener Exception".
     */
    public static final String RELOAD_RECEIVED_EXCEPTION_ERROR_DATA = "OneTimeSyncReloadListener Exception";

    /*
     * Error message for reload received by OneTimeSyncReloadListener, set to be a constant string
     * "Exception occurred during a reload".
     */
    public static final String RELOAD_RECEIVED_EXCEPTION_ERROR_MSG = "Exception occurred during a reload";

    /**
     * Returns the timeout for the reload operation. Timeout can be higher
     * for test, if wanted.
     * @return the timeout in milliseconds.
     */

    protected int getSyncReloadTimeout() {
        return SYNC_RELOAD_WAITTIME;
    }

    @Override
    public void reloadCompleted(String componentVersion) {
        LOGGER.info("Reload completed for SDK version " + componentVersion);
        synchronized (lock) {
            done = true;
            lock.notifyAll();
        }
    }

    @Override
    public void reloadFailed(String componentVersion, Exception ex) {
        LOGGER.error("Reload failed for SDK version " + componentVersion + " with exception: ", ex);
        synchronized (lock) {
            // exception is set before done, in the same lock block, so a waiter that sees done
            // also sees the failure.
            exception = ex;
            done = true;
            lock.notifyAll();
        }
    }

    /**
     * Check to see if the reload is done, either completed or failed.
     *
     * @return true if the reload is done.
     */

    public boolean isDone() {
        boolean result;
        synchronized (lock) {
            result = done;
        }
        return result;
    }

    /**
     * Gets the exception for this reload. If this returns null, then the reload was successful so far.
     *
     * @return the exception or null.
     */

    public Exception getException() {
        Exception result;
        synchronized (lock) {
            result = exception;
        }
        return result;
    }

    /**
     * Wait for the reload to complete (it will complete unless something goes wrong...). Normally the reload is done
     * synchronously, but if it seems to be hung we give up after the sync reload timeout.
     *
     * @return true if it succeeds
     */

    public boolean waitForReloadCompletion() {
        synchronized (lock) {

            try {
                long waitBeginTime = System.nanoTime();
                long waitedTime;
                int reloadTimeout = getSyncReloadTimeout();
                // The loop repeats after spurious wakeups until done is set or the elapsed
                // nanoTime reaches the timeout. nanoTime is used so that wall-clock changes do not
                // affect the timing.
                do {
                    if (done) {
                        break;
                    }
                    // Waits only for what is left of the timeout, and at least 1 ms, since 0 means
                    // no limit.
                    lock.wait(Math.max(1, reloadTimeout - TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - waitBeginTime)));
                    waitedTime = System.nanoTime() - waitBeginTime;
                } while (waitedTime < TimeUnit.MILLISECONDS.toNanos(reloadTimeout));
            } catch (InterruptedException e1) {
                // An interrupt ends the wait early and is kept for the caller. If the reload is not
                // done, the timeout exception below follows.
                LOGGER.error("InterruptedException occured when wait for reload to complete on OneTimeSyncReloadListener.");
                Thread.currentThread().interrupt();
            }
        }
        //Check if it is still not done after the specified timeout.
        if (!done) {
            throw new ApiException(new ApiError("timeoutRequest", "OneTimeSyncReloadListener timeout", "Failed to complete in " + SYNC_RELOAD_WAITTIME + " ms"));
        }

        if (exception != null) {
            LOGGER.info("UpdateAndReloadConfigurationSync failed.");
            // An ApiException is rethrown unchanged so callers see its own error. Any other
            // exception is wrapped with the reload error constants and kept as the cause.
            if (exception instanceof ApiException) {
                //If it is a type of ApiException propagate the exception itself to upper level
                throw (ApiException) exception;
            } else {
                throw new ApiException(new ApiError(RELOAD_RECEIVED_EXCEPTION_ERROR_TYPE, RELOAD_RECEIVED_EXCEPTION_ERROR_DATA, RELOAD_RECEIVED_EXCEPTION_ERROR_MSG), exception);
            }
        }
        LOGGER.info("UpdateAndReloadConfigurationSync succeeded.");
        // Always true when reached.
        return done;
    }
}
