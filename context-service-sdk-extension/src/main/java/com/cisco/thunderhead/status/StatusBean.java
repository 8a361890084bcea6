/*
 * Carries a system status string and a nested CassandraStatus as a BaseBean, with both fields
 * public as well as reachable through plain getters and setters.
 */
package com.cisco.thunderhead.status;

import com.cisco.thunderhead.BaseBean;
import com.google.gson.annotations.Expose;

public class StatusBean extends BaseBean {

    @Expose
    public String systemStatus;

    @Expose
    public CassandraStatus cassandraStatus;

    public StatusBean() {
    }

    public String getSystemStatus() {
        return systemStatus;
    }

    public void setSystemStatus(String systemStatus) {
        this.systemStatus = systemStatus;
    }

    public CassandraStatus getCassandraStatus() {
        return cassandraStatus;
    }

    public void setCassandraStatus(CassandraStatus cassandraStatus) {
        this.cassandraStatus = cassandraStatus;
    }
}
