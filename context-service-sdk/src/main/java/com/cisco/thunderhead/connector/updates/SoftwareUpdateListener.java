package com.cisco.thunderhead.connector.updates;

public interface SoftwareUpdateListener {

  /**
   * Called when a package is offered; the returned status reports how it was handled, and the
   * reload listener, when given, hears how the reload that follows went.
   */
  public UpdateStatus updateAvailable(SoftwarePackage pkg, ReloadListener reloadListener);

}
