/*
 * Models a user record keyed by a String id, which the class calls a uuid, and carries an org id,
 * a machine type, workgroups and a bean URI. The public constructor derives beanUri as "userId/"
 * plus the id. The package-private one sets only the id, so beanUri stays null until setBeanUri is
 * called.
 */
package com.cisco.thunderhead.user;

import com.cisco.thunderhead.BaseDbBean;
import com.google.gson.annotations.Expose;

import java.util.Set;

import javax.xml.bind.annotation.XmlTransient;

/**
 * Represents a DB record within the User table.
 * 
 */
public class User extends BaseDbBean<String> {
    
    /**
     * Shared by getRelURL and the public constructor, so the relative URL and the bean URI use the
     * same path segment.
     */
    public static final String USER_ID = "userId";

    /**
     * Gets the relative URL of the user with the given id, e.g. "/management/user/v1/userId/x".
     */
    public static final String getRelURL(String id) {
        return "/management/user/v1/" + USER_ID + "/" + id;
    }
    
    @Expose
    private Set<String> workgroups;

    @Expose
    private String orgId;

    @Expose
    private String machineType;
    
    @Expose
    private String beanUri;

    User(String username) {
        this.id = username;
    }

    /**
     * Constructs an User Object with specific user attributes.
     * 
     * @param uuid
     *            -- user id.
     * @param orgId
     *            -- organization id.
     * @param machineType
     *            -- machine type.
     * @param workgroups
     *            -- set of workgroups.
     *            
     */
    public User(String uuid, String orgId, String machineType, Set<String> workgroups) {
        this.id = uuid;
        this.orgId = orgId;
        this.machineType = machineType;
        this.workgroups = workgroups;
        // Example: uuid "u1" gives beanUri "userId/u1".
        this.beanUri = USER_ID + "/" + this.id;
    }

    public String getUuid() {
    	return this.id;
    }

    /**
     * Changes only the id; beanUri keeps the value set at construction, so call setBeanUri as well
     * when the two must match.
     */
    public void setUuid(String uuid) {
    	this.id = uuid;
    }

    public Set<String> getWorkgroups() {
        return workgroups;
    }

    public void setWorkgroups(Set<String> workgroups) {
        this.workgroups = workgroups;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getMachineType() {
        return machineType;
    }

    public void setMachineType(String machineType) {
        this.machineType = machineType;
    }

    @Override
    @XmlTransient
    public String getBeanUri() {
        return beanUri;
    }

    public void setBeanUri(String beanUri) {
        this.beanUri = beanUri;
    }

    /**
     * Has the same effect as setUuid: the id changes and beanUri does not.
     */
    @Override
    public void convertAndSetId(String id) {
        this.id = id;
    }

    /**
     * Omits orgId, so log lines show only the key, refUrl, workgroups, machine type and
     * lastUpdated.
     */
    public String getLogString() {
        StringBuilder userStrBuf = new StringBuilder();

        userStrBuf.append("User key: " + this.getKey() + ", ");

        userStrBuf.append("refUrl: " + this.getRefURL() + ", ");

        userStrBuf.append("workgroups: " + this.getWorkgroups() + ", ");

        userStrBuf.append("machine: " + this.getMachineType() + ", ");

        userStrBuf.append("lastUpdated: " + this.getLastUpdated());

        return userStrBuf.toString();
    }
}
