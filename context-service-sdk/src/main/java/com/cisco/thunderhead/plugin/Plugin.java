/*
 * Marker type with no methods, extended by PluginManager.
 */
package com.cisco.thunderhead.plugin;

public interface Plugin {

}
