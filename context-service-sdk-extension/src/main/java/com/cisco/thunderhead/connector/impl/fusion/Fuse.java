package com.cisco.thunderhead.connector.impl.fusion;

import com.cisco.thunderhead.connector.impl.fusion.beans.FusionConnector;
import com.cisco.thunderhead.connector.impl.fusion.beans.UpgradePackageInfo;

/**
 * The interface for a Fuse.
 *
 */
public interface Fuse {

    /**
     * Get the configuration for this connector from the fusion cloud service.
     *
     * @return the configuration for this connector.
     */
    FusionConnector getFusionConnector();

    /**
     * Get the FuseType for this connector.
     *
     * @return the FuseType.
     */
    FuseType getConnectorType();

    /**
     * Initiate upgrade of the connectors package.
     */
    void upgradePackage(UpgradePackageInfo upgradeInfo);

    /**
     * Inform the Fuse that the connector has been deregistered.
     *
     */
    void connectorDeregistered();

    /**
     * Get the static sdk version for this connector
     * @return the version String
     */
    String getStaticSdkVersion();
}
