package com.cisco.thunderhead.stubs;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

/**
 * Plain stand-in for the registration service. Authorizing makes a new org with a production and
 * a lab machine account at the identity stand-in and a new cluster, and sends the browser back to
 * the callback with connection data (URL-encoded Base64 of its JSON) whose servers are all this
 * host. Unauthorizing marks the connector's cluster deregistered at the management stand-in.
 */
class RegistrationStub extends StubServer.Handler {
    private final String host;
    private final IdentityBrokerStub identity;
    private final ManagementServerStub management;

    RegistrationStub(String host, IdentityBrokerStub identity, ManagementServerStub management) {
        this.host = host;
        this.identity = identity;
        this.management = management;
    }

    @Override
    void serve(HttpExchange exchange) throws Exception {
        Map<String, String> params = StubServer.params(exchange.getRequestURI().getRawQuery());
        String callbackUrl = params.get("callbackUrl");
        if (callbackUrl == null || callbackUrl.isEmpty()) {
            StubServer.error(exchange, 400, "invalidInput", "callbackUrl is required");
        } else if (exchange.getRequestURI().getPath().equals("/v1/authorize")) {
            String connectionData = Base64.getEncoder().encodeToString(
                    StubServer.GSON.toJson(newConnectionData(params.get("appType"))).getBytes(StandardCharsets.UTF_8));
            StubServer.redirect(exchange, callbackUrl + (callbackUrl.contains("?") ? "&" : "?") + "connectionData="
                    + URLEncoder.encode(connectionData, "UTF-8"));
        } else {
            String base64 = URLDecoder.decode(params.get("connectionData"), "UTF-8");
            JsonObject data = StubServer.GSON.fromJson(
                    new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8), JsonObject.class);
            management.deregister(data.getAsJsonObject("cluster").get("clusterId").getAsString());
            StubServer.redirect(exchange, callbackUrl);
        }
    }

    private JsonObject newConnectionData(String appType) {
        String orgId = UUID.randomUUID().toString();
        JsonObject cluster = new JsonObject();
        cluster.addProperty("clusterId", UUID.randomUUID().toString());
        cluster.addProperty("clusterName", "cluster-" + orgId.substring(0, 8));
        JsonObject data = new JsonObject();
        data.add("credentials", credentials(identity.newAccount(orgId)));
        data.add("credentialsLabMode", credentials(identity.newAccount(orgId)));
        data.addProperty("discoveryUrl", host);
        data.addProperty("identityBrokerUrl", host);
        data.addProperty("fmsUrl", host);
        data.addProperty("collabManagementUrl", host);
        data.add("cluster", cluster);
        data.addProperty("applicationType", appType);
        return data;
    }

    private static JsonObject credentials(IdentityBrokerStub.Account account) {
        JsonObject credentials = new JsonObject();
        credentials.addProperty("name", account.name);
        credentials.addProperty("password", account.password);
        credentials.addProperty("orgId", account.orgId);
        credentials.addProperty("clientId", account.clientId);
        credentials.addProperty("clientSecret", account.clientSecret);
        credentials.addProperty("machineAccountLocation", account.location);
        return credentials;
    }
}
