package com.cisco.thunderhead.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plain stand-in for the connector management server: it answers pings and heartbeats from
 * connectors holding a valid token, echoing the connector, and answers 410 once the connector's
 * cluster was deregistered. While the settings stubs.upgrade.jar (a jar file),
 * stubs.upgrade.version (its M.m.p-b extension version) and stubs.upgrade.static (the API
 * version it is for) are set, every heartbeat offers that jar, which it serves itself.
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
            String jar = System.getProperty("stubs.upgrade.jar");
            if (jar != null && !gone) {
                JsonObject version = new JsonObject();
                version.addProperty("static", System.getProperty("stubs.upgrade.static"));
                version.addProperty("extension", System.getProperty("stubs.upgrade.version"));
                version.addProperty("url", "https://" + exchange.getRequestHeaders().getFirst("Host")
                        + "/v1/packages/" + new File(jar).getName());
                JsonArray versions = new JsonArray();
                versions.add(version);
                JsonObject updatePackage = new JsonObject();
                updatePackage.add("versions", versions);
                JsonObject offer = new JsonObject();
                offer.add("connector_type", connector.get("connector_type"));
                offer.add("package", updatePackage);
                JsonArray connectors = new JsonArray();
                connectors.add(offer);
                JsonObject provisioning = new JsonObject();
                provisioning.add("connectors", connectors);
                connector.add("provisioning", provisioning);
            }
            StubServer.sendJson(exchange, gone ? 410 : 200, connector);
        } else if (path.startsWith("/v1/packages/") && System.getProperty("stubs.upgrade.jar") != null
                && path.endsWith("/" + new File(System.getProperty("stubs.upgrade.jar")).getName())) {
            byte[] jar = Files.readAllBytes(new File(System.getProperty("stubs.upgrade.jar")).toPath());
            exchange.getResponseHeaders().set("Content-Type", "application/java-archive");
            exchange.sendResponseHeaders(200, jar.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(jar);
            }
        } else {
            StubServer.error(exchange, 404, "notFound", "No such management resource");
        }
    }
}
