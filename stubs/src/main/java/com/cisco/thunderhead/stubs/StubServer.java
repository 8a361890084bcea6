package com.cisco.thunderhead.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in servers for the library's remote services, all on one HTTPS port of localhost. The
 * port is the first argument or the system property stubs.port (default 8443); the certificate
 * for localhost is made with the JDK's keytool in the folder stubs.dir (default "stubs-tls") when
 * it is not there, and clients trust it through
 * -Djavax.net.ssl.trustStore=&lt;stubs.dir&gt;/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit.
 */
public class StubServer {
    static final Gson GSON = new Gson();
    static final String PASSWORD = "changeit";

    private final HttpsServer server;
    private final String host;
    private final DataServiceStub data;
    private final EventingStub eventing;

    public StubServer(int port, File tlsDir) throws Exception {
        File keystore = TlsFiles.keystore(tlsDir);
        server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        host = "localhost:" + server.getAddress().getPort();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());

        IdentityBrokerStub identity = new IdentityBrokerStub(host);
        ManagementServerStub management = new ManagementServerStub(identity);
        RegistrationStub registration = new RegistrationStub(host, identity, management);
        server.createContext("/v1/authorize", registration);
        server.createContext("/v1/unauthorize", registration);
        server.createContext("/v1/", management);
        server.createContext("/idb/", identity);
        KmsStub kms = new KmsStub(identity, host);
        data = new DataServiceStub(identity, host);
        eventing = new EventingStub(identity);
        server.createContext("/discovery/", new DiscoveryStub(host));
        server.createContext("/context/", data);
        server.createContext("/dictionary/", new DictionaryStub(identity, host));
        server.createContext("/management/", new UserPropertyStub(identity, host, kms));
        server.createContext("/eventing/", eventing);
        server.createContext("/encryption/", kms);
    }

    /** The records the data stand-in keeps for the org, as it keeps them. */
    public List<JsonObject> storedRecords(String orgId) {
        return data.all(orgId);
    }

    /** The events the event stand-in got from the org's clients. */
    public List<JsonObject> storedEvents(String orgId) {
        return eventing.events(orgId);
    }

    /** "localhost:PORT", the host every stand-in answers on. */
    public String getHost() {
        return host;
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stubs.port", 8443);
        StubServer stubs = new StubServer(port, new File(System.getProperty("stubs.dir", "stubs-tls")));
        stubs.start();
        System.out.println("Stand-in servers on https://" + stubs.getHost()
                + "; registration: -DREGISTRATION_HOST_OVERRIDE=" + stubs.getHost());
    }

    static String body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        InputStream in = exchange.getRequestBody();
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Query or form parameters, decoded; the last value of a repeated name wins. */
    static Map<String, String> params(String query) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        for (Map.Entry<String, List<String>> param : multiParams(query).entrySet()) {
            params.put(param.getKey(), param.getValue().get(param.getValue().size() - 1));
        }
        return params;
    }

    /** Query parameters, decoded, with every value of a repeated name. */
    static Map<String, List<String>> multiParams(String query) throws IOException {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.computeIfAbsent(name, key -> new ArrayList<String>())
                        .add(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        if (body != null) {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    static void sendJson(HttpExchange exchange, int status, JsonElement json) throws IOException {
        send(exchange, status, GSON.toJson(json));
    }

    static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        send(exchange, 302, null);
    }

    static void error(HttpExchange exchange, int status, String errorType, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("errorType", errorType);
        error.addProperty("errorData", exchange.getRequestURI().getPath());
        error.addProperty("errorMessage", message);
        sendJson(exchange, status, error);
    }

    /** The bearer token of a request, or null. */
    static String bearer(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        return authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : null;
    }

    /** Runs a handler, answering 500 with the message of whatever it throws. */
    abstract static class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                serve(exchange);
            } catch (Exception e) {
                error(exchange, 500, "internalServerError", String.valueOf(e));
            }
        }

        abstract void serve(HttpExchange exchange) throws Exception;
    }
}
