package com.cisco.thunderhead.connector;

import com.cisco.thunderhead.connector.info.ConnectorInfo;
import com.cisco.thunderhead.connector.states.ConnectorStateListener;
import com.cisco.thunderhead.plugin.Plugin;

import org.apache.commons.configuration.Configuration;

/**
 * Initialize a Connector object.
 * 
 */
public interface Connector extends Plugin {

  /**
   * Initialize the connector, using the internal connector configuration
   * 
   * @param configPath The directory containing the configuration files.
   */
  public void init(String configPath, ConnectorInfo startInfo);

  /**
   * Initialize the connector, using the supplied configuration
   * 
   * @param configPath The directory containing the configuration files.
   */
  public void init(String configPath, ConnectorInfo startInfo, Configuration configuration);

  /**
   * Clear the connector configuration from memory.
   */
  public void destroy();

  /**
   * Add a listener for when the state of the connector changes
   * 
   * @param listener the listener for the state change
   */
  public void addStateListener(ConnectorStateListener listener);

  /**
   * Remove a listener for when the state of the connector changes
   * 
   * @param listener the listener to remove
   */
  public void removeStateListener(ConnectorStateListener listener);

  /**
   * Get the SDK version.
   * 
   * @return The SDK version string.
   */
  public String getVersion();
}
