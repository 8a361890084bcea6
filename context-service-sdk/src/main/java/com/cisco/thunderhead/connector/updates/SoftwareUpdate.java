/*
 * A plugin whose methods each act on a given Connector. They register or reset a
 * SoftwareUpdateListener for a product name, fetch cached init parameters, get or set its
 * PersistentInfo state, and set its UpdateStatus.
 */
package com.cisco.thunderhead.connector.updates;

import com.cisco.thunderhead.connector.Connector;
import com.cisco.thunderhead.plugin.Plugin;

public interface SoftwareUpdate extends Plugin {

  public void setUpdateListener(Connector connector, String productName, SoftwareUpdateListener listener);

  public void resetUpdateListener(Connector connector);

  public Object[] getCachedInitParameters(Connector connector);

  public PersistentInfo getConnectorState(Connector connector);

  public void setConnectorState(Connector connector, PersistentInfo info);

  public void setUpgradeStatus(Connector connector, UpdateStatus status);
}
