package com.cisco.thunderhead.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the working stand-ins keep: JSON records per org and per collection, the org being that of
 * the token a request carries.
 */
abstract class OrgStore extends StubServer.Handler {
    private final IdentityBrokerStub identity;
    private final Map<String, Map<String, JsonObject>> records = new ConcurrentHashMap<>();

    OrgStore(IdentityBrokerStub identity) {
        this.identity = identity;
    }

    /** The records of one collection of an org, by id. */
    Map<String, JsonObject> records(String orgId, String collection) {
        return records.computeIfAbsent(orgId + "/" + collection, key -> new ConcurrentHashMap<>());
    }

    /** The token's grant, or null after answering 401. */
    IdentityBrokerStub.Token caller(HttpExchange exchange) throws Exception {
        IdentityBrokerStub.Token token = identity.token(StubServer.bearer(exchange));
        if (token == null) {
            StubServer.error(exchange, 401, "unAuthorized", "A valid token is required");
        }
        return token;
    }

    static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /** Keeps a new record under its id, with the path of its location as its refUrl. */
    static String keep(Map<String, JsonObject> records, JsonObject record, String id, String path) {
        String lastUpdated = now();
        record.addProperty("id", id);
        record.addProperty("refUrl", path);
        record.addProperty("lastUpdated", lastUpdated);
        if (!record.has("created")) {
            record.addProperty("created", lastUpdated);
        }
        records.put(id, record);
        return lastUpdated;
    }

    /** Keeps a new record under its own id or a new one; answers 201 with its location. */
    static void create(HttpExchange exchange, Map<String, JsonObject> records, JsonObject record, String id,
            String location) throws Exception {
        String lastUpdated = keep(records, record, id, URI.create(location).getPath());
        exchange.getResponseHeaders().set("Location", location);
        exchange.getResponseHeaders().set("Last-Updated", lastUpdated);
        StubServer.send(exchange, 201, "{}");
    }

    /**
     * GET, PUT, PATCH and DELETE of one stored record. A member that a patch sends empty ({} or [])
     * leaves the stored one as it is.
     */
    static void member(HttpExchange exchange, Map<String, JsonObject> records, String id) throws Exception {
        JsonObject stored = records.get(id);
        String method = exchange.getRequestMethod();
        if (stored == null) {
            StubServer.send(exchange, 404, null);
        } else if ("GET".equals(method)) {
            StubServer.sendJson(exchange, 200, stored);
        } else if ("DELETE".equals(method)) {
            records.remove(id);
            StubServer.send(exchange, 204, null);
        } else if ("PUT".equals(method) || "PATCH".equals(method)) {
            JsonObject update = StubServer.GSON.fromJson(StubServer.body(exchange), JsonObject.class);
            JsonObject record = "PUT".equals(method) ? update : stored.deepCopy();
            if ("PATCH".equals(method)) {
                for (Map.Entry<String, JsonElement> member : update.entrySet()) {
                    if (!empty(member.getValue())) {
                        record.add(member.getKey(), member.getValue());
                    }
                }
            }
            String lastUpdated = now();
            record.addProperty("id", id);
            record.add("created", stored.get("created"));
            record.add("refUrl", stored.get("refUrl"));
            record.addProperty("lastUpdated", lastUpdated);
            records.put(id, record);
            exchange.getResponseHeaders().set("Last-Updated", lastUpdated);
            StubServer.sendJson(exchange, 200, record);
        } else {
            StubServer.error(exchange, 405, "invalidRequest", method + " is not supported here");
        }
    }

    private static boolean empty(JsonElement value) {
        return value.isJsonObject() && value.getAsJsonObject().size() == 0
                || value.isJsonArray() && value.getAsJsonArray().size() == 0;
    }
}
