/*
 * Splits Service entries into lists that Gson reads and writes under the cloud and onprem keys;
 * ConnectorStatus carries one of these.
 */
package com.cisco.thunderhead.connector.impl.fusion.beans;

import com.cisco.thunderhead.BaseBean;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Services extends BaseBean {
    @Expose
    @SerializedName("cloud")
    private List<Service> cloudServices;

    @Expose
    @SerializedName("onprem")
    private List<Service> onPremServices;

    /**
     * Starts with empty lists, so a new instance writes both keys as empty arrays, and callers can
     * add to getCloudServices() without a null check.
     */
    public Services() {
        this.cloudServices = new ArrayList<>();
        this.onPremServices = new ArrayList<>();
    }

    /**
     * Keeps the passed lists as given; a null argument leaves that key out of default Gson output.
     */
    public Services(List<Service> cloudServices, List<Service> onPremServices) {
        this.cloudServices = cloudServices;
        this.onPremServices = onPremServices;
    }

    public List<Service> getCloudServices() {
        return cloudServices;
    }

    public void setCloudServices(List<Service> cloudServices) {
        this.cloudServices = cloudServices;
    }

    public List<Service> getOnPremServices() {
        return onPremServices;
    }

    public void setOnPremServices(List<Service> onPremServices) {
        this.onPremServices = onPremServices;
    }
}
