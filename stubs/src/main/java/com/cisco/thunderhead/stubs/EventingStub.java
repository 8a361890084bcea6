package com.cisco.thunderhead.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Working stand-in for the event service: it keeps the events each org's clients send.
 */
class EventingStub extends OrgStore {

    EventingStub(IdentityBrokerStub identity) {
        super(identity);
    }

    @Override
    void serve(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        if (!"POST".equals(exchange.getRequestMethod()) || !path.matches("/eventing/eventing/v1/(setLogEvents|setEvents|deltaEvents)")) {
            StubServer.error(exchange, 404, "notFound", "No such eventing resource");
            return;
        }
        IdentityBrokerStub.Token caller = caller(exchange);
        if (caller != null) {
            JsonArray events = StubServer.GSON.fromJson(StubServer.body(exchange), JsonArray.class);
            for (JsonElement event : events) {
                records(caller.account.orgId, "events").put(UUID.randomUUID().toString(), event.getAsJsonObject());
            }
            StubServer.send(exchange, 200, "{}");
        }
    }

    List<JsonObject> events(String orgId) {
        return new ArrayList<>(records(orgId, "events").values());
    }
}
