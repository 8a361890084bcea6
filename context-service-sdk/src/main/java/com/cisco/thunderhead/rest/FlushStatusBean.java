package com.cisco.thunderhead.rest;

import com.cisco.thunderhead.BaseBean;
import com.google.gson.annotations.Expose;

/**
 * Whether a flush of one context type has completed.
 */
public class FlushStatusBean extends BaseBean {
    @Expose
    private boolean completed;

    public boolean isCompleted() {
        return completed;
    }
}
