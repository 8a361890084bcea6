package com.cisco.thunderhead.access;

import java.util.Map;

/**
 * An OAuth access token for a scope, as "type token", with the discovery URL of the services it
 * opens and metadata such as orgId and validUntil.
 */
public class AccessToken {
    private final String token;
    private final String scope;
    private final long expiresIn;
    private final String discoveryUrl;
    private final Map<String, String> metaData;

    public AccessToken(String token, String scope, long expiresIn, String discoveryUrl, Map<String, String> metaData) {
        this.token = token;
        this.scope = scope;
        this.expiresIn = expiresIn;
        this.discoveryUrl = discoveryUrl;
        this.metaData = metaData;
    }

    public String getToken() {
        return token;
    }

    public String getScope() {
        return scope;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public String getDiscoveryUrl() {
        return discoveryUrl;
    }

    public Map<String, String> getMetaData() {
        return metaData;
    }
}
