/*
 * Pairs one authorization id with the resource URI it belongs to.
 */
package com.cisco.wx2.sdk.kms;

import java.net.URI;

/**
 * One user's authorization on a KMS resource.
 */
public class KmsAuthorization {
    private String authId;
    private URI resourceUri;

    /**
     * Leaves both fields null, ready for Gson to fill.
     */
    public KmsAuthorization() {
    }

    public KmsAuthorization(String authId, URI resourceUri) {
        this.authId = authId;
        this.resourceUri = resourceUri;
    }

    public String getAuthId() {
        return authId;
    }
}
