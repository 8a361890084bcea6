package com.cisco.thunderhead.stubs;

import com.cisco.wx2.sdk.kms.KmsApi;
import com.cisco.wx2.sdk.kms.KmsAuthorization;
import com.cisco.wx2.sdk.kms.KmsJwk;
import com.cisco.wx2.sdk.kms.KmsKey;
import com.cisco.wx2.sdk.kms.KmsRequest;
import com.cisco.wx2.sdk.kms.KmsRequestBody;
import com.cisco.wx2.sdk.kms.KmsResource;
import com.cisco.wx2.sdk.kms.KmsResponse;
import com.cisco.wx2.sdk.kms.KmsResponseFactory;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nimbusds.jose.jwk.JWK;
import com.nimbusds.jose.jwk.OctetSequenceKey;
import com.nimbusds.jose.jwk.RSAKey;
import com.nimbusds.jose.util.Base64URL;
import com.sun.net.httpserver.HttpExchange;

import java.net.URI;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Security;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Working stand-in for the key management server. It has an RSA key of its own; a client's
 * ephemeral key request comes encrypted with it and is answered signed with it, after which both
 * sides derive the same key and every other message is encrypted with that. It makes random
 * 256-bit keys and resources, binds keys to resources and authorizes users on them, and keeps
 * all of it per org. The project's own KmsResponseFactory builds every answer.
 */
class KmsStub extends StubServer.Handler {
    private final IdentityBrokerStub identity;
    private final String cluster;
    private final RSAKey rsaKey;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, OctetSequenceKey> ephemeralKeys = new ConcurrentHashMap<>();
    private final Map<String, KmsKey> keys = new ConcurrentHashMap<>();
    private final Map<String, KmsResource> resources = new ConcurrentHashMap<>();
    private final Map<String, String> orgs = new ConcurrentHashMap<>();

    KmsStub(IdentityBrokerStub identity, String host) throws Exception {
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        this.identity = identity;
        this.cluster = "kms://" + host;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        rsaKey = new RSAKey.Builder((RSAPublicKey) pair.getPublic()).privateKey((RSAPrivateKey) pair.getPrivate())
                .keyID(cluster + "/rsa").build();
    }

    /** A new key of the org, by URI. */
    String newKey(String orgId) {
        byte[] secret = new byte[32];
        random.nextBytes(secret);
        KmsKey key = new KmsKey();
        key.setUri(URI.create(cluster + "/keys/" + UUID.randomUUID()));
        JsonObject jwk = new JsonObject();
        jwk.addProperty("kty", "oct");
        jwk.addProperty("kid", key.getUri().toString());
        jwk.addProperty("k", Base64URL.encode(secret).toString());
        key.setJwk(KmsApi.convertToPojo(jwk.toString(), KmsJwk.class));
        key.setCreateDate(new Date());
        keys.put(key.getUri().toString(), key);
        orgs.put(key.getUri().toString(), orgId);
        return key.getUri().toString();
    }

    /** A new resource of the org, by URI. */
    String newResource(String orgId) {
        KmsResource resource = new KmsResource();
        resource.setUri(URI.create(cluster + "/resources/" + UUID.randomUUID()));
        resource.setKeyUris(Collections.synchronizedList(new ArrayList<URI>()));
        resource.setAuthorizationIds(Collections.synchronizedList(new ArrayList<String>()));
        resources.put(resource.getUri().toString(), resource);
        orgs.put(resource.getUri().toString(), orgId);
        return resource.getUri().toString();
    }

    @Override
    void serve(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        IdentityBrokerStub.Token caller = identity.token(StubServer.bearer(exchange));
        if (caller == null) {
            StubServer.error(exchange, 401, "unAuthorized", "A valid token is required");
        } else if (path.equals("/encryption/api/v1/kms/messages") && "POST".equals(exchange.getRequestMethod())) {
            JsonObject payload = StubServer.GSON.fromJson(StubServer.body(exchange), JsonObject.class);
            JsonArray answers = new JsonArray();
            for (JsonElement message : payload.getAsJsonArray("kmsMessages")) {
                String answer = answer(new KmsRequest(message.getAsString()), caller.account.orgId);
                if (answer != null) {
                    answers.add(answer);
                }
            }
            JsonObject response = new JsonObject();
            response.add("kmsMessages", answers);
            StubServer.sendJson(exchange, 200, response);
        } else if (path.startsWith("/encryption/api/v1/kms/")) {
            JsonObject info = new JsonObject();
            info.addProperty("kmsCluster", cluster);
            info.addProperty("kmsMachineAccountId", caller.account.name);
            info.addProperty("rsaPublicKey", rsaKey.toPublicJWK().toJSONString());
            StubServer.sendJson(exchange, 200, info);
        } else {
            StubServer.error(exchange, 404, "notFound", "No such KMS resource");
        }
    }

    /** The encrypted or signed answer to one request, or null when it cannot be read. */
    private String answer(KmsRequest request, String orgId) {
        KmsResponseFactory factory = KmsResponseFactory.getInstance();
        if (rsaKey.getKeyID().equals(request.getKid())) {
            KmsResponse response = request.getBody(rsaKey) == null ? null : factory.newCreateEphemeralKeyResponse(request);
            if (response != null && response.getBody().getKey() != null) {
                OctetSequenceKey ephemeralKey = response.deriveEphemeralKey(request);
                ephemeralKeys.put(ephemeralKey.getKeyID(), ephemeralKey);
            }
            return response == null ? null : response.asSignedBlob();
        }
        JWK ephemeralKey = request.getKid() == null ? null : ephemeralKeys.get(request.getKid());
        KmsRequestBody body = ephemeralKey == null ? null : request.getBody(ephemeralKey);
        if (body == null) {
            return null;
        }
        KmsResponse response = respond(factory, request, body, orgId);
        return (response != null ? response : factory.newFailureResponse(request, 400, "unsupported request"))
                .asEncryptedBlob();
    }

    private KmsResponse respond(KmsResponseFactory factory, KmsRequest request, KmsRequestBody body, String orgId) {
        String uri = String.valueOf(body.getUri());
        String resourceUri = String.valueOf(body.getResourceUri());
        switch (body.getMethod() + " " + body.uriType()) {
            case "create KEY_COLLECTION": {
                List<KmsKey> created = new ArrayList<>();
                for (int i = 0; i < (body.getCount() == null ? 1 : body.getCount()); i++) {
                    created.add(keys.get(newKey(orgId)));
                }
                return factory.newCreateKeysResponse(request, created);
            }
            case "retrieve KEY":
                return owned(uri, orgId) && keys.containsKey(uri) ? factory.newRetrieveKeyResponse(request, keys.get(uri))
                        : notFound(factory, request, uri);
            case "update KEY":
                if (!owned(uri, orgId) || !keys.containsKey(uri) || !owned(resourceUri, orgId) || !resources.containsKey(resourceUri)) {
                    return notFound(factory, request, uri + " or " + resourceUri);
                }
                resources.get(resourceUri).getKeyUris().add(URI.create(uri));
                return factory.newUpdateKeyResponse(request, keys.get(uri));
            case "create RESOURCE_COLLECTION": {
                KmsResource resource = resources.get(newResource(orgId));
                if (body.getKeyUris() != null) {
                    resource.getKeyUris().addAll(body.getKeyUris());
                }
                if (body.getUserIds() != null) {
                    resource.getAuthorizationIds().addAll(body.getUserIds());
                }
                return factory.newCreateResourceResponse(request, resource);
            }
            case "retrieve RESOURCE":
                return owned(uri, orgId) && resources.containsKey(uri)
                        ? factory.newRetrieveResourceResponse(request, resources.get(uri)) : notFound(factory, request, uri);
            case "retrieve KEY_COLLECTION": {
                KmsResource resource = resources.get(uri.substring(0, uri.length() - "/keys".length()));
                if (resource == null || !owned(resource.getUri().toString(), orgId)) {
                    return notFound(factory, request, uri);
                }
                List<KmsKey> bound = new ArrayList<>();
                for (URI keyUri : resource.getKeyUris()) {
                    if (body.getCount() == null || bound.size() < body.getCount()) {
                        bound.add(keys.get(keyUri.toString()));
                    }
                }
                return factory.newRetrieveKeysResponse(request, bound);
            }
            case "create AUTHORIZATION_COLLECTION":
            case "retrieve AUTHORIZATION_COLLECTION": {
                KmsResource resource = resources.get(resourceUri);
                if (resource == null || !owned(resourceUri, orgId)) {
                    return notFound(factory, request, resourceUri);
                }
                if (body.getUserIds() != null && body.getMethod() == KmsRequestBody.Method.create) {
                    resource.getAuthorizationIds().addAll(body.getUserIds());
                }
                List<KmsAuthorization> authorizations = new ArrayList<>();
                for (String userId : resource.getAuthorizationIds()) {
                    authorizations.add(new KmsAuthorization(userId, resource.getUri()));
                }
                return body.getMethod() == KmsRequestBody.Method.create
                        ? factory.newCreateAuthorizationsResponse(request, authorizations)
                        : factory.newRetrieveAuthorizationsResponse(request, authorizations);
            }
            case "update PING":
                return factory.newPingResponse(request);
            default:
                return null;
        }
    }

    private boolean owned(String uri, String orgId) {
        return orgId.equals(orgs.get(uri));
    }

    private static KmsResponse notFound(KmsResponseFactory factory, KmsRequest request, String uri) {
        return factory.newFailureResponse(request, 404, uri + " is not a KMS object of this org");
    }
}
