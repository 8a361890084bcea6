package com.cisco.thunderhead.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.util.Map;
import java.util.UUID;

/**
 * Working stand-in for the management service's users and properties. Each org it first sees
 * gets a hashing salt key and a key resource for the production and lab workgroups at the key
 * stand-in, named by the properties org.search.hash.salt and
 * workgroup.&lt;wg&gt;.scr.encryption.keys; the user of a machine account's token is in both
 * workgroups.
 */
class UserPropertyStub extends OrgStore {
    private static final String USERS = "/management/user/v1";
    private static final String PROPERTIES = "/management/property/v1/";
    private final String host;
    private final KmsStub kms;

    UserPropertyStub(IdentityBrokerStub identity, String host, KmsStub kms) {
        super(identity);
        this.host = host;
        this.kms = kms;
    }

    @Override
    void serve(HttpExchange exchange) throws Exception {
        IdentityBrokerStub.Token caller = caller(exchange);
        if (caller == null) {
            return;
        }
        String orgId = caller.account.orgId;
        Map<String, JsonObject> properties = properties(orgId);
        Map<String, JsonObject> users = records(orgId, "users");
        String path = exchange.getRequestURI().getPath();
        boolean post = "POST".equals(exchange.getRequestMethod());
        if ((path.equals(USERS) || path.equals(USERS + "/")) && !post) {
            String id = caller.account.location.substring(caller.account.location.lastIndexOf('/') + 1);
            JsonObject user = new JsonObject();
            user.addProperty("id", id);
            user.addProperty("orgId", orgId);
            JsonArray workgroups = new JsonArray();
            workgroups.add("production");
            workgroups.add("lab");
            user.add("workgroups", workgroups);
            StubServer.sendJson(exchange, 200, user);
        } else if (path.equals(USERS) || path.equals(USERS + "/")) {
            JsonObject user = StubServer.GSON.fromJson(StubServer.body(exchange), JsonObject.class);
            String id = user.has("id") ? user.get("id").getAsString() : UUID.randomUUID().toString();
            create(exchange, users, user, id, "https://" + host + USERS + "/userId/" + id);
        } else if (path.startsWith(USERS + "/userId/")) {
            member(exchange, users, path.substring((USERS + "/userId/").length()));
        } else if (path.equals(PROPERTIES) && post) {
            JsonObject property = StubServer.GSON.fromJson(StubServer.body(exchange), JsonObject.class);
            String name = property.get("name").getAsString();
            create(exchange, properties, property, name, "https://" + host + PROPERTIES + "propertyName/" + name);
        } else if (path.startsWith(PROPERTIES + "propertyName/") || path.startsWith(PROPERTIES + "user/propertyName/")) {
            member(exchange, properties, path.substring(path.lastIndexOf('/') + 1));
        } else {
            StubServer.error(exchange, 404, "notFound", "No such management resource");
        }
    }

    private synchronized Map<String, JsonObject> properties(String orgId) {
        Map<String, JsonObject> properties = records(orgId, "properties");
        if (properties.isEmpty()) {
            put(properties, "org.search.hash.salt", kms.newKey(orgId));
            for (String workgroup : new String[] {"production", "lab"}) {
                put(properties, "workgroup." + workgroup + ".scr.encryption.keys", kms.newResource(orgId));
            }
        }
        return properties;
    }

    private static void put(Map<String, JsonObject> properties, String name, String value) {
        JsonObject property = new JsonObject();
        property.addProperty("name", name);
        property.addProperty("value", value);
        keep(properties, property, name, PROPERTIES + "propertyName/" + name);
    }
}
