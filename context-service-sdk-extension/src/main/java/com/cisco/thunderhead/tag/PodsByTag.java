package com.cisco.thunderhead.tag;

import com.cisco.thunderhead.BaseBean;
import com.google.gson.annotations.Expose;

import java.util.Set;
import java.util.UUID;

/**
 * This is the POJO that holds the relationship
 * between a tag, and the pod ids that have that tag
 *
 */
public class PodsByTag extends BaseBean {

    @Expose
    private Set<UUID> podIds;

    @Expose
    private String tag;
    
    public PodsByTag() { }
    
    /**
     * Keeps the caller's set itself rather than a copy, so later changes to that set show through
     * getPodIds.
     */
    public PodsByTag(String tag, Set<UUID> podIds) {
        this.tag = tag;
        this.podIds = podIds;
    }

    public Set<UUID> getPodIds() {
        return podIds;
    }

    public void setPodIds(Set<UUID> podIds) {
        this.podIds = podIds;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

}
