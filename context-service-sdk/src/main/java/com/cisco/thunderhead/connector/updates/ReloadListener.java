/*
 * Callback for a reload's outcome, with one method for success and one for failure that carries
 * the exception.
 */
package com.cisco.thunderhead.connector.updates;

public interface ReloadListener
{
    void reloadCompleted(String sdkVersion);

    void reloadFailed(String sdkVersion, Exception e);
}
