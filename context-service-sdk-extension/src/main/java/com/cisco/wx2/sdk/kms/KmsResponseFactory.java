/*
 * Builds KMS response objects that answer already-decoded KMS requests. Most public builders
 * follow the same path. First, newBasicResponse copies the request id and message key into a fresh
 * response. Next, checkRequest confirms that the request's method and URI type match the
 * operation. Finally, the builder sets a status code and attaches the supplied payload. They
 * return null rather than a failure response when the body is missing or the operation does not
 * match. Ephemeral key creation also generates a server P-256 key pair, keeps it on the response
 * and returns only its public half.
 */
package com.cisco.wx2.sdk.kms;

import com.nimbusds.jose.jwk.ECKey;
import com.nimbusds.jose.jwk.JWK;

import java.net.URI;
import java.net.URISyntaxException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class KmsResponseFactory {
    /**
     * Reuses the logger held by KmsApi, so warnings logged here go wherever KmsApi's logging goes.
     */
    protected static final KmsApiLogger logger = KmsApi.logger;

    /**
     * Holder-class idiom: the JVM creates INSTANCE when the holder class is first initialised, on
     * the first getInstance call, and class initialisation makes that creation thread-safe.
     */
    private static class KmsResponseFactorySingleton {
        private static final KmsResponseFactory INSTANCE = new KmsResponseFactory();
    }

    public static KmsResponseFactory getInstance() {
        return KmsResponseFactorySingleton.INSTANCE;
    }

    /**
     * True only when the body exists and both its method and its URI type equal the expected enum
     * constants; a mismatch is logged as a warning but not reported to the caller otherwise.
     */
    private boolean checkRequest(KmsRequest request, KmsRequestBody.Method method, KmsRequestBody.UriType type) {
        KmsRequestBody body = request.getBody();
        boolean valid = null != body && body.getMethod() == method && body.uriType() == type;

        if (!valid) {
            logger.log(KmsApiLogger.Level.WARN, "cannot generate response for request of non-matching type");
        }
        return valid;
    }

    /**
     * Returns null when the request body is absent; otherwise the new response carries the same
     * request id and message key so it can be paired with its request.
     */
    private KmsResponse newBasicResponse(KmsRequest request) {
        KmsResponse response = null;
        KmsRequestBody requestBody = request.getBody();

        if (null != requestBody) {
            KmsResponseBody responseBody = new KmsResponseBody();

            response = new KmsResponse(responseBody);
            responseBody.setRequestId(requestBody.getRequestId());
            response.setMessageKey(request.getMessageKey());
        } else {
            logger.log(
                    KmsApiLogger.Level.WARN, "attempt made to generate response from an un-decrypted or otherwise unreadable request"
            );
        }
        return response;
    }

    /**
     * Does not check method or URI type, so any request with a readable body can be answered with
     * an error; an absent body still yields null.
     */
    public KmsResponse newFailureResponse(KmsRequest request, int status, String reason) {
        KmsResponse response = newBasicResponse(request);

        if (null == response) {
            return null;
        }
        response.getBody().setError(status, reason);
        return response;
    }

    /**
     * 24 * 60 * 60 = 86400 seconds, a lifetime of one day.
     */
    private static final int EPHEMERAL_KEY_LIFETIME_SEC = 24 * 60 * 60;

    /**
     * Generates the server's ECDH key pair, key URI and validity window, then delegates to the
     * private overload, which validates the client's key and builds the response. A failure in
     * generating the key or building the URI is answered with status 500 instead.
     */
    public KmsResponse newCreateEphemeralKeyResponse(KmsRequest request) {
        KmsResponse response = null;
        // An unreadable request gets no response, as in the overload below.
        if (null == newBasicResponse(request)) {
            return null;
        }

        try {
            ECKey.Curve crv = ECKey.Curve.P_256;
            KeyPairGenerator gen = KeyPairGenerator.getInstance("ECDH");

            gen.initialize(crv.toECParameterSpec());
            KeyPair pair = gen.generateKeyPair();
            // Wraps the generated JCA key pair as a JOSE ECKey on the same curve, so it can later
            // be serialised as a JWK.
            ECKey.Builder builder = new ECKey.Builder(crv, (ECPublicKey) pair.getPublic());

            builder.privateKey((ECPrivateKey) pair.getPrivate());

            ECKey serverEcKey = builder.build();
            // The request body is non-null here because of the check above. For a request URI
            // "/ecdhe" the key URI becomes "/ecdhe/" followed by a random UUID, so each created
            // key gets a distinct URI.
            URI keyUri = new URI(request.getBody().getUri().toString() + "/" + UUID.randomUUID().toString());

            Calendar cal = Calendar.getInstance();
            Date createDate = cal.getTime();
            // Calendar.add moves the same instant forward, so the expiration is exactly 86400
            // seconds after createDate.
            cal.add(Calendar.SECOND, EPHEMERAL_KEY_LIFETIME_SEC);
            Date expirationDate = cal.getTime();

            response = newCreateEphemeralKeyResponse(request, serverEcKey, keyUri, createDate, expirationDate);
        } catch (InvalidAlgorithmParameterException | NoSuchAlgorithmException | URISyntaxException e) {
            response = newFailureResponse(request, 500, "internal error");
            logger.log(KmsApiLogger.Level.ERROR, "failure in generating server-side ECDH key pair for key agreement", e);
        }
        return response;
    }

    /**
     * Parses the server key from JWK JSON; unlike the private overload, a ParseException from that
     * parsing reaches the caller rather than being turned into a failure response.
     */
    public KmsResponse newCreateEphemeralKeyResponse(KmsRequest request, String serverEcKey, URI keyUri, Date createDate,
                                                     Date expirationDate
    ) throws ParseException {
        return newCreateEphemeralKeyResponse(request, ECKey.parse(serverEcKey), keyUri, createDate, expirationDate);
    }

    /**
     * Checks the client's key in order: present, then JWK, then EC, then P-256. Each failed check
     * returns a 400 with its own reason. Only a key that passes all of them gets a 201 response
     * holding the server key's public JWK.
     */
    private KmsResponse newCreateEphemeralKeyResponse(KmsRequest request, ECKey serverEcKey, URI keyUri,
                                                      Date createDate, Date expirationDate
    ) {
        KmsRequestBody requestBody = request.getBody();

        try {
            KmsResponse response = newBasicResponse(request);

            // A missing body or a request that is not a create on the ephemeral key collection
            // returns null, not a failure response.
            if (null == response || !checkRequest(
                    request, KmsRequestBody.Method.create, KmsRequestBody.UriType.EPHEMERAL_KEY_COLLECTION)) {
                return null;
            }

            // get requested key

            String json = KmsApi.convertToJson(request.getBody().getJwk());

            // A null JSON is treated as no key sent; the request type already matched, so it gets
            // a 400 response rather than null.
            if (null == json) {
                return newFailureResponse(request, 400, "request does not contain a key");
            }

            JWK jwk = JWK.parse(json);

            if (null == jwk) {
                return newFailureResponse(
                        request, 400, "request does not contain a key in JWK format"
                );
            }

            // Only an EC key can take part in ECDH with the server key.
            if (!(jwk instanceof ECKey)) {
                return newFailureResponse(
                        request, 400, "request does not contain a key of type EC"
                );
            }

            ECKey ecKey = (ECKey) jwk;

            // The server key is generated on P-256, so the client key must be on the same curve
            // for key agreement.
            if (ecKey.getCurve() != ECKey.Curve.P_256) {
                return newFailureResponse(
                        request, 400,
                        "request does not contain a key of type EC on P-256 curve"
                );
            }

            // The full server key, including its private part, stays on the response object; only
            // the public half goes into the body below.
            response.setLocalEcKey(serverEcKey);

            KmsResponseBody responseBody = response.getBody();

            // 201 signals that the ephemeral key was created.
            responseBody.setStatus(201);

            // Build KmsKey for response

            KmsKey serverEcKmsKey = new KmsKey();

            serverEcKmsKey.setUri(keyUri);
            // A request without a client or credential throws here, and the catch below turns that
            // into a 400.
            serverEcKmsKey.setClientId(request.getBody().getClient().getClientId());
            serverEcKmsKey.setUserId(request.getBody().getClient().getCredential().getUserId());
            serverEcKmsKey.setCreateDate(createDate);
            serverEcKmsKey.setExpirationDate(expirationDate);

            // Serialize the public key as a JWK

            serverEcKmsKey.setJwk(KmsApi.convertToPojo(serverEcKey.toPublicJWK().toJSONString(), KmsJwk.class));
            responseBody.setKey(serverEcKmsKey);
            return response;
        } catch (Exception e) {
            // Any exception from parsing or from missing request fields becomes a generic 400
            // response.
            return newFailureResponse(request, 400, "invalid request");
        }

    }

    /**
     * Answers a delete on a single ephemeral key with 204 and no payload.
     */
    public KmsResponse newDeleteEphemeralKeyResponse(KmsRequest request) {
        KmsResponse response = newBasicResponse(request);

        if (null == response || !checkRequest(request, KmsRequestBody.Method.delete, KmsRequestBody.UriType.EPHEMERAL_KEY)) {
            return null;
        }
        response.getBody().setStatus(204);
        return response;
    }

    /**
     * Answers a create on the resource collection with 201 and the given resource.
     */
    public KmsResponse newCreateResourceResponse(KmsRequest request, KmsResource resource) {
        KmsResponse response = newBasicResponse(request);

        if (null == response || !checkRequest(request, KmsRequestBody.Method.create, KmsRequestBody.UriType.RESOURCE_COLLECTION)) {
            return null;
        }

        KmsResponseBody responseBody = response.getBody();

        responseBody.setStatus(201);
        responseBody.setResource(resource);
        return response;
    }

    /**
     * Answers a retrieve on a single resource with 200 and the given resource.
     */
    public KmsResponse newRetrieveResourceResponse(KmsRequest request, KmsResource resource) {
        KmsResponse response = newBasicResponse(request);

        if (null == response || !checkRequest(request, KmsRequestBody.Method.retrieve, KmsRequestBody.UriType.RESOURCE)) {
            return null;
        }

        KmsResponseBody responseBody = response.getBody();

        responseBody.setStatus(200);
        responseBody.setResource(resource);
        return response;
    }

    /**
     * Answers a create on the key collection with 201 and the given key list.
     */
    public KmsResponse newCreateKeysResponse(KmsRequest request, List<KmsKey> keys) {
        KmsResponse response = newBasicResponse(request);

        if (null == response || !checkRequest(request, KmsRequestBody.Method.create, KmsRequestBody.UriType.KEY_COLLECTION)) {
            return null;
        }

        KmsResponseBody responseBody = response.getBody();

        responseBody.setStatus(201);
        responseBody.setKeys(keys);
        return response;
    }

    /**
     * Answers an update on a single key with 200 and the updated key.
     */
    public KmsResponse newUpdateKeyResponse(KmsRequest request, KmsKey key) {
        KmsResponse response = newBasicResponse(request);

        if (null == response || !checkRequest(request, KmsRequestBody.Method.update, KmsRequestBody.UriType.KEY)) {
            return null;
        }

        KmsResponseBody responseBody = response.getBody();

        responseBody.setStatus(200);
        responseBody.setKey(key);
        return response;
    }

    /**
     * Answers a retrieve on a single key with 200 and the given key.
     */
    public KmsResponse newRetrieveKeyResponse(KmsRequest request, KmsKey key) {
        KmsResponse response = newBasicResponse(request);

        if (null == response || !checkRequest(request, KmsRequestBody.Method.retrieve, KmsRequestBody.UriType.KEY)) {
            return null;
        }

        KmsResponseBody responseBody = response.getBody();

        responseBody.setStatus(200);
        responseBody.setKey(key);
        return response;
    }

    /**
     * Answers a retrieve on the key collection with 200 and the given key list.
     */
    public KmsResponse newRetrieveKeysResponse(KmsRequest request, List<KmsKey> keys) {
        KmsResponse response = newBasicResponse(request);

        if (null == response
                || !checkRequest(request, KmsRequestBody.Method.retrieve, KmsRequestBody.UriType.KEY_COLLECTION)) {
            return null;
        }

        KmsResponseBody responseBody = response.getBody();

        responseBody.setStatus(200);
        responseBody.setKeys(keys);
        return response;
    }

    /**
     * Answers a create on the authorization collection with 201 and the given authorizations.
     */
    public KmsResponse newCreateAuthorizationsResponse(KmsRequest request, List<KmsAuthorization> authorizations) {
        KmsResponse response = newBasicResponse(request);

        if (null == response
                || !checkRequest(request, KmsRequestBody.Method.create, KmsRequestBody.UriType.AUTHORIZATION_COLLECTION)) {
            return null;
        }

        KmsResponseBody responseBody = response.getBody();

        responseBody.setStatus(201);
        responseBody.setAuthorizations(authorizations);
        return response;
    }

    /**
     * Answers a retrieve on the authorization collection with 200 and the given authorizations.
     */
    public KmsResponse newRetrieveAuthorizationsResponse(KmsRequest request, List<KmsAuthorization> authorizations) {
        KmsResponse response = newBasicResponse(request);

        if (null == response
                || !checkRequest(
                request, KmsRequestBody.Method.retrieve, KmsRequestBody.UriType.AUTHORIZATION_COLLECTION
        )) {
            return null;
        }

        KmsResponseBody responseBody = response.getBody();

        responseBody.setStatus(200);
        responseBody.setAuthorizations(authorizations);
        return response;
    }

    // Unlike the other methods, this one accepts DELETE requests on either a single
    // authorization or the authorization collection.

    public KmsResponse newDeleteAuthorizationResponse(KmsRequest request, List<KmsAuthorization> authorizations) {
        KmsResponse response = newBasicResponse(request);

        // A single-authorization delete passes the first check and skips the second. A collection
        // delete fails the first check, so one mismatch warning is still logged before the second
        // check passes. A request matching neither is logged twice and gets null.
        if (null == response || (!checkRequest(
                request, KmsRequestBody.Method.delete, KmsRequestBody.UriType.AUTHORIZATION
        ) && !checkRequest(
                request, KmsRequestBody.Method.delete, KmsRequestBody.UriType.AUTHORIZATION_COLLECTION))) {
            return null;
        }

        KmsResponseBody responseBody = response.getBody();

        responseBody.setStatus(200);
        responseBody.setAuthorizations(authorizations);
        return response;
    }

    /**
     * Ping uses the update method on the PING URI type and answers with 200 and no payload.
     */
    public KmsResponse newPingResponse(KmsRequest request) {
        KmsResponse response = newBasicResponse(request);

        if (null == response || !checkRequest(request, KmsRequestBody.Method.update, KmsRequestBody.UriType.PING)) {
            return null;
        }
        response.getBody().setStatus(200);
        return response;
    }

    /**
     * Older name kept for callers; it behaves exactly like newCreateEphemeralKeyResponse(request).
     */
    @Deprecated
    public KmsResponse createEphemeralKeyResponse(KmsRequest request) {
        return newCreateEphemeralKeyResponse(request);
    }

    /**
     * Older name kept for callers; it behaves exactly like newPingResponse.
     */
    @Deprecated
    public KmsResponse createPingResponse(KmsRequest request) {
        return newPingResponse(request);
    }
}
