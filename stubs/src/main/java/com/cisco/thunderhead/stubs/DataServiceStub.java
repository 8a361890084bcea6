package com.cisco.thunderhead.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Working stand-in for the context data service: it keeps each org's records as they are sent
 * (encrypted parts stay encrypted), searches them by their plain members and by the hashes of
 * their data elements, and flushes a type.
 */
class DataServiceStub extends OrgStore {
    private static final Pattern MEMBER = Pattern.compile("/context/([^/]+)/v1/id/([^/]+)");
    private static final Pattern COLLECTION = Pattern.compile("/context/([^/]+)/v1/?");
    private static final Pattern HASH = Pattern.compile("[0-9a-f]{64}");
    private final String host;

    DataServiceStub(IdentityBrokerStub identity, String host) {
        super(identity);
        this.host = host;
    }

    @Override
    void serve(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/context/v1/ping")) {
            StubServer.send(exchange, 200, "{}");
            return;
        }
        IdentityBrokerStub.Token caller = caller(exchange);
        if (caller == null) {
            return;
        }
        Map<String, JsonObject> records = records(caller.account.orgId, "context");
        String method = exchange.getRequestMethod();
        Matcher member = MEMBER.matcher(path);
        Matcher collection = COLLECTION.matcher(path);
        if (path.startsWith("/context/context/v1/flush/") && "DELETE".equals(method)) {
            String type = path.substring("/context/context/v1/flush/".length());
            records.values().removeIf(record -> type.equals(string(record, "type")));
            StubServer.send(exchange, 204, null);
        } else if (path.startsWith("/context/context/v1/flushstatus/")) {
            JsonObject status = new JsonObject();
            status.addProperty("completed", true);
            StubServer.sendJson(exchange, 200, status);
        } else if (path.equals("/context/context/v1/search") && "GET".equals(method)) {
            search(exchange, records, StubServer.multiParams(exchange.getRequestURI().getRawQuery()));
        } else if (member.matches()) {
            JsonObject stored = records.get(member.group(2));
            member(exchange, records, stored == null || member.group(1).equals(string(stored, "type")) ? member.group(2) : "");
        } else if (collection.matches() && "POST".equals(method)) {
            JsonObject record = StubServer.GSON.fromJson(StubServer.body(exchange), JsonObject.class);
            String id = record.has("id") ? record.get("id").getAsString() : UUID.randomUUID().toString();
            record.addProperty("type", collection.group(1));
            create(exchange, records, record, id, "https://" + host + "/context/" + collection.group(1) + "/v1/id/" + id);
        } else {
            StubServer.error(exchange, 404, "notFound", "No such context resource");
        }
    }

    /**
     * Records that match: op (AND by default) joins the keys, the values of one key are
     * alternatives; type, wg and maxEntries only narrow the result.
     */
    private void search(HttpExchange exchange, Map<String, JsonObject> records, Map<String, List<String>> params)
            throws Exception {
        boolean and = !"OR".equalsIgnoreCase(first(params.remove("op")));
        List<String> types = params.remove("type");
        String wg = first(params.remove("wg"));
        String maxEntries = first(params.remove("maxEntries"));
        JsonArray found = new JsonArray();
        for (JsonObject record : records.values()) {
            if ((types != null && !types.contains(string(record, "type")))
                    || (wg != null && record.has("wgs") && !contains(record.get("wgs"), wg))) {
                continue;
            }
            boolean matches = and;
            for (Map.Entry<String, List<String>> param : params.entrySet()) {
                boolean keyMatches = false;
                for (String value : param.getValue()) {
                    keyMatches |= matches(record, param.getKey(), value);
                }
                matches = and ? matches && keyMatches : matches || keyMatches;
            }
            if (matches && (maxEntries == null || found.size() < Integer.parseInt(maxEntries))) {
                found.add(record);
            }
        }
        StubServer.sendJson(exchange, 200, found);
    }

    private static boolean matches(JsonObject record, String key, String value) {
        int dot = key.indexOf('.');
        if (key.equals("query_string")) {
            Matcher hashes = HASH.matcher(value);
            while (hashes.find()) {
                for (String set : new String[] {"piiElementHashes", "encryptedElementHashes", "unencryptedElementHashes"}) {
                    if (record.has(set) && hasHash(record.getAsJsonArray(set), null, hashes.group())) {
                        return true;
                    }
                }
            }
            return false;
        } else if (key.endsWith("ElementHashes") || (dot > 0 && key.substring(0, dot).endsWith("ElementHashes"))) {
            String set = key.substring(0, dot);
            return record.has(set) && hasHash(record.getAsJsonArray(set), key.substring(dot + 1), value);
        } else if (key.equals("notExists")) {
            return !record.has(value);
        } else if (key.equals("startDate") || key.equals("endDate")
                || key.equals("startCreatedDate") || key.equals("endCreatedDate")) {
            String date = string(record, key.contains("Created") ? "created" : "lastUpdated");
            return date != null && (key.startsWith("start") ? date.compareTo(value) >= 0 : date.compareTo(value) <= 0);
        } else if (dot > 0) {
            JsonElement outer = record.get(key.substring(0, dot));
            return outer != null && contains(member(outer, key.substring(dot + 1)), value);
        }
        return contains(record.get(key), value);
    }

    private static boolean hasHash(JsonArray elements, String fieldId, String hash) {
        for (JsonElement element : elements) {
            JsonObject dataElement = element.getAsJsonObject();
            if ((fieldId == null || fieldId.equals(string(dataElement, "key"))) && hash.equals(string(dataElement, "value"))) {
                return true;
            }
        }
        return false;
    }

    /** The named member of an object, or of each object of an array, as one array. */
    private static JsonElement member(JsonElement outer, String name) {
        JsonArray values = new JsonArray();
        for (JsonElement each : outer.isJsonArray() ? outer.getAsJsonArray() : singleton(outer)) {
            if (each.isJsonObject() && each.getAsJsonObject().has(name)) {
                values.add(each.getAsJsonObject().get(name));
            }
        }
        return values;
    }

    private static boolean contains(JsonElement element, String value) {
        if (element == null || element.isJsonNull()) {
            return false;
        }
        for (JsonElement each : element.isJsonArray() ? element.getAsJsonArray() : singleton(element)) {
            if (each.isJsonPrimitive() && each.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static JsonArray singleton(JsonElement element) {
        JsonArray array = new JsonArray();
        array.add(element);
        return array;
    }

    static String string(JsonObject object, String name) {
        return object.has(name) && object.get(name).isJsonPrimitive() ? object.get(name).getAsString() : null;
    }

    private static String first(List<String> values) {
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    List<JsonObject> all(String orgId) {
        return new ArrayList<>(records(orgId, "context").values());
    }
}
