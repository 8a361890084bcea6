package com.cisco.thunderhead;

import com.google.gson.annotations.Expose;

/**
 * Identifies the contributor responsible for a modification to a context entity.
 */
public class Contributor extends BaseBean{
    
    /** The contributor type.  Value can be [ "user" ], service, or "organization". */
    @Expose
    private String contributorType = "user";
    
    /** The username of the user associated with a user context. */
    @Expose
    private String username;
    
    /** The contributor id.  For service the id is the serviceId. */
    @Expose
    private String id;
    
    /**
     * Default constructor.
     */
    public Contributor(){}
    
    /**
     * Constructor.
     * 
     * @param contributorType The contributor type.
     * @param id The contributor ids (serviceid, orgId, or username).
     */
    public Contributor(String contributorType, String id) {
        // Neither type nor id is checked, and username stays null with this constructor.
        this.contributorType = contributorType;
        this.id = id;
    }
    
    /**
     * Get the contributor type.
     * @return the contributor type
     */
    public String getContributorType() {
        return contributorType;
    }

    /**
     * Get the username for the user contributor type.
     * @return The username
     */
    public String getUsername() {
        return username;
    }

    /**
     * Get the id for the user, service, or organisation context type.
     * @return The id
     */
    public String getId() {
        return id;
    }

    /**
     * Update the contributor type.
     * @param contributorType The contributor type
     */
    public void setContributorType(String contributorType) {
        // Any string is accepted; the field defaults to "user" only until this is called.
        this.contributorType = contributorType;
    }

    /**
     * Update the username for a user context.
     * @param username The username
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Update the contributor id.
     * @param id The contributor id
     */
    public void setId(String id) {
        this.id = id;
    }

}
