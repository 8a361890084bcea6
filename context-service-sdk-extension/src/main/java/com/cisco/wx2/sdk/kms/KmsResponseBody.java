/*
 * Mirrors a KMS response body as Gson decodes it. requestId, status and reason describe the
 * outcome. key, keys, resource and authorizations hold the payload, and each stays null unless the
 * JSON carries it.
 */
package com.cisco.wx2.sdk.kms;

import java.util.List;

/**
 * The body of a KMS response: the request it answers, its status and reason, and what was asked
 * for.
 */
public class KmsResponseBody {
    private String requestId;
    /**
     * Integer, so a body without a status reads as null rather than 0.
     */
    private Integer status;
    private String reason;
    private KmsKey key;
    private List<KmsKey> keys;
    private KmsResource resource;
    private List<KmsAuthorization> authorizations;

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getReason() {
        return reason;
    }

    /**
     * Sets status and reason together. Apart from JSON decoding, this is the only way to set a
     * reason.
     */
    public void setError(int status, String reason) {
        this.status = status;
        this.reason = reason;
    }

    public KmsKey getKey() {
        return key;
    }

    public void setKey(KmsKey key) {
        this.key = key;
    }

    public List<KmsKey> getKeys() {
        return keys;
    }

    public void setKeys(List<KmsKey> keys) {
        this.keys = keys;
    }

    public KmsResource getResource() {
        return resource;
    }

    public void setResource(KmsResource resource) {
        this.resource = resource;
    }

    public List<KmsAuthorization> getAuthorizations() {
        return authorizations;
    }

    public void setAuthorizations(List<KmsAuthorization> authorizations) {
        this.authorizations = authorizations;
    }
}
