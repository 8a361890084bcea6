package com.cisco.thunderhead.kms;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * What KMS answers to a KmsRequestPayload: its messages, each a JWE or JWS.
 */
public class KmsResponsePayload {

    @Expose
    private List<String> kmsMessages;

    public List<String> getKmsMessages() {
        return kmsMessages;
    }
}
