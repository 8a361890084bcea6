/*
 * Holds the Fusion resource paths for connectors and ping, the default registration host, and the
 * name of the setting that overrides that host.
 */
package com.cisco.thunderhead.connector.impl.fusion;

/**
 * Constants for the Fusion SDK.
 */
public class FusionConstants {
    public static final String V1_CONNECTORS_RESOURCE = "/v1/connectors";
    public static final String V1_PING = "/v1/ping";

    public static final String CCFS_HOST = "registration.service.example";
    public static final String REGISTRATION_HOST_OVERRIDE = "REGISTRATION_HOST_OVERRIDE";

    private FusionConstants() {
        // static constants only.
    }
}
