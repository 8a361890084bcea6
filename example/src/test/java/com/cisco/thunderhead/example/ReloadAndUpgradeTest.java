/*
 * Exercises config reloads and package upgrades of connectors made by ConnectorFactory. StubServer
 * offers upgrade packages through system properties. offer writes a copy of the built extension
 * jar with a rewritten manifest and points stubs.upgrade.version and stubs.upgrade.jar at it.
 * After each test only the jar property is cleared, so an offer does not carry into the next test.
 * Upgrades and feature changes show up on heartbeats or polling, so the tests wait with await
 * instead of asserting at once.
 */
package com.cisco.thunderhead.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.cisco.thunderhead.client.ContextServiceClient;
import com.cisco.thunderhead.connector.Connector;
import com.cisco.thunderhead.connector.ConnectorConfiguration;
import com.cisco.thunderhead.connector.ManagementConnector;
import com.cisco.thunderhead.connector.states.ConnectorState;
import com.cisco.thunderhead.connector.updates.ReloadListener;
import com.cisco.thunderhead.plugin.ConnectorFactory;
import com.cisco.thunderhead.property.Property;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class ReloadAndUpgradeTest {
    /**
     * Manifest section whose sdk-extension-version attribute carries the package version; offer
     * drops it and adds it back only when extension is true.
     */
    private static final String SECTION = "Context-Service-SDK-Extension";

    @BeforeClass
    public static void startStandIns() throws Exception {
        StandIns.start();
        // Set once, before any test creates a connector.
        System.setProperty("stubs.upgrade.static", ConnectorFactory.getSdkVersion());
    }

    @After
    public void stopOffering() {
        System.clearProperty("stubs.upgrade.jar");
    }

    /**
     * Each call builds a new configuration, so a test that adds to it, as the polling test does,
     * changes only its own.
     */
    private static ConnectorConfiguration config() {
        return new ConnectorConfiguration().addProperty("MINIMUM_UPGRADE_INTERVAL", 1).addProperty("SHUTDOWN_DELAY", 0);
    }

    /**
     * Registers fresh connection data on every call, so each connector belongs to its own newly
     * registered org data.
     */
    private static ManagementConnector connector() throws Exception {
        ManagementConnector connector = ConnectorFactory.getConnector(ManagementConnector.class);
        connector.init(StandIns.register(), () -> "host-1", config());
        return connector;
    }

    /** A copy of the built extension jar that names itself the given version, or no version. */
    private static void offer(String version, boolean extension) throws Exception {
        // For version 2.0.7-1 this is target/packages/context-service-sdk-extension-2.0.7-1.jar;
        // mkdirs creates target/packages when it is absent.
        File jar = new File("target/packages/context-service-sdk-extension-" + version + ".jar");
        jar.getParentFile().mkdirs();
        try (JarFile source = new JarFile(StandIns.extensionJar())) {
            // Works on a copy of the manifest so the built jar is never changed. Any existing
            // section is removed, so the copy never keeps the built version.
            Manifest manifest = new Manifest(source.getManifest());
            manifest.getEntries().remove(SECTION);
            if (extension) {
                manifest.getEntries().put(SECTION, new Attributes());
                manifest.getAttributes(SECTION).putValue("sdk-extension-version", version);
            }
            // The constructor writes the manifest as the jar's first entry. That is why the loop
            // skips MANIFEST_NAME: writing it a second time would be a duplicate entry.
            try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest)) {
                for (Enumeration<JarEntry> entries = source.entries(); entries.hasMoreElements(); ) {
                    JarEntry entry = entries.nextElement();
                    if (!entry.getName().equals(JarFile.MANIFEST_NAME)) {
                        // A fresh entry with only the name lets the stream work out size and
                        // compression for the copied bytes itself.
                        out.putNextEntry(new JarEntry(entry.getName()));
                        IOUtils.copy(source.getInputStream(entry), out);
                    }
                }
            }
        }
        // The version is set before the jar path.
        System.setProperty("stubs.upgrade.version", version);
        System.setProperty("stubs.upgrade.jar", jar.getAbsolutePath());
    }

    /**
     * Re-checks the condition every 500 ms until it holds or 80 seconds pass. The final assert
     * then fails the test if it still does not hold; a condition that turns true just after the
     * deadline still passes.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 80000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(500);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Queues one item per reload: the string "completed" on success, or the exception on failure.
     * The sdkVersion argument is ignored.
     */
    private static class Outcome implements ReloadListener {
        final BlockingQueue<Object> results = new LinkedBlockingQueue<>();

        public void reloadCompleted(String sdkVersion) {
            results.add("completed");
        }

        public void reloadFailed(String sdkVersion, Exception e) {
            results.add(e);
        }
    }

    @Test
    public void syncReloadSwapsTheConnectorAndKeepsItsListeners() throws Exception {
        ManagementConnector connector = connector();
        List<ConnectorState> states = new CopyOnWriteArrayList<>();
        // Added after init, so the REGISTERED later recorded comes from the reloaded connector and
        // shows the listener was carried over.
        connector.addStateListener((oldState, newState) -> states.add(newState));
        String other = StandIns.register();
        connector.updateAndReloadConfigSync(other, () -> "host-2", config());
        // The status now names the org of the new connection data.
        assertTrue(connector.getStatus(), connector.getStatus().contains(StandIns.credential(other, "orgId")));
        connector.destroy();
        assertEquals("[REGISTERED, STOPPED]", states.toString());
    }

    @Test
    public void asyncReloadTellsItsListenerRefusesASecondOneAndReportsBadData() throws Exception {
        ManagementConnector connector = connector();
        Outcome first = new Outcome();
        Outcome second = new Outcome();
        String firstData = StandIns.register();
        String secondData = StandIns.register();
        connector.updateAndReloadConfigAsync(firstData, () -> "host-2", config(), first);
        // A second async reload started while the first is pending must be refused with
        // invalidRequest. The plain poll does not wait, so the refusal must be queued before this
        // call returns.
        connector.updateAndReloadConfigAsync(secondData, () -> "host-3", config(), second);
        assertTrue(String.valueOf(second.results.peek()), second.results.poll().toString().contains("invalidRequest"));
        // The first reload must still complete, within 60 seconds.
        assertEquals("completed", first.results.poll(60, TimeUnit.SECONDS));
        Outcome bad = new Outcome();
        connector.updateAndReloadConfigAsync("not connection data", () -> "host-4", config(), bad);
        // Unparseable connection data must be reported to the listener as an exception, and the
        // connector stays ONLINE.
        assertTrue(bad.results.poll(60, TimeUnit.SECONDS) instanceof Exception);
        assertTrue(connector.getStatus(), connector.getStatus().contains("\"overallStatus\":\"ONLINE\""));
        connector.destroy();
    }

    @Test
    public void offeredPackageUpgradesEveryLiveConnectorOnAHeartbeat() throws Exception {
        ManagementConnector first = connector();
        ManagementConnector second = connector();
        int upgrades = ConnectorFactory.getUpgradeCount();
        offer("2.0.7-1", true);
        await(() -> "2.0.7-1".equals(first.getVersion()) && "2.0.7-1".equals(second.getVersion()));
        // Both connectors upgraded but the factory count rose by exactly one; for example, 3
        // before the offer gives 4 after, and status reports "successfulUpgradeCount":4.
        assertEquals(upgrades + 1, ConnectorFactory.getUpgradeCount());
        assertTrue(first.getStatus(), first.getStatus().contains("\"successfulUpgradeCount\":" + (upgrades + 1)));
        first.destroy();
        second.destroy();
    }

    @Test
    public void packageThatFailsVerificationLeavesTheConnectorAndCountsAFailure() throws Exception {
        Connector connector = connector();
        String version = connector.getVersion();
        int failures = ConnectorFactory.getUpgradeFailureCount();
        // A jar without the version section must fail verification. The test waits for the failure
        // count to rise and expects the version to stay unchanged.
        offer("2.0.8-1", false);
        await(() -> ConnectorFactory.getUpgradeFailureCount() > failures);
        assertEquals(version, connector.getVersion());
        assertTrue(connector.getStatus(), connector.getStatus().contains("\"overallStatus\":\"ONLINE\""));
        connector.destroy();
    }

    @Test
    public void bootstrapUpgradeHappensBeforeInitRegisters() throws Exception {
        // Offered before init, so the upgraded version must already be in place when init returns.
        offer("2.0.9-1", true);
        ManagementConnector connector = ConnectorFactory.getConnector(ManagementConnector.class);
        connector.init(StandIns.register(), () -> "host-1", config());
        assertEquals("2.0.9-1", connector.getVersion());
        assertTrue(connector.getStatus(), connector.getStatus().contains("\"overallStatus\":\"ONLINE\""));
        connector.destroy();
    }

    @Test
    public void featureChangeFoundByPollingReloadsTheClient() throws Exception {
        ContextServiceClient client = ConnectorFactory.getConnector(ContextServiceClient.class);
        // A polling interval of one second lets the feature change be noticed quickly.
        client.init(StandIns.register(), () -> "host-1", config().addProperty("SDK_POLLING_INTERVAL_SECONDS", 1));
        String before = client.toString();
        client.create(new Property("feature", "newSearch"));
        // A changed toString is taken as the sign that the client was reloaded; the new property
        // must then still be readable.
        await(() -> !before.equals(client.toString()));
        assertNotEquals(before, client.toString());
        assertEquals("newSearch", client.get(Property.class, "feature").getValue());
        client.destroy();
    }
}
