package com.cisco.wx2.sdk.kms;

import com.nimbusds.jose.Payload;
import com.nimbusds.jose.jwk.JWK;
import com.nimbusds.jose.jwk.OctetSequenceKey;

import java.text.ParseException;

/**
 * A request is either built from a body by the SDK, or parsed from a received JWE and decoded
 * later with getBody(JWK).
 */
public class KmsRequest extends KmsMessage {
	protected static final KmsApiLogger logger = KmsApi.logger;

	KmsRequest(KmsRequestBody body) {
		super(body);
	}

	/**
	 * Constructs a request from an encrypted blob
	 * @param blob Request JWE in compact serialization format
	 * @throws ParseException if the passed in string cannot be parsed to a valid request message
	 */
	public KmsRequest(String blob) throws ParseException {
		super(blob);
	}

	/**
	 * Retrieves the message body.
	 * @param key Key to be used to decrypt the message
	 * @return Message body object, or null if the message could not be decrypted with the passed in key
	 */
	public KmsRequestBody getBody(JWK key) {
		try {
			if (null == body) {
				Payload payload = getPayload(key);
				byte[] payloadBytes = payload.toBytes();
				String payloadString = new String(payloadBytes, "UTF-8");
				body = KmsApi.convertToPojo(payloadString, KmsRequestBody.class);
			}
		} catch (Exception e) {
			logger.log(KmsApiLogger.Level.INFO, "failed to retrieve and/or parse body of KMS API request payload", e);
		}
		return (KmsRequestBody) body;
	}

	/**
	 * Retrieve the message body.
	 * This method should only be called by the sending application, to retrieve the message it passed to the SDK. It may
	 * cause an incorrect value to be returned, if it is called on an incoming message to the application.
	 * @return Message body object
	 */
	public KmsRequestBody getBody() {
		// For a request parsed from a blob, this is null until getBody(JWK) has succeeded.
		return (KmsRequestBody) body;
	}

	/**
	 * Derives ephemeral key for the use in encrypting the content of KMS message.
	 * Derivation is done through Diffie-Hellman, using the local private EC key of this message and public JWK contained
	 * in
	 * the passed in message.
	 * @param response KMS response message
	 * @return Key to be used to encrypt (or decrypt) the content of the requested KMS message
	 */
	public OctetSequenceKey deriveEphemeralKey(KmsResponse response) {
		OctetSequenceKey ephemeralKey = null;
		try {
			if (this.getBody().getRequestId().equals(response.getBody().getRequestId())) {
				KmsKey responseKey = response.getBody().getKey();
				String jwkString = KmsApi.convertToJson(responseKey.getJwk());
				ephemeralKey = deriveEphemeralKey(responseKey.getUri(), jwkString);
			} else {
				// Response and request message sequence numbers didn't match
				logger.log(KmsApiLogger.Level.INFO, "failed to derive ephemeral key - request and response message sequence number mismatch");
			}
		} catch (Exception e) {
			logger.log(KmsApiLogger.Level.INFO, "failed to derive ephemeral key", e);
		}
		return ephemeralKey;
	}
}
