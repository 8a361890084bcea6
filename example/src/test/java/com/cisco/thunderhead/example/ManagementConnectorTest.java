/*
 * Drives a ManagementConnector from ConnectorFactory against the StubServer that StandIns.start
 * brings up, and checks what init, getStatus, getManagementURL, deregister and the credentials
 * listener report. State and credential listeners are added before the call whose effect they must
 * see. They write to thread-safe collections. Tests that expect a later change poll a
 * BlockingQueue for up to 70 seconds instead of checking at once.
 */
package com.cisco.thunderhead.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.cisco.thunderhead.connector.ConnectorConfiguration;
import com.cisco.thunderhead.connector.ManagementConnector;
import com.cisco.thunderhead.connector.states.ConnectorState;
import com.cisco.thunderhead.plugin.ConnectorFactory;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

public class ManagementConnectorTest {
    /**
     * Host returned by StandIns.start; the management URL and the URLs in status and
     * deregistration are compared against it.
     */
    private static String host;

    @BeforeClass
    public static void startStandIns() throws Exception {
        host = StandIns.start();
    }

    @Test
    public void initRegistersAndTellsStateListeners() throws Exception {
        ManagementConnector connector = ConnectorFactory.getConnector(ManagementConnector.class);
        List<ConnectorState> states = new CopyOnWriteArrayList<ConnectorState>();
        // Added before init so that the change made by init itself is recorded.
        connector.addStateListener((oldState, newState) -> states.add(newState));
        connector.init(StandIns.register(), () -> "host-1", new ConnectorConfiguration().addProperty("LAB_MODE", true));
        // Init must cause exactly one state change; List.toString renders it as [REGISTERED].
        assertEquals("[REGISTERED]", states.toString());
        assertTrue(connector.getStatus(), connector.getStatus().contains("\"overallStatus\":\"ONLINE\""));
        assertEquals(host, connector.getManagementURL());
        connector.destroy();
        // Destroy appends exactly one more change, STOPPED.
        assertEquals("[REGISTERED, STOPPED]", states.toString());
    }

    @Test
    public void badConnectionDataIsRefused() {
        ManagementConnector connector = ConnectorFactory.getConnector(ManagementConnector.class);
        // Empty connection data is refused as not registered.
        RegistrationTest.assertRefused(() -> connector.init("", () -> "host-1"), "connector.notRegistered");
        // Connection data that decodes to JSON holding only a discoveryUrl is refused as
        // invalidInput, so it is decoded before being checked.
        String noCluster = Base64.getEncoder().encodeToString("{\"discoveryUrl\":\"x\"}".getBytes(StandardCharsets.UTF_8));
        RegistrationTest.assertRefused(() -> connector.init(noCluster, () -> "host-1"), "invalidInput");
        // After both failed inits the connector is still unregistered, so asking for its
        // management URL is refused too.
        RegistrationTest.assertRefused(connector::getManagementURL, "connector.notRegistered");
    }

    @Test
    public void statusReportsEachServersPing() throws Exception {
        ManagementConnector connector = StandIns.registeredManagementConnector(StandIns.register());
        String status = connector.getStatus();
        // Status must list the server named fms with the StubServer host as its url, and a ping
        // whose status is the string "200".
        assertTrue(status, status.contains("\"name\":\"fms\",\"url\":\"" + host + "\""));
        assertTrue(status, status.contains("\"ping\":{\"status\":\"200\""));
        connector.destroy();
        // Once destroyed, the connector reports OFFLINE.
        assertTrue(connector.getStatus(), connector.getStatus().contains("\"overallStatus\":\"OFFLINE\""));
    }

    @Test
    public void deregisteredConnectorGoesUnregisteredOnNextHeartbeat() throws Exception {
        ManagementConnector connector = StandIns.registeredManagementConnector(StandIns.register());
        BlockingQueue<ConnectorState> states = new LinkedBlockingQueue<ConnectorState>();
        connector.addStateListener((oldState, newState) -> states.add(newState));
        // The listener is added after init, so it sees only changes caused by deregistration.
        String url = connector.deregister("https://app.example/done");
        assertTrue(url, url.startsWith("https://" + host + "/v1/unauthorize?callbackUrl=https%3A%2F%2Fapp.example%2Fdone&connectionData="));
        // Following the unauthorize URL once must redirect to the callback.
        assertEquals("https://app.example/done", StandIns.follow(url));
        // The connector learns of the deregistration only on a later heartbeat, hence the wait of
        // up to 70 seconds.
        assertEquals(ConnectorState.UNREGISTERED, states.poll(70, TimeUnit.SECONDS));
    }

    @Test
    public void expiringPasswordIsChangedAndNewConnectionDataStillLogsIn() throws Exception {
        ManagementConnector connector = ConnectorFactory.getConnector(ManagementConnector.class);
        BlockingQueue<String> changed = new LinkedBlockingQueue<String>();
        // The listener receives the new connection data as a String.
        connector.addCredentialsChangedListener(changed::add);
        String connectionData = StandIns.register();
        // With PASSWORD_RESET_THRESHOLD at 100, the test expects the connector to change its
        // password and pass new connection data to the listener within 70 seconds.
        connector.init(connectionData, () -> "host-1", new ConnectorConfiguration().addProperty("PASSWORD_RESET_THRESHOLD", 100));
        String newConnectionData = changed.poll(70, TimeUnit.SECONDS);
        connector.destroy();
        // Compares the password member of the old and the new connection data after decoding.
        assertNotEquals(StandIns.credential(connectionData, "password"), StandIns.credential(newConnectionData, "password"));
        // A fresh connector built from the new data must come ONLINE, which proves the changed
        // password still logs in.
        ManagementConnector again = StandIns.registeredManagementConnector(newConnectionData);
        assertTrue(again.getStatus(), again.getStatus().contains("\"overallStatus\":\"ONLINE\""));
        again.destroy();
    }
}
