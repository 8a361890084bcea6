/*
 * Holds the settings needed to connect: normal and lab-mode credentials, discovery, identity
 * broker, FMS and collab management URLs, a cluster config and an application type. It round-trips
 * through JSON. serialize passes itself to GsonMessageBodyHandler, and deserialize parses a string
 * into a new ConnectionData and copies its fields onto this instance. The constructors chain from
 * fewest to most arguments, filling the missing values with null.
 */
package com.cisco.thunderhead;

import com.cisco.thunderhead.clientoauth.bean.Credentials;
import com.cisco.thunderhead.connector.impl.bean.ClusterConfig;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ConnectionData extends BaseBean {

    @Expose
    private Credentials credentials;
    @Expose
    private Credentials credentialsLabMode;
    @Expose
    private String discoveryUrl;
    @Expose
    private String identityBrokerUrl;
    @Expose
    private String fmsUrl;
    @Expose
    private String collabManagementUrl;
    /**
     * Gson reads and writes this field under the JSON key "cluster" rather than "clusterConfig".
     */
    @SerializedName("cluster")
    @Expose
    private ClusterConfig clusterConfig;
    @Expose
    private String applicationType;

    /**
     * No args constructor for use in serialization
     */
    public ConnectionData() {
    }

    /**
     * Chains with a null cluster config and null FMS URL; none of the constructors sets
     * applicationType, which stays null until its setter or deserialize is called.
     */
    public ConnectionData(Credentials credentials, Credentials credentialsLabMode, String discoveryUrl, String identityBrokerUrl) {
        this(credentials, credentialsLabMode, null, discoveryUrl, identityBrokerUrl, null);
    }

    /**
     * Chains with a null collab management URL.
     */
    public ConnectionData(Credentials credentials, Credentials credentialsLabMode, ClusterConfig clusterConfig, String discoveryUrl, String identityBrokerUrl, String fmsUrl) {
        this(credentials, credentialsLabMode, clusterConfig, discoveryUrl, identityBrokerUrl, fmsUrl, null);
    }

    public ConnectionData(Credentials credentials, Credentials credentialsLabMode, ClusterConfig clusterConfig, String discoveryUrl, String identityBrokerUrl, String fmsUrl, String collabManagement) {
        this.credentials = credentials;
        this.credentialsLabMode = credentialsLabMode;
        this.clusterConfig = clusterConfig;
        this.discoveryUrl = discoveryUrl;
        this.identityBrokerUrl = identityBrokerUrl;
        this.fmsUrl = fmsUrl;
        this.collabManagementUrl = collabManagement;
    }

    public Credentials getCredentials() {
        return credentials;
    }

    public void setCredentials(Credentials credentials) {
        this.credentials = credentials;
    }

    public String getDiscoveryUrl() {
        return discoveryUrl;
    }

    public void setDiscoveryUrl(String discoveryUrl) {
        this.discoveryUrl = discoveryUrl;
    }

    public String getIdentityBrokerUrl() {
        return identityBrokerUrl;
    }

    public void setIdentityBrokerUrl(String identityBrokerUrl) {
        this.identityBrokerUrl = identityBrokerUrl;
    }

    public String getFmsUrl() {
        return fmsUrl;
    }

    public void setFmsUrl(String fmsUrl) {
        this.fmsUrl = fmsUrl;
    }

    public Credentials getCredentialsLabMode() {
        return credentialsLabMode;
    }

    public String getCollabManagementUrl() {
        return collabManagementUrl;
    }

    public void setCollabManagementUrl(String collabManagementUrl) {
        this.collabManagementUrl = collabManagementUrl;
    }

    public void setCredentialsLabMode(Credentials credentialsLabMode) {
        this.credentialsLabMode = credentialsLabMode;
    }

    public ClusterConfig getClusterConfig() {
        return clusterConfig;
    }

    public void setClusterConfig(ClusterConfig clusterConfig) {
        this.clusterConfig = clusterConfig;
    }

    public String getApplicationType() {
        return applicationType;
    }

    public void setApplicationType(String applicationType) {
        this.applicationType = applicationType;
    }

    @Override
    public String serialize() {
        // Returns the JSON text produced by GsonMessageBodyHandler for this instance.
        return GsonMessageBodyHandler.toString(this);
    }

    @Override
    public void deserialize(String string) {
        // Parses into a separate object and then copies its fields into this one, so references to
        // this instance see the new values; a field left unset by the parsed object overwrites the
        // current value here.
        ConnectionData data = GsonMessageBodyHandler.toBean(string, ConnectionData.class);
        this.credentials = data.credentials;
        this.clusterConfig = data.clusterConfig;
        this.credentialsLabMode = data.credentialsLabMode;
        this.clusterConfig = data.clusterConfig;
        this.discoveryUrl = data.discoveryUrl;
        this.identityBrokerUrl = data.identityBrokerUrl;
        this.fmsUrl = data.fmsUrl;
        this.collabManagementUrl = data.collabManagementUrl;
        this.applicationType= data.applicationType;
    }
}
