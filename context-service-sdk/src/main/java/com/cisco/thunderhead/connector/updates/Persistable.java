/*
 * Saves state into a PersistentInfo, restores it from one, and accepts an update status.
 */
package com.cisco.thunderhead.connector.updates;

public interface Persistable {

  public PersistentInfo saveState();

  public void restoreState(PersistentInfo info);

  public void setUpdateStatus(UpdateStatus status);
}
