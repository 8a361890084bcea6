package com.cisco.thunderhead.stubs;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plain stand-in for the identity broker (sign-in): it knows the machine accounts that the
 * registration stand-in made, trades an account's name and password for a bearer token, that for
 * OAuth access and refresh tokens, and lets an account change its password. The days an account
 * has left come from the setting stubs.accountExpirationDays (default 90).
 */
class IdentityBrokerStub extends StubServer.Handler {
    private static final String BEARER_PATH = "/v2/actions/GetBearerToken/invoke";

    static class Account {
        String name;
        String password;
        String orgId;
        String clientId;
        String clientSecret;
        String location;
    }

    static class Token {
        final Account account;
        final String scope;

        Token(Account account, String scope) {
            this.account = account;
            this.scope = scope;
        }
    }

    private final String host;
    private final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    private final Map<String, Account> bearerTokens = new ConcurrentHashMap<String, Account>();
    private final Map<String, Token> accessTokens = new ConcurrentHashMap<String, Token>();
    private final Map<String, Token> refreshTokens = new ConcurrentHashMap<String, Token>();

    IdentityBrokerStub(String host) {
        this.host = host;
    }

    Account newAccount(String orgId) {
        Account account = new Account();
        account.name = "machine-" + UUID.randomUUID();
        account.password = UUID.randomUUID().toString();
        account.orgId = orgId;
        account.clientId = UUID.randomUUID().toString();
        account.clientSecret = UUID.randomUUID().toString();
        account.location = "https://" + host + "/idb/machineaccounts/" + orgId + "/" + UUID.randomUUID();
        accounts.put(account.name, account);
        return account;
    }

    /** What a valid access token was issued for, or null. */
    Token token(String accessToken) {
        return accessToken == null ? null : accessTokens.get(accessToken);
    }

    @Override
    void serve(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if ("GET".equals(method) && path.equals("/idb/HealthCheck.jsp")) {
            StubServer.send(exchange, 200, "{}");
        } else if ("POST".equals(method) && path.startsWith("/idb/token/") && path.endsWith(BEARER_PATH)) {
            String orgId = path.substring("/idb/token/".length(), path.length() - BEARER_PATH.length());
            JsonObject login = StubServer.GSON.fromJson(StubServer.body(exchange), JsonObject.class);
            Account account = login == null || !login.has("name") ? null : accounts.get(login.get("name").getAsString());
            if (account == null || !account.orgId.equals(orgId) || !login.has("password")
                    || !account.password.equals(login.get("password").getAsString())) {
                oauthError(exchange, 401, "invalid_client", "Unknown account or wrong password");
                return;
            }
            String bearer = UUID.randomUUID().toString();
            bearerTokens.put(bearer, account);
            JsonObject answer = new JsonObject();
            answer.addProperty("BearerToken", bearer);
            answer.addProperty("AccountExpiration", accountDays());
            StubServer.sendJson(exchange, 200, answer);
        } else if ("POST".equals(method) && path.equals("/idb/oauth2/v1/access_token")) {
            accessToken(exchange, StubServer.params(StubServer.body(exchange)));
        } else if ("POST".equals(method) && path.equals("/idb/oauth2/v1/revoke")) {
            accessTokens.remove(String.valueOf(StubServer.params(StubServer.body(exchange)).get("token")));
            StubServer.send(exchange, 200, "{}");
        } else if ("PATCH".equals(method) && path.startsWith("/idb/machineaccounts/")) {
            changePassword(exchange, "https://" + host + path);
        } else {
            StubServer.error(exchange, 404, "notFound", "No such identity resource");
        }
    }

    private void accessToken(HttpExchange exchange, Map<String, String> form) throws Exception {
        Account client = client(exchange.getRequestHeaders().getFirst("Authorization"));
        Token granted = null;
        if ("urn:ietf:params:oauth:grant-type:saml2-bearer".equals(form.get("grant_type"))) {
            Account account = form.get("assertion") == null ? null : bearerTokens.remove(form.get("assertion"));
            if (account != null && account == client && form.get("scope") != null) {
                granted = new Token(account, form.get("scope"));
            }
        } else if ("refresh_token".equals(form.get("grant_type"))) {
            Token refresh = form.get("refresh_token") == null ? null : refreshTokens.get(form.get("refresh_token"));
            if (refresh != null && refresh.account == client) {
                granted = refresh;
            }
        }
        if (granted == null) {
            oauthError(exchange, 400, "invalid_grant", "The grant or the client is not valid");
            return;
        }
        String accessToken = UUID.randomUUID().toString();
        String refreshToken = UUID.randomUUID().toString();
        accessTokens.put(accessToken, granted);
        refreshTokens.put(refreshToken, granted);
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", accessToken);
        answer.addProperty("token_type", "Bearer");
        // An hour of life is announced, yet this stub never expires an access token: it stays good
        // until revoked, whereas an OAuth 2.0 server stops accepting a token once expires_in
        // seconds have passed.
        answer.addProperty("expires_in", 3600);
        answer.addProperty("refresh_token", refreshToken);
        // The refresh token's announced lifetime is likewise not enforced here, so it stays usable
        // for as long as the stub runs.
        answer.addProperty("refresh_token_expires_in", 86400);
        answer.addProperty("accountExpiration", accountDays());
        StubServer.sendJson(exchange, 200, answer);
    }

    /** The account whose client id and secret a Basic authorization carries, or null. */
    private Account client(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        String[] idAndSecret = new String(Base64.getDecoder().decode(authorization.substring(6).trim()),
                StandardCharsets.UTF_8).split(":", 2);
        for (Account account : accounts.values()) {
            if (account.clientId.equals(idAndSecret[0]) && idAndSecret.length == 2
                    && account.clientSecret.equals(idAndSecret[1])) {
                return account;
            }
        }
        return null;
    }

    private void changePassword(HttpExchange exchange, String location) throws Exception {
        Token token = token(StubServer.bearer(exchange));
        Account account = null;
        for (Account each : accounts.values()) {
            if (each.location.equals(location)) {
                account = each;
            }
        }
        if (token == null || account == null || !token.scope.contains("Identity:Organization")
                || !token.account.orgId.equals(account.orgId)) {
            StubServer.error(exchange, 401, "unAuthorized", "Not allowed to change this account");
            return;
        }
        JsonObject update = StubServer.GSON.fromJson(StubServer.body(exchange), JsonObject.class);
        account.password = update.get("password").getAsString();
        JsonObject meta = new JsonObject();
        meta.addProperty("location", account.location);
        meta.addProperty("organizationID", account.orgId);
        JsonObject answer = new JsonObject();
        answer.addProperty("id", account.location.substring(account.location.lastIndexOf('/') + 1));
        answer.addProperty("name", account.name);
        answer.add("meta", meta);
        StubServer.sendJson(exchange, 200, answer);
    }

    private static int accountDays() {
        return Integer.getInteger("stubs.accountExpirationDays", 90);
    }

    private static void oauthError(HttpExchange exchange, int status, String error, String description)
            throws Exception {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", error);
        answer.addProperty("error_description", description);
        StubServer.sendJson(exchange, status, answer);
    }
}
