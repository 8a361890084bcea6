/*
 * Pairs a jar file name with the listener to be told the outcome; both are set in the constructor
 * and returned unchanged by the getters.
 */
package com.cisco.thunderhead.connector.updates;

public class ConnectorReloadRequest
{
    private String jarFilename;

    private ReloadListener reloadListener;


    public ConnectorReloadRequest(String jarFilename, ReloadListener reloadListener)
    {
        this.jarFilename = jarFilename;
        this.reloadListener = reloadListener;
    }


    public String getJarFilename()
    {
        return jarFilename;
    }


    public ReloadListener getReloadListener()
    {
        return reloadListener;
    }
}
