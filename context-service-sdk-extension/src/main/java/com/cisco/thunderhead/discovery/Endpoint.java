package com.cisco.thunderhead.discovery;

import com.cisco.thunderhead.BaseBean;
import com.google.gson.annotations.Expose;

/**
 * Where one instance of a discovered service answers: a full location such as
 * "https://host:port" and its priority, 1 being the primary.
 */
public class Endpoint extends BaseBean {
    @Expose
    private String location;

    @Expose
    private int priority;

    public Endpoint() {
    }

    public Endpoint(String location, int priority) {
        this.location = location;
        this.priority = priority;
    }

    public String getLocation() {
        return location;
    }

    public int getPriority() {
        return priority;
    }

    @Override
    public String toString() {
        return location + "(" + priority + ")";
    }
}
