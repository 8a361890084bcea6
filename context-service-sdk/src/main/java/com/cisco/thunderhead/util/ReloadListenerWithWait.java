/*
 * A ReloadListener that a thread can block on. Either callback sets done under the object's lock
 * and wakes all waiters, and a failure also records its exception. waitForCompletion waits up to
 * the timeout, turns a timeout or a recorded failure into an ApiException, and otherwise returns
 * true.
 */
package com.cisco.thunderhead.util;

import com.cisco.thunderhead.connector.updates.ReloadListener;
import com.cisco.thunderhead.errors.ApiError;
import com.cisco.thunderhead.errors.ApiException;

import java.util.Date;

public class ReloadListenerWithWait
        implements ReloadListener
{
    /**
     * Volatile so that isDone and getException see the callbacks' writes without taking the lock.
     */
    private volatile boolean done = false;

    private volatile Exception exception = null;


    @Override
    public void reloadCompleted(String sdkVersion)
    {
        synchronized (this)
        {
            done = true;
            notifyAll();
        }
    }


    @Override
    public void reloadFailed(String sdkVersion, Exception e)
    {
        synchronized (this)
        {
            // The exception is set before done, so a waiter that sees done also sees the failure.
            exception = e;
            done = true;

            notifyAll();
        }
    }


    public boolean isDone()
    {
        return done;
    }


    public Exception getException()
    {
        return exception;
    }


    public boolean waitForCompletion(long timeout)
    {
        // The deadline is in epoch milliseconds; with timeout 500 and start time T, waiting lasts
        // until T+500 at most. A timeout of zero or less skips the loop, and the call then throws
        // unless the reload is already done.
        final long expire = new Date().getTime() + timeout;

        synchronized (this)
        {
            long now = new Date().getTime();
            while (!done && (expire > now))
            {
                try
                {
                    wait(expire - now);
                }
                catch (InterruptedException e)
                {
                    // An interrupt ends the wait and is kept for the caller.
                    Thread.currentThread().interrupt();
                    break;
                }
                // Wakeups may be early or spurious, so the remaining time is recomputed.
                now = new Date().getTime();
            }
        }
        // Reached after the loop, so both a timeout and an interrupt before completion end in this
        // exception.
        if (!done)
            throw new ApiException(new ApiError(
                    "timeoutRequest", "timeoutRequest", "Failed to complete in " + timeout + " ms"));

        if (exception != null)
            throw new ApiException(new ApiError(
                    "ReloadListenerWithWait", "ReloadListenerWithWait Exception", "Exception occurred while waiting"),
                    exception);


        return done;
    }
}
