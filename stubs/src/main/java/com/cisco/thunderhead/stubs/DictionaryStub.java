package com.cisco.thunderhead.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Working stand-in for the dictionary: each org's fields and fieldsets as they are sent, and a
 * search over them with q=key:value+key:value (values of one key are alternatives, keys must all
 * match).
 */
class DictionaryStub extends OrgStore {
    private static final Pattern PATH = Pattern.compile("/dictionary/(field|fieldset)/v1/?(search|id/([^/]+))?");
    private final String host;

    DictionaryStub(IdentityBrokerStub identity, String host) {
        super(identity);
        this.host = host;
    }

    @Override
    void serve(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        Matcher matcher = PATH.matcher(path);
        if (path.equals("/dictionary/v1/ping")) {
            StubServer.send(exchange, 200, "{}");
            return;
        } else if (!matcher.matches()) {
            StubServer.error(exchange, 404, "notFound", "No such dictionary resource");
            return;
        }
        IdentityBrokerStub.Token caller = caller(exchange);
        if (caller == null) {
            return;
        }
        String kind = matcher.group(1);
        Map<String, JsonObject> records = records(caller.account.orgId, kind);
        if (matcher.group(3) != null) {
            member(exchange, records, matcher.group(3));
        } else if ("search".equals(matcher.group(2))) {
            Map<String, List<String>> terms = new HashMap<>();
            String q = StubServer.params(exchange.getRequestURI().getRawQuery()).get("q");
            for (String term : q == null ? new String[0] : q.split("[+ ]")) {
                int colon = term.indexOf(':');
                if (colon > 0) {
                    terms.computeIfAbsent(term.substring(0, colon), key -> new ArrayList<>()).add(term.substring(colon + 1));
                }
            }
            JsonArray found = new JsonArray();
            for (JsonObject record : records.values()) {
                boolean matches = true;
                for (Map.Entry<String, List<String>> term : terms.entrySet()) {
                    matches &= term.getValue().contains(DataServiceStub.string(record, term.getKey()));
                }
                if (matches) {
                    found.add(record);
                }
            }
            exchange.getResponseHeaders().set("Link", "<https://" + host + path + "?startIndex=0&totalHits="
                    + found.size() + ">; rel=\"first\"");
            StubServer.sendJson(exchange, 200, found);
        } else if ("POST".equals(exchange.getRequestMethod())) {
            JsonObject record = StubServer.GSON.fromJson(StubServer.body(exchange), JsonObject.class);
            String id = record.has("id") ? record.get("id").getAsString() : UUID.randomUUID().toString();
            if (records.containsKey(id)) {
                StubServer.error(exchange, 409, "invalidInput", kind + " " + id + " exists already");
                return;
            }
            create(exchange, records, record, id, "https://" + host + "/dictionary/" + kind + "/v1/id/" + id);
        } else {
            StubServer.error(exchange, 405, "invalidRequest", "Not supported here");
        }
    }
}
