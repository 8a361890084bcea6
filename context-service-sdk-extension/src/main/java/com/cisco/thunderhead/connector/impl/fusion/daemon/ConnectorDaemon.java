/*
 * Runnable base for background connector tasks, exposing an initial delay, a timeout in seconds,
 * and cleanup.
 */
package com.cisco.thunderhead.connector.impl.fusion.daemon;

public abstract class ConnectorDaemon implements Runnable {
    
    public abstract long getInitialDelaySecs();
    public abstract long getTimeoutSecs();
    public abstract void cleanup();

}
