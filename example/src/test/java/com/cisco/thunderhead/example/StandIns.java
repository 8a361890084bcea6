package com.cisco.thunderhead.example;

import com.cisco.thunderhead.connector.ManagementConnector;
import com.cisco.thunderhead.connector.RegisteringApplication;
import com.cisco.thunderhead.plugin.ConnectorFactory;
import com.cisco.thunderhead.stubs.StubServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.apache.commons.io.FileUtils;

/**
 * Starts the stand-ins in this JVM once, points the library at them and loads the extension jar,
 * as an application would.
 */
final class StandIns {
    private static StubServer server;

    private StandIns() {
    }

    static synchronized String start() throws Exception {
        if (server == null) {
            File tls = new File("target/stubs-tls");
            server = new StubServer(0, tls);
            server.start();
            System.setProperty("javax.net.ssl.trustStore", new File(tls, "truststore.p12").getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            System.setProperty("REGISTRATION_HOST_OVERRIDE", server.getHost());
            // The factory downloads upgrades into its folder, so it gets a folder of its own.
            File folder = new File("target/extension");
            FileUtils.deleteDirectory(folder);
            folder.mkdirs();
            FileUtils.copyFileToDirectory(extensionJar(), folder);
            ConnectorFactory.initializeFactory(folder.getPath());
        }
        return server.getHost();
    }

    /** The extension jar that was built. */
    static File extensionJar() {
        File[] jars = new File(System.getProperty("extension.folder", "../context-service-sdk-extension/target"))
                .listFiles((dir, name) -> name.startsWith("context-service-sdk-extension") && name.endsWith(".jar"));
        return jars[0];
    }

    /** Follows a redirecting URL once and gives the Location it answers with. */
    static String follow(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        try {
            return connection.getResponseCode() == 302 ? connection.getHeaderField("Location") : null;
        } finally {
            connection.disconnect();
        }
    }

    /** Registers at the registration stand-in and gives the connection data it hands back. */
    static String register() throws Exception {
        RegisteringApplication app = ConnectorFactory.getConnector(RegisteringApplication.class);
        String location = follow(app.createRegistrationRequest("https://app.example/callback", "custom"));
        return location.substring(location.indexOf("connectionData=") + "connectionData=".length());
    }

    /** The stand-ins, for reading what they keep. */
    static StubServer server() {
        return server;
    }

    /** A member of the production credentials in connection data, such as orgId. */
    static String credential(String connectionData, String member) throws Exception {
        String json = new String(Base64.getDecoder().decode(URLDecoder.decode(connectionData, "UTF-8")), StandardCharsets.UTF_8);
        return json.replaceAll("^.*?\"" + member + "\":\"([^\"]*)\".*$", "$1");
    }

    /** A management connector initialized with fresh connection data. */
    static ManagementConnector registeredManagementConnector(String connectionData) {
        ManagementConnector connector = ConnectorFactory.getConnector(ManagementConnector.class);
        connector.init(connectionData, () -> "host-1");
        return connector;
    }
}
