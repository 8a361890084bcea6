package com.cisco.thunderhead.connector.impl.bean;

import com.cisco.thunderhead.BaseBean;
import com.google.gson.annotations.Expose;

/**
 * The cluster a connector is registered in; the "cluster" of the connection data.
 */
public class ClusterConfig extends BaseBean {
    @Expose
    private String clusterId;

    @Expose
    private String clusterName;

    public String getClusterId() {
        return clusterId;
    }

    public void setClusterId(String clusterId) {
        this.clusterId = clusterId;
    }

    public String getClusterName() {
        return clusterName;
    }

    public void setClusterName(String clusterName) {
        this.clusterName = clusterName;
    }
}
