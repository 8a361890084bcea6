package com.cisco.thunderhead.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.util.Arrays;
import java.util.List;

/**
 * Working stand-in for the discovery service: it names where each service answers, all on this
 * host, since it started.
 */
class DiscoveryStub extends StubServer.Handler {
    private final String host;
    private final List<String> services = Arrays.asList("context", "dictionary", "management", "eventing", "kms");
    private final String lastUpdated = OrgStore.now();

    DiscoveryStub(String host) {
        this.host = host;
    }

    @Override
    void serve(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/discovery/v1/ping")) {
            StubServer.send(exchange, 200, "{}");
        } else if (path.equals("/discovery/apps/v1") || path.equals("/discovery/apps/v1/")) {
            JsonArray apps = new JsonArray();
            for (String service : services) {
                JsonObject endpoint = new JsonObject();
                endpoint.addProperty("location", "https://" + host);
                endpoint.addProperty("priority", 1);
                JsonArray endpoints = new JsonArray();
                endpoints.add(endpoint);
                JsonObject app = new JsonObject();
                app.addProperty("service", service);
                app.add("endpoints", endpoints);
                app.addProperty("lastUpdated", lastUpdated);
                apps.add(app);
            }
            StubServer.sendJson(exchange, 200, apps);
        } else {
            StubServer.error(exchange, 404, "notFound", "No such discovery resource");
        }
    }
}
