package com.cisco.wx2.sdk.kms;

import java.net.URI;
import java.util.List;

/**
 * A KMS resource: the keys bound to it and the users authorized for it.
 */
public class KmsResource {
    private URI uri;
    private List<URI> keyUris;
    private List<String> authorizationIds;

    public URI getUri() {
        return uri;
    }

    public void setUri(URI uri) {
        this.uri = uri;
    }

    public List<URI> getKeyUris() {
        return keyUris;
    }

    public void setKeyUris(List<URI> keyUris) {
        this.keyUris = keyUris;
    }

    public List<String> getAuthorizationIds() {
        return authorizationIds;
    }

    public void setAuthorizationIds(List<String> authorizationIds) {
        this.authorizationIds = authorizationIds;
    }
}
