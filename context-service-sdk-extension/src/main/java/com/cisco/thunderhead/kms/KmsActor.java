/*
 * Performs key-management operations such as creating keys and resources, fetching keys, listing
 * and adding authorizations, and binding keys, all through one secure channel. Each method builds
 * an anonymous KmsRequestGenerator whose createKmsRequest turns captured arguments plus the
 * channel's encoder and request id into a specific KmsRequest. It hands that generator to
 * submitRequest, then checks the KmsResponseBody for the expected part, throwing a factory-built
 * RestApiException when that part is absent. Returned KMS keys are turned into Nimbus
 * OctetSequenceKey objects by one shared converter. The lifecycle methods init, destroy and
 * isReady only delegate to the channel.
 */
package com.cisco.thunderhead.kms;

import com.cisco.thunderhead.RESTClient;
import com.cisco.thunderhead.client.UserAuthInfo;
import com.cisco.thunderhead.errors.RestApiExceptionFactory;
import com.cisco.thunderhead.errors.RestApiError;
import com.cisco.thunderhead.errors.RestApiException;
import com.cisco.wx2.sdk.kms.KmsAuthorization;
import com.cisco.wx2.sdk.kms.KmsJwk;
import com.cisco.wx2.sdk.kms.KmsKey;
import com.cisco.wx2.sdk.kms.KmsRequest;
import com.cisco.wx2.sdk.kms.KmsRequestBody;
import com.cisco.wx2.sdk.kms.KmsRequestFactory;
import com.cisco.wx2.sdk.kms.KmsResource;
import com.cisco.wx2.sdk.kms.KmsResponseBody;
import com.nimbusds.jose.Algorithm;
import com.nimbusds.jose.jwk.KeyType;
import com.nimbusds.jose.jwk.KeyUse;
import com.nimbusds.jose.jwk.OctetSequenceKey;
import com.nimbusds.jose.util.Base64URL;

import java.net.URI;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

import javax.ws.rs.core.UriBuilder;

public class KmsActor {
	/**
	 * Created once in the constructor from the transport client; every request and lifecycle call
	 * goes through this channel.
	 */
	private KmsSecureChannel kmsSecureChannel = null;
	
	public KmsActor(RESTClient kmsTransportClient) {
		this.kmsSecureChannel = new KmsSecureChannel(kmsTransportClient);
	}

	/**
	 * Passes the executor, wait limit and user auth to the channel unchanged.
	 */
	public void init(ScheduledExecutorService executorService, long maxWait, UserAuthInfo userAuthInfo) {
		this.kmsSecureChannel.init(executorService, maxWait, userAuthInfo);
	}

	public void destroy() {
		this.kmsSecureChannel.destroy();
	}

	public boolean isReady() {
		return this.kmsSecureChannel.isReady();
	}
	
	/**
	 * Requests count new keys and maps each returned key URI to its converted key; a null key list
	 * throws, an empty list gives an empty map, and duplicate URIs collapse to the last one.
	 */
	public Map<URI, OctetSequenceKey> createUnboundKeys(final int count, final UserAuthInfo userAuthInfo) throws RestApiException {
		// The generator captures count; the channel supplies the encoder and request id when it
		// calls createKmsRequest.
		KmsRequestGenerator createKeysGenerator = new KmsRequestGenerator() {
			@Override
			protected KmsRequest createKmsRequest(KmsRequestBody.Client kmsEncoder, String requestId) {
				return KmsRequestFactory.getInstance().newCreateKeysRequest(kmsEncoder, requestId, count);
			}
		};
		KmsResponseBody kmsResponseBody = this.kmsSecureChannel.submitRequest(createKeysGenerator, userAuthInfo);
		if(kmsResponseBody.getKeys() == null) {
			throw RestApiExceptionFactory.generateApiException(new RestApiError("kmsError.invalidResponse","created keys","KMS response did not contain the expected results."));
		}
		
		// The map is pre-sized to the number of returned keys.
		Map<URI, OctetSequenceKey> keyMaps = new HashMap<>(kmsResponseBody.getKeys().size());
		for(KmsKey kmsKey : kmsResponseBody.getKeys()) {
			keyMaps.put(kmsKey.getUri(), kmsKeyToOct(kmsKey));
		}
		return keyMaps;
	}
	
	/**
	 * Returns only the URIs from createUnboundKeys, in HashMap key order rather than the order KMS
	 * sent them.
	 */
	public List<URI> createKeys(final int count, final UserAuthInfo userAuthInfo) throws RestApiException {
		Map<URI, OctetSequenceKey> keyMaps = createUnboundKeys(count, userAuthInfo);
		List<URI> keyUris = new ArrayList<>();
		keyUris.addAll(keyMaps.keySet());
		return keyUris;
	}
	
	/**
	 * Asks KMS for a resource covering the given unbound key URIs and extra accounts, and returns
	 * its URI; a missing resource or a resource without a URI throws.
	 */
	public URI createResource(final List<URI> unboundedKeyUris, final List<String> additionalAccounts, final UserAuthInfo userAuthInfo) throws RestApiException {
		KmsRequestGenerator createResourceGenerator = new KmsRequestGenerator() {
			@Override
			public KmsRequest createKmsRequest(KmsRequestBody.Client kmsEncoder, String requestId) {
				return KmsRequestFactory.getInstance().newCreateResourceRequest(kmsEncoder, requestId, additionalAccounts, unboundedKeyUris);
			}
		};
		KmsResponseBody kmsResponseBody = this.kmsSecureChannel.submitRequest(createResourceGenerator, userAuthInfo);
		KmsResource kmsResource = kmsResponseBody.getResource();
		if(kmsResource == null || kmsResource.getUri() == null) {
			throw RestApiExceptionFactory.generateApiException(new RestApiError("kmsError.invalidResponse", "created resource", "KMS response did not contain the expected results."));
		}
		return kmsResource.getUri();
	}

	/**
	 * Retrieves one key by URI and converts it; a response without a key throws.
	 */
	public OctetSequenceKey getKey(final URI keyUri, final UserAuthInfo userAuthInfo) throws RestApiException {
		KmsRequestGenerator retrieveKeyGenerator = new KmsRequestGenerator() {
			@Override
			public KmsRequest createKmsRequest(KmsRequestBody.Client kmsEncoder, String requestId) {
				return KmsRequestFactory.getInstance().newRetrieveKeyRequest(kmsEncoder, requestId, keyUri);
			}
		};
		KmsResponseBody kmsResponseBody = this.kmsSecureChannel.submitRequest(retrieveKeyGenerator, userAuthInfo);
		if(kmsResponseBody.getKey() == null) {
			throw RestApiExceptionFactory.generateApiException(new RestApiError("kmsError.invalidResponse", "requested key", "KMS response did not contain the expected results."));
		}
		return kmsKeyToOct(kmsResponseBody.getKey());
	}
	
	/**
	 * Lists keys under a resource, capped by maxCount, and converts each one in response order; a
	 * null key list throws, while an empty one gives an empty list.
	 */
	public List<OctetSequenceKey> getAllKeys(final URI resourceUri, final int maxCount, final UserAuthInfo userAuthInfo) throws RestApiException {
		KmsRequestGenerator retrieveKeysGenerator = new KmsRequestGenerator() {
			@Override
			public KmsRequest createKmsRequest(KmsRequestBody.Client kmsEncoder, String requestId) {
				// The path is appended to the resource URI, so ".../resources/r1" becomes
				// ".../resources/r1/keys".
				URI keysUri = UriBuilder.fromUri(resourceUri).path("/keys").build();
				return KmsRequestFactory.getInstance().newRetrieveKeysRequest(kmsEncoder, requestId, keysUri, null, null, maxCount);
			}
		};
		KmsResponseBody kmsResponseBody = this.kmsSecureChannel.submitRequest(retrieveKeysGenerator, userAuthInfo);
		if(kmsResponseBody.getKeys() == null) {
			throw RestApiExceptionFactory.generateApiException(new RestApiError("kmsError.invalidResponse", "requested resource keys", "KMS response did not contain the expected results."));
		}
		List<OctetSequenceKey> keys = new ArrayList<>(kmsResponseBody.getKeys().size());
		for(KmsKey kmsKey : kmsResponseBody.getKeys()) {
			keys.add(kmsKeyToOct(kmsKey));
		}
		return keys;
	}
	
	/**
	 * Collects the authorization ids for a resource; a null or empty authorization list throws,
	 * and entries with a null id are skipped, so the result can still be empty.
	 */
	public List<String> retrieveAuthorizationIds(final URI retriveAuthByResourceUri, final UserAuthInfo userAuthInfo) throws RestApiException {
		KmsRequestGenerator retrieveAuthsGenerator = new KmsRequestGenerator() {
			@Override
			public KmsRequest createKmsRequest(KmsRequestBody.Client kmsEncoder, String requestId) {
				return KmsRequestFactory.getInstance().newRetrieveAuthorizationsRequest(kmsEncoder, requestId, retriveAuthByResourceUri);
			}
		};
		KmsResponseBody kmsResponseBody = this.kmsSecureChannel.submitRequest(retrieveAuthsGenerator, userAuthInfo);
		List<KmsAuthorization> kmsAuths = kmsResponseBody.getAuthorizations();
		if(kmsAuths != null && !kmsAuths.isEmpty()) {
			List<String> authIds = new LinkedList<>();
			for(KmsAuthorization kmsAuth : kmsAuths) {
				String authId = kmsAuth.getAuthId();
				if(authId != null) {
					authIds.add(authId);
				}
			}
			return authIds;
		}
		else {
			throw RestApiExceptionFactory.generateApiException(new RestApiError("kmsError.invalidResponse", "retrieve authorizations by resource URI", "KMS response did not contain the expected results."));
		}
	}
	
	/**
	 * Returns the response status as given; the body is not checked for other content.
	 */
	public Integer addAuthorizations(final URI resourceUri, final List<String> authorizations, final UserAuthInfo userAuthInfo) throws RestApiException {
		KmsRequestGenerator addResourcesGenerator = new KmsRequestGenerator() {
			@Override
			public KmsRequest createKmsRequest(KmsRequestBody.Client kmsEncoder, String requestId) {
				return KmsRequestFactory.getInstance().newCreateAuthorizationsRequest(kmsEncoder, requestId, resourceUri, authorizations);
			}
		};
		KmsResponseBody kmsResponseBody = this.kmsSecureChannel.submitRequest(addResourcesGenerator, userAuthInfo);
		return kmsResponseBody.getStatus();
	}
	
	/**
	 * Sends an update-key request tying the key to the resource and returns the response status
	 * without checking it.
	 */
	public Integer bindKey(final URI keyUri, final URI resourceUri, final UserAuthInfo userAuthInfo) throws RestApiException {
		KmsRequestGenerator bindKeyGenerator = new KmsRequestGenerator() {
			@Override
			public KmsRequest createKmsRequest(KmsRequestBody.Client kmsEncoder, String requestId) {
				return KmsRequestFactory.getInstance().newUpdateKeyRequest(kmsEncoder, requestId, keyUri, resourceUri);
			}
		};
		KmsResponseBody kmsResponseBody = this.kmsSecureChannel.submitRequest(bindKeyGenerator, userAuthInfo);
		return kmsResponseBody.getStatus();
	}
	
	/**
	 * Passes the value straight to the channel, which owns the rotation timing.
	 */
	public void setSecureChannelEphemeralKeyRotateTime(long waitTimeInSeconds) {
		this.kmsSecureChannel.setEphemeralKeyRotateTime(waitTimeInSeconds);
	}
	
	public URI getSecureChannelCurrentEphemeralKeyUri() {
		return this.kmsSecureChannel.getCurrentEphemeralKeyUri();
	}
	
	/**
	 * Accepts only JWKs whose kty is "oct" and builds an octet-sequence key from the Base64URL
	 * material in k. The key ID is set to the KMS key URI string, so callers can match the key
	 * back to its URI. Use and algorithm are copied only when present.
	 */
	private OctetSequenceKey kmsKeyToOct(KmsKey kmsKey) throws RestApiException {
		KmsJwk kmsJwk = kmsKey.getJwk();
		if(!KeyType.OCT.getValue().equals(kmsJwk.getKty())) {
			// The error data is "key type" followed directly by the kty value, for example "key
			// typeEC".
			throw RestApiExceptionFactory.generateApiException(new RestApiError("kmsError.invalidResponse","key type" + kmsJwk.getKty(), "KMS response contained unsupported results."));
		}
		try {
			OctetSequenceKey.Builder builder = new OctetSequenceKey.Builder(new Base64URL(kmsJwk.getK()));
			builder.keyID(kmsKey.getUri().toString());
			if(kmsJwk.getUse() != null) {
				// KeyUse.parse throws ParseException for a value it does not recognize, which the
				// catch below turns into a RestApiException carrying the parse message.
				builder.keyUse(KeyUse.parse(kmsJwk.getUse()));
			}
			if(kmsJwk.getAlg() != null) {
				builder.algorithm(new Algorithm(kmsJwk.getAlg()));
			}
			return builder.build();
		}
		catch(ParseException e) {
			throw RestApiExceptionFactory.generateApiException(new RestApiError("kmsError.invalidResponse",e.getMessage(),"KMS response contained unsupported results."));
		}
	}
	
}
