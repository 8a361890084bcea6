package com.cisco.thunderhead.client;

import com.cisco.thunderhead.BaseBean;

/**
 * User Token and IDs info
 */
public class UserAuthInfo extends BaseBean {
    
    /**
     * Every field is optional; each constructor fills only its own subset and leaves the rest null
     * or false.
     */
    private String accessToken;
    private String userUUID;
    private String orgUUID;
    private boolean onBehalfOf;

    /**
     * Construct an auth info object for current user
     * @param currentUserToken access token
     * @param currentUserUUID user UUID
     * @param currentOrgUUID org UUID
     * @param currentUserBehalfOf boolean indicates if onBehalfOf
     */
    public UserAuthInfo(String currentUserToken, String currentUserUUID, String currentOrgUUID,
            boolean currentUserBehalfOf) {
        // Values are stored as given; none is checked or parsed as a UUID.
        this.accessToken = currentUserToken;
        this.userUUID = currentUserUUID;
        this.orgUUID = currentOrgUUID;
        this.onBehalfOf = currentUserBehalfOf;
    }
    
    /**
     * Construct an auth info object for current user
     * @param currentUserToken access token
     */
    public UserAuthInfo(String currentUserToken) {
        // userUUID and orgUUID stay null and onBehalfOf stays false.
        this.accessToken = currentUserToken;
    }
    
    /**
     * Construct an auth info object for on behalf of mode
     * @param currentOrgUUID orgUUID
     * @param currentUserBehalfOf onBehalfOf flag
     */
    public UserAuthInfo( String currentOrgUUID, boolean currentUserBehalfOf) {
        // accessToken and userUUID stay null in on-behalf-of mode.
        this.orgUUID = currentOrgUUID;
        this.onBehalfOf = currentUserBehalfOf;
    }

    /**
     * @return the accessToken
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * @param accessToken the accessToken to set
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * @return the userUUID
     */
    public String getUserUUID() {
        return userUUID;
    }

    /**
     * @param userUUID the userUUID to set
     */
    public void setUserUUID(String userUUID) {
        this.userUUID = userUUID;
    }

    /**
     * @return the orgUUID
     */
    public String getOrgUUID() {
        return orgUUID;
    }

    /**
     * @param orgUUID the orgUUID to set
     */
    public void setOrgUUID(String orgUUID) {
        this.orgUUID = orgUUID;
    }

    /**
     * @return the onBehalfOf
     */
    public boolean isOnBehalfOf() {
        return onBehalfOf;
    }

    /**
     * @param onBehalfOf the onBehalfOf to set
     */
    public void setOnBehalfOf(boolean onBehalfOf) {
        this.onBehalfOf = onBehalfOf;
    }

    
}
