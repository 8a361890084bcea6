/*
 * Mutable holder for one key decoded from a KMS response. It keeps the key's URI, its JWK, the
 * client and user ids, and its creation and expiration times. Each field has a plain getter and
 * setter and stays null unless set.
 */
package com.cisco.wx2.sdk.kms;

import java.net.URI;
import java.util.Date;

/**
 * A key held by KMS: its URI, its JWK, who asked for it, and when it was made and expires.
 */
public class KmsKey {
    private URI uri;
    private KmsJwk jwk;
    private String clientId;
    private String userId;
    /**
     * When read from JSON through KmsApi, both dates use the pattern yyyy-MM-dd'T'HH:mm:ss.SSSXXX.
     */
    private Date createDate;
    private Date expirationDate;

    public URI getUri() {
        return uri;
    }

    public void setUri(URI uri) {
        this.uri = uri;
    }

    public KmsJwk getJwk() {
        return jwk;
    }

    public void setJwk(KmsJwk jwk) {
        this.jwk = jwk;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }
}
