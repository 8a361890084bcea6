package com.cisco.thunderhead.connector.impl;

import org.apache.commons.configuration.Configuration;

/**
 * This class has utility methods related to configuration.
 *
 */
public class ConfigUtils
{
    /**
     * Holds static helpers only and cannot be instantiated.
     */
    private ConfigUtils()
    {

    }

    /**
     * Return whether the connector is configured in lab mode.
     *
     * @param config - Configuration object.
     * @return the LAB_MODE setting, or false if config is null or the setting is absent.
     */
    public static boolean isLabMode(Configuration config)
    {
        // A null config counts as not lab mode, so callers need no null check.
        return (config != null) ? config.getBoolean("LAB_MODE", false) :
               false;
    }
}
