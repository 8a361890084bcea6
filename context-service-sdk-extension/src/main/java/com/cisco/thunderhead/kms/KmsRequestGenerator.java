/*
 * Builds a KMS request lazily through the subclass hook on the first call, then keeps returning
 * that same request.
 */
package com.cisco.thunderhead.kms;

import com.cisco.wx2.sdk.kms.KmsRequest;
import com.cisco.wx2.sdk.kms.KmsRequestBody;

public abstract class KmsRequestGenerator {
    private KmsRequest kmsRequest = null;

    public KmsRequest getKmsRequest(KmsRequestBody.Client kmsEncoder, String requestId) {
        // After the first call, the encoder and requestId passed in are ignored.
        if (kmsRequest == null) {
            kmsRequest = createKmsRequest(kmsEncoder, requestId);
        }
        return kmsRequest;
    }

    protected abstract KmsRequest createKmsRequest(KmsRequestBody.Client kmsEncoder, String requestId);
}
