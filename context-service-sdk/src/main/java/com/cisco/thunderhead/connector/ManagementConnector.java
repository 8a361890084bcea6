package com.cisco.thunderhead.connector;

import com.cisco.thunderhead.connector.pwreset.CredentialsChangedListener;
import com.cisco.thunderhead.plugin.Plugin;

/**
 * Connector to the Contact Service.
 * 
 * 
 */
public interface ManagementConnector extends Connector, Plugin {

  /**
   * Add a listener when credentials change, in case the machine account password is reset
   * 
   * @param listener the listener for the state change
   */
  public void addCredentialsChangedListener(CredentialsChangedListener listener);

  /**
   * Remove a listener when credentials change, in case the machine account password is reset
   * 
   * @param listener the listener to remove
   */
  public void removeCredentialsChangedListener(CredentialsChangedListener listener);

  /**
   * Deregister from the org.
   * 
   * @param baseURL The base URL of the registration page.
   * @return The status of the deregister request.
   */
  public String deregister(String baseURL);

  /**
   * Returns the URL for the management service.
   * 
   * @return a String containing the URL for the management service.
   */
  public String getManagementURL();
}
