package com.cisco.thunderhead.connector.impl.fusion.beans;

import com.cisco.thunderhead.BaseBean;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A connector's status in a heartbeat: the overall state (see OverallStatus) and, for connectors
 * that report it, the connector's own status.
 */
public class Status extends BaseBean {
    @Expose
    private String overall;

    @Expose
    @SerializedName("connector")
    private ConnectorStatus connectorStatus;

    public Status(String overall) {
        this(overall, null);
    }

    public Status(String overall, ConnectorStatus connectorStatus) {
        this.overall = overall;
        this.connectorStatus = connectorStatus;
    }

    public ConnectorStatus getConnectorStatus() {
        return connectorStatus;
    }
}
