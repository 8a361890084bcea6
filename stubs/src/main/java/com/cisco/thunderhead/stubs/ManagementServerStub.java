package com.cisco.thunderhead.stubs;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plain stand-in for the connector management server: it answers pings and heartbeats from
 * connectors holding a valid token, echoing the connector, and answers 410 once the connector's
 * cluster was deregistered.
 */
class ManagementServerStub extends StubServer.Handler {
    private final IdentityBrokerStub identity;
    private final Set<String> deregisteredClusters = ConcurrentHashMap.newKeySet();

    ManagementServerStub(IdentityBrokerStub identity) {
        this.identity = identity;
    }

    void deregister(String clusterId) {
        deregisteredClusters.add(clusterId);
    }

    @Override
    void serve(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        if ("GET".equals(exchange.getRequestMethod()) && path.equals("/v1/ping")) {
            StubServer.send(exchange, 200, "{}");
        } else if ("POST".equals(exchange.getRequestMethod()) && path.equals("/v1/connectors")) {
            if (identity.token(StubServer.bearer(exchange)) == null) {
                StubServer.error(exchange, 401, "unAuthorized", "A valid token is required");
                return;
            }
            JsonObject connector = StubServer.GSON.fromJson(StubServer.body(exchange), JsonObject.class);
            boolean gone = connector.has("cluster_id")
                    && deregisteredClusters.contains(connector.get("cluster_id").getAsString());
            StubServer.sendJson(exchange, gone ? 410 : 200, connector);
        } else {
            StubServer.error(exchange, 404, "notFound", "No such management resource");
        }
    }
}
