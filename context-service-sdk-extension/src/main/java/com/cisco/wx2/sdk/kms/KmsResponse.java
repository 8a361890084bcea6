package com.cisco.wx2.sdk.kms;

import com.nimbusds.jose.Payload;
import com.nimbusds.jose.jwk.JWK;
import com.nimbusds.jose.jwk.OctetSequenceKey;

import java.text.ParseException;

/**
 * A response is either built from a body by KMS, or parsed from a received JWE or JWS and decoded
 * later with getBody(JWK).
 */
public class KmsResponse extends KmsMessage {

	KmsResponse(KmsResponseBody body) {
		super(body);
	}

	/**
	 * @param blob Response JWE or JWS in compact serialization format
	 * @throws ParseException if the string is neither
	 */
	public KmsResponse(String blob) throws ParseException {
		super(blob);
	}

	/**
	 * @return the body decrypted or verified with the key, or null if the key does not fit
	 */
	public KmsResponseBody getBody(JWK key) {
		try {
			if (null == body) {
				Payload payload = getPayload(key);
				if (null != payload) {
					body = KmsApi.convertToPojo(payload.toString(), KmsResponseBody.class);
				}
			}
		} catch (Exception e) {
			logger.log(KmsApiLogger.Level.INFO, "failed to retrieve and/or parse body of KMS API response payload", e);
		}
		return (KmsResponseBody) body;
	}

	/**
	 * The body as built by KMS, or as decoded by getBody(JWK).
	 */
	public KmsResponseBody getBody() {
		return (KmsResponseBody) body;
	}

	/**
	 * KMS's side of the key agreement: its own EC key of this response with the EC key the
	 * request carries.
	 */
	public OctetSequenceKey deriveEphemeralKey(KmsRequest request) {
		return deriveEphemeralKey(getBody().getKey().getUri(), KmsApi.convertToJson(request.getBody().getJwk()));
	}
}
