/*
 * A plugin holding objects stored under string keys, with lookup by key and an entry count.
 */
package com.cisco.thunderhead.connector.updates;

import com.cisco.thunderhead.plugin.Plugin;

public interface PersistentInfo extends Plugin {

  public void addEntry(String key, Object value);

  public Object getEntry(String key);

  public int size();

}
