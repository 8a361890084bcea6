/*
 * Status payload that pairs an operational flag with a Services bean for Gson.
 */
package com.cisco.thunderhead.connector.impl.fusion.beans;

import com.cisco.thunderhead.BaseBean;
import com.google.gson.annotations.Expose;

public class ConnectorStatus extends BaseBean {

    /**
     * Kept as a string: the boolean constructors store "true" or "false" through Boolean.toString,
     * while the setter accepts any text.
     */
    @Expose
    private String operational;

    @Expose
    private Services services;

    public ConnectorStatus() {

    }

    /**
     * Leaves services null, so Gson's default output omits that key.
     */
    public ConnectorStatus(boolean operational) {
        this.operational = Boolean.toString(operational);
    }

    public ConnectorStatus(boolean operational, Services services) {
        this.operational = Boolean.toString(operational);
        this.services = services;
    }

    public Services getServices() {
        return services;
    }

    public void setServices(Services services) {
        this.services = services;
    }

    public String getOperational() {
        return operational;
    }

    public void setOperational(String operational) {
        this.operational = operational;
    }
}
