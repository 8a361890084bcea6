/*
 * Groups a heartbeat interval with a list of ConnectorProvisioning entries; FusionConnector holds
 * one of these under its provisioning key.
 */
package com.cisco.thunderhead.connector.impl.fusion.beans;

import com.cisco.thunderhead.BaseBean;
import com.google.gson.annotations.Expose;

import java.util.List;

public class Provisioning extends BaseBean {
    /**
     * A primitive long, so a missing key or the list-only constructor leaves it at 0 rather than
     * null.
     */
    @Expose
    private long heartbeatInterval;

    @Expose
    private List<ConnectorProvisioning> connectors;

    public Provisioning() {

    }

    /**
     * Keeps the given list itself, not a copy.
     */
    public Provisioning(List<ConnectorProvisioning> connectors) {
        this.connectors = connectors;
    }

    public long getHeartbeatInterval() {
        return heartbeatInterval;
    }

    public List<ConnectorProvisioning> getConnectors() {
        return connectors;
    }

    public void setHeartbeatInterval(long heartbeatInterval) {
        this.heartbeatInterval = heartbeatInterval;
    }

    public void setConnectors(List<ConnectorProvisioning> connectors) {
        this.connectors = connectors;
    }
}
