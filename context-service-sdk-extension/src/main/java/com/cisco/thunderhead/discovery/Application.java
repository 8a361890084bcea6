/*
 * Holds one service's name, its endpoint list and a last-updated timestamp, with each field marked
 * for Gson serialization. Instances sort case-insensitively by service name with null names first,
 * and print as the name followed by the bracketed endpoints.
 */
package com.cisco.thunderhead.discovery;

import com.cisco.thunderhead.BaseBean;
import com.cisco.thunderhead.util.RFC3339Date;
import com.google.gson.annotations.Expose;

import java.util.List;

public class Application extends BaseBean implements Comparable<Application> {
    @Expose
    private String service;
    @Expose
    List<Endpoint> endpoints;
    @Expose
    private RFC3339Date lastUpdated;

    public Application() {
    }

    public Application(String service, List<Endpoint> endpoints) {
        this.service = service;
        // The list is stored by reference, so later changes made by the caller show through here.
        this.endpoints = endpoints;
    }

    protected Application(String service,
                          List<Endpoint> endpoints,
                          RFC3339Date lastUpdated) {
        this.service = service;
        this.endpoints = endpoints;
        this.lastUpdated = lastUpdated;
    }

    public String getService() {
        return service;
    }
    
    public void setService(String service) {
        this.service = service;
    }

    public List<Endpoint> getEndpoints() {
        return endpoints;
    }

    public void setEndpoints(List<Endpoint> endpoints) {
        this.endpoints = endpoints;
    }

    public RFC3339Date getLastUpdated() {
        return lastUpdated;
    }

    /**
     * A null argument leaves the previous value, so once a timestamp is set it cannot be cleared.
     */
    public void setLastUpdated(RFC3339Date lastUpdated) {
        // Can only set it to non-null value
        if (lastUpdated != null) {
            this.lastUpdated = lastUpdated;
        }
    }
    
    @Override
    public int compareTo(Application application) {
        // A null argument gives 1, so a present application sorts after a missing one; two null
        // service names give 0, and a null name sorts before a non-null one.
        if (this == application) {
            return 0;
        } else if ((application == null) ||
                (application.getService() == null)) {
            // Two applications without a service compare equal.
            return (application != null && service == null) ? 0 : 1;
        }

        if (service == null) {
            return -1;
        } else {
            // Case is ignored, so "Billing" and "billing" compare as 0.
            return service.compareToIgnoreCase(application.getService());
        }
    }

    @Override
    public String toString() {
        // For service "crm" with endpoints a and b this yields "crm:[a, b]"; a null name prints as
        // empty.
        return ((service == null ? "" : service) + ":[" + convertEndpointsToString(endpoints) + "]");
    }
    
    private String convertEndpointsToString(List<Endpoint> endpoints) {
        String temp = "";
        // A null or empty list yields an empty string.
        if (endpoints != null && !endpoints.isEmpty()) {
            for (Endpoint endpoint : endpoints) {
                if (! temp.isEmpty()) {
                    temp += ", ";
                }
                temp += endpoint.toString();
            }
        }
        return temp;
    }
}
