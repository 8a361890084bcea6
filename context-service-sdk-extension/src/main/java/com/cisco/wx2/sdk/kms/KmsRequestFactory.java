package com.cisco.wx2.sdk.kms;

import com.nimbusds.jose.jwk.ECKey;

import java.net.URI;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.util.Date;
import java.util.List;

/**
 * Builds the KMS requests a client sends. Collections are named by relative URIs such as /keys;
 * KMS answers with the full URIs of what it made.
 */
public class KmsRequestFactory {

	private static class KmsRequestFactorySingleton {
		private static final KmsRequestFactory INSTANCE = new KmsRequestFactory();
	}

	public static KmsRequestFactory getInstance() {
		return KmsRequestFactorySingleton.INSTANCE;
	}

	private static KmsRequest newRequest(KmsRequestBody.Client client, String requestId, KmsRequestBody.Method method,
			URI uri) {
		return new KmsRequest(new KmsRequestBody(client, requestId, method, uri));
	}

	/**
	 * A request for an ephemeral key, carrying the public half of a new P-256 key whose private
	 * half stays with the request for the key agreement.
	 */
	public KmsRequest newCreateEphemeralKeyRequest(KmsRequestBody.Client client, String requestId) {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
			generator.initialize(ECKey.Curve.P_256.toECParameterSpec());
			KeyPair pair = generator.generateKeyPair();
			ECKey ecKey = new ECKey.Builder(ECKey.Curve.P_256, (ECPublicKey) pair.getPublic())
					.privateKey((ECPrivateKey) pair.getPrivate()).build();
			KmsRequest request = newRequest(client, requestId, KmsRequestBody.Method.create, URI.create("/ecdhe"));
			request.getBody().setJwk(KmsApi.convertToPojo(ecKey.toPublicJWK().toJSONString(), KmsJwk.class));
			request.setLocalEcKey(ecKey);
			return request;
		} catch (Exception e) {
			KmsApi.logger.log(KmsApiLogger.Level.ERROR, "failure in generating client-side ECDH key pair", e);
			return null;
		}
	}

	public KmsRequest newCreateKeysRequest(KmsRequestBody.Client client, String requestId, int count) {
		KmsRequest request = newRequest(client, requestId, KmsRequestBody.Method.create, URI.create("/keys"));
		request.getBody().setCount(count);
		return request;
	}

	public KmsRequest newCreateResourceRequest(KmsRequestBody.Client client, String requestId, List<String> userIds,
			List<URI> keyUris) {
		KmsRequest request = newRequest(client, requestId, KmsRequestBody.Method.create, URI.create("/resources"));
		request.getBody().setUserIds(userIds);
		request.getBody().setKeyUris(keyUris);
		return request;
	}

	public KmsRequest newRetrieveKeyRequest(KmsRequestBody.Client client, String requestId, URI keyUri) {
		return newRequest(client, requestId, KmsRequestBody.Method.retrieve, keyUri);
	}

	/**
	 * The keys of a collection such as a resource's /keys, at most count of them, optionally only
	 * those created between the two dates.
	 */
	public KmsRequest newRetrieveKeysRequest(KmsRequestBody.Client client, String requestId, URI keysUri,
			Date createdAfter, Date createdBefore, int count) {
		KmsRequest request = newRequest(client, requestId, KmsRequestBody.Method.retrieve, keysUri);
		request.getBody().setCreatedBetween(createdAfter, createdBefore);
		request.getBody().setCount(count);
		return request;
	}

	public KmsRequest newRetrieveAuthorizationsRequest(KmsRequestBody.Client client, String requestId, URI resourceUri) {
		KmsRequest request = newRequest(client, requestId, KmsRequestBody.Method.retrieve, URI.create("/authorizations"));
		request.getBody().setResourceUri(resourceUri);
		return request;
	}

	public KmsRequest newCreateAuthorizationsRequest(KmsRequestBody.Client client, String requestId, URI resourceUri,
			List<String> userIds) {
		KmsRequest request = newRequest(client, requestId, KmsRequestBody.Method.create, URI.create("/authorizations"));
		request.getBody().setResourceUri(resourceUri);
		request.getBody().setUserIds(userIds);
		return request;
	}

	/**
	 * Binds the key to the resource.
	 */
	public KmsRequest newUpdateKeyRequest(KmsRequestBody.Client client, String requestId, URI keyUri, URI resourceUri) {
		KmsRequest request = newRequest(client, requestId, KmsRequestBody.Method.update, keyUri);
		request.getBody().setResourceUri(resourceUri);
		return request;
	}
}
