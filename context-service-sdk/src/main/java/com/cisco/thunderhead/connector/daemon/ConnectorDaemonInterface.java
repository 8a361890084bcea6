/*
 * A Runnable task that also reports an initial delay, a timeout in seconds, and a cleanup step.
 */
package com.cisco.thunderhead.connector.daemon;

public interface ConnectorDaemonInterface extends Runnable {

  public long getInitialDelaySecs();

  public long getTimeoutSecs();

  public void cleanup();
}
