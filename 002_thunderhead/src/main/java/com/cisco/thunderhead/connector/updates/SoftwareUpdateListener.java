package com.cisco.thunderhead.connector.updates;

public interface SoftwareUpdateListener {

  /**
   * Called when a package is offered; the returned status reports how it was handled.
   */
  public UpdateStatus updateAvailable(SoftwarePackage pkg);

}
