package com.cisco.thunderhead.connector.pwreset;

/**
 * Interface for listeners when credentials change
 *
 */
public interface CredentialsChangedListener {

  /**
   * Notification that credentials for the user userName have changed.
   * @param userName the user whose credentials changed
   */
  public abstract void credentialsChanged(String userName);
}
