package com.cisco.thunderhead.connector;

import com.cisco.thunderhead.connector.info.ConnectorInfo;
import com.cisco.thunderhead.connector.states.ConnectorStateListener;
import com.cisco.thunderhead.connector.updates.ReloadListener;
import com.cisco.thunderhead.plugin.Plugin;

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
  public void init(String configPath, ConnectorInfo startInfo, ConnectorConfiguration configuration);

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

  /**
   * Get the status of the connector and of each service it uses.
   *
   * @return The status, as text.
   */
  public String getStatus();

  /**
   * Replace this connector by one built from new connection data and configuration, and wait
   * until that is done.
   */
  public void updateAndReloadConfigSync(String connectionData, ConnectorInfo connectorInfo,
      ConnectorConfiguration configuration);

  /**
   * Replace this connector by one built from new connection data and configuration; the listener
   * hears how it went.
   */
  public void updateAndReloadConfigAsync(String connectionData, ConnectorInfo connectorInfo,
      ConnectorConfiguration configuration, ReloadListener reloadListener);
}
