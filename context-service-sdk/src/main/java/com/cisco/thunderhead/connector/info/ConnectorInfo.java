/*
 * A plugin that supplies a host name string.
 */
package com.cisco.thunderhead.connector.info;

import com.cisco.thunderhead.plugin.Plugin;

public interface ConnectorInfo extends Plugin {

  public String getHostname();
}
