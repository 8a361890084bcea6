package com.cisco.thunderhead.connector.impl;

import com.cisco.thunderhead.connector.ConnectorConfiguration;
import com.cisco.thunderhead.connector.info.ConnectorInfo;
import com.cisco.thunderhead.connector.updates.ReloadListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reload listener for tracking any pending reload requests.
 *
 */
public class ConnectorReloadListener implements ReloadListener
{
    private ReloadListener reloadListener;
    private ReloadRequestStatus reloadRequestStatus = ReloadRequestStatus.RELOAD_REQUST_STATUS_STOPPED;    //default value for reloadRequestStatus
    /**
     * Null whenever no reload is pending. It is cleared on completion and on failure.
     */
    private Object[] newCachedInitParam = null;
    private static final Logger LOGGER = LoggerFactory.getLogger(ConnectorReloadListener.class);

    public ConnectorReloadListener() {
        reloadRequestStatus = ReloadRequestStatus.RELOAD_REQUST_STATUS_STOPPED;
    }

    public synchronized ReloadRequestStatus getReloadRequestStatus() {
        return reloadRequestStatus;
    }

    protected void setReloadRequestStatus(ReloadRequestStatus reloadRequestStatus) {
        this.reloadRequestStatus = reloadRequestStatus;
    }

    protected Object[] getNewCachedInitParam() {
        return newCachedInitParam;
    }

    protected void setNewCachedInitParam(Object[] newCachedInitParam) {
        this.newCachedInitParam = newCachedInitParam;
    }

    protected void setReloadListener(ReloadListener reloadListener) {
        this.reloadListener = reloadListener;
    }

    protected ReloadListener getReloadListener() {
        return reloadListener;
    }

    /**
     * Accepts a new reload only while STOPPED. The check and the switch to IN_PROGRESS happen
     * under this object's lock, so a concurrent second request gets false. Cached array order is
     * connection data string, connector info, then configuration.
     */
    public synchronized boolean setReloadListenerAndNewCachedInitParam(ReloadListener reloadListener, String connectionDataString, ConnectorInfo connectorInfo, ConnectorConfiguration connectionConfig) {
        if (getReloadRequestStatus() == ReloadRequestStatus.RELOAD_REQUST_STATUS_STOPPED) {
            setReloadRequestStatus(ReloadRequestStatus.RELOAD_REQUEST_STATUS_IN_PROGRESS);
            Object[] cachedInitParam = {connectionDataString, connectorInfo, connectionConfig};
            setReloadListener(reloadListener);
            setNewCachedInitParam(cachedInitParam);
            LOGGER.info("ConnectorReloadListener:setReloadListenerAndNewCachedInitParam return true");
            return true;
        } else {
            LOGGER.info("ConnectorReloadListener:setReloadListenerAndNewCachedInitParam return false");
            return false;
        }
    }

    /**
     * Stops the reload and clears its parameters under the lock of
     * setReloadListenerAndNewCachedInitParam, and gives the delegate to notify, so a new request
     * is neither wiped nor notified.
     */
    private synchronized ReloadListener resetAndGetReloadListener() {
        setReloadRequestStatus(ReloadRequestStatus.RELOAD_REQUST_STATUS_STOPPED);
        setNewCachedInitParam(null);
        return reloadListener;
    }

    /**
     * Resets the reload state and forwards the completion to the registered listener.
     */
    @Override
    public void reloadCompleted(String userData)
    {
        // The state is reset before the delegate is notified, so a new reload can be accepted even
        // if the delegate throws. Delegate exceptions are logged, not rethrown. The delegate
        // reference itself is kept.
        ReloadListener reloadListener = resetAndGetReloadListener();

        if (reloadListener != null) {
            try {
                reloadListener.reloadCompleted(userData);
                LOGGER.info("reloadCompleted is invoked successfully.");
            } catch (Exception e) {
                LOGGER.error("Unexpected exception occurred when calling reloadCompleted method of reloadListener", e);
            }
        }
    }

    /**
     * Resets the reload state and forwards the failure to the registered listener.
     */
    @Override
    public void reloadFailed(String userData, Exception exception)
    {
        // Same ordering and lock as reloadCompleted: reset first, then forward; delegate
        // exceptions are only logged.
        ReloadListener reloadListener = resetAndGetReloadListener();

        if (reloadListener != null) {
            try {
                reloadListener.reloadFailed(userData, exception);
                LOGGER.info("reloadFailed is invoked successfully.");
            } catch (Exception e) {
                LOGGER.error("Unexpected exception occurred when calling reloadFailed method of reloadListener", e);
            }
        }
    }
}
