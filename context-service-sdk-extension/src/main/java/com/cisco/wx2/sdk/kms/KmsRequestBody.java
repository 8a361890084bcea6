/*
 * Holds one KMS request: the sending Client with its Credential, a Method and a target URI fixed
 * at construction, and optional payload members. The payload members have package-private setters,
 * so only this package fills them. uriType classifies the target from the URI path alone.
 */
package com.cisco.wx2.sdk.kms;

import java.net.URI;
import java.util.Date;
import java.util.List;

/**
 * The body of a KMS request: who sends it, what it does to which URI, and what it carries.
 */
public class KmsRequestBody {

    /**
     * Gson writes enum constants by name, so these lower-case names are the method values that
     * appear in the JSON.
     */
    public enum Method {
        create, retrieve, update, delete
    }

    /**
     * What a request URI names, worked out from its path: /ecdhe, /resources, /keys,
     * /authorizations and /ping, a collection without an id and one member with it;
     * /resources/{id}/keys and /resources/{id}/authorizations are collections too.
     */
    public enum UriType {
        EPHEMERAL_KEY_COLLECTION, EPHEMERAL_KEY, RESOURCE_COLLECTION, RESOURCE, KEY_COLLECTION, KEY,
        AUTHORIZATION_COLLECTION, AUTHORIZATION, PING
    }

    /**
     * The client sending a request and the credential it acts with.
     */
    public static class Client {
        private String clientId;
        /**
         * Starts as an empty Credential, so callers set userId and bearer through getCredential.
         * There is no setter to replace it.
         */
        private Credential credential = new Credential();

        public String getClientId() {
            return clientId;
        }

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        public Credential getCredential() {
            return credential;
        }
    }

    public static class Credential {
        private String userId;
        private String bearer;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getBearer() {
            return bearer;
        }

        public void setBearer(String bearer) {
            this.bearer = bearer;
        }
    }

    private Client client;
    private String requestId;
    private Method method;
    private URI uri;
    private KmsJwk jwk;
    /**
     * Integer rather than int, so the count is left out of the JSON until set.
     */
    private Integer count;
    private List<URI> keyUris;
    private URI resourceUri;
    private List<String> userIds;
    private Date createdAfter;
    private Date createdBefore;

    /**
     * client, requestId, method and uri have no setters, so they keep the values given here.
     */
    KmsRequestBody(Client client, String requestId, Method method, URI uri) {
        this.client = client;
        this.requestId = requestId;
        this.method = method;
        this.uri = uri;
    }

    public UriType uriType() {
        // Leading slashes are stripped before splitting, so "/keys" gives ["keys"]. Split drops
        // trailing empty parts, so "/keys/" gives ["keys"] too. A null URI or null path gives an
        // empty array, and the empty collection name then falls to the default case and returns
        // null.
        String[] path = uri == null || uri.getPath() == null ? new String[0] : uri.getPath().replaceAll("^/+", "").split("/");
        String collection = path.length == 0 ? "" : path[0];
        // A three-part path names a collection only under resources. "/resources/r1/keys" takes
        // "keys" as its collection, while "/a/b/c" or any longer path returns null.
        if (path.length == 3 && collection.equals("resources")) {
            collection = path[2];
        } else if (path.length > 2) {
            return null;
        }
        // Only a two-part path names a member, so "/keys/k1" is KEY. The three-part resources case
        // counts as a collection, so "/resources/r1/keys" is KEY_COLLECTION.
        boolean member = path.length == 2;
        switch (collection) {
            case "ecdhe":
                return member ? UriType.EPHEMERAL_KEY : UriType.EPHEMERAL_KEY_COLLECTION;
            case "resources":
                return member ? UriType.RESOURCE : UriType.RESOURCE_COLLECTION;
            case "keys":
                return member ? UriType.KEY : UriType.KEY_COLLECTION;
            case "authorizations":
                return member ? UriType.AUTHORIZATION : UriType.AUTHORIZATION_COLLECTION;
            // PING ignores the member flag, so "/ping/x" is still PING.
            case "ping":
                return UriType.PING;
            default:
                return null;
        }
    }

    public Client getClient() {
        return client;
    }

    public String getRequestId() {
        return requestId;
    }

    public Method getMethod() {
        return method;
    }

    public URI getUri() {
        return uri;
    }

    public KmsJwk getJwk() {
        return jwk;
    }

    void setJwk(KmsJwk jwk) {
        this.jwk = jwk;
    }

    public Integer getCount() {
        return count;
    }

    void setCount(Integer count) {
        this.count = count;
    }

    public List<URI> getKeyUris() {
        return keyUris;
    }

    void setKeyUris(List<URI> keyUris) {
        this.keyUris = keyUris;
    }

    public URI getResourceUri() {
        return resourceUri;
    }

    void setResourceUri(URI resourceUri) {
        this.resourceUri = resourceUri;
    }

    public List<String> getUserIds() {
        return userIds;
    }

    void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }

    /**
     * Either bound may be null. A null bound is not written, because KmsApi's Gson skips null
     * members.
     */
    void setCreatedBetween(Date createdAfter, Date createdBefore) {
        this.createdAfter = createdAfter;
        this.createdBefore = createdBefore;
    }
}
