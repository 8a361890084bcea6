/*
 * Covers ConnectorFactory's static checks on extension jars: reading the extension version from a
 * named manifest section, and refusing jars or folders without one. It also checks that a reload
 * fails at once when the factory was never initialized. Each jar is written into a fresh temporary
 * folder and holds nothing but a manifest.
 */
package com.cisco.thunderhead.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.cisco.thunderhead.errors.InvalidInputApiException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Test;

public class ConnectorFactoryTest {

    /**
     * With a null version the section is left out entirely, which gives a plain, non-extension
     * jar.
     */
    private static void jar(File file, String extensionVersion) throws IOException {
        Manifest manifest = new Manifest();
        // Manifest writes its main attributes only when Manifest-Version is among them.
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        if (extensionVersion != null) {
            Attributes section = new Attributes();
            section.putValue(ConnectorFactory.MANIFEST_SDK_VERSION_FIELD, extensionVersion);
            // The version goes in a named per-entry section, not in the main attributes.
            manifest.getEntries().put(ConnectorFactory.MANIFEST_SECTION, section);
        }
        // Closing at once leaves a jar with no entries besides the manifest.
        new JarOutputStream(new FileOutputStream(file), manifest).close();
    }

    @Test
    public void extensionVersionAndVerificationComeFromTheManifestSection() throws Exception {
        File folder = Files.createTempDirectory("ext").toFile();
        jar(new File(folder, "ext.jar"), "2.0.10-3");
        jar(new File(folder, "plain.jar"), null);
        // The version comes back verbatim, while a jar without the section gives null.
        assertEquals("2.0.10-3", ConnectorFactory.getVersionFromJarManifest(folder.getPath(), "ext.jar"));
        assertNull(ConnectorFactory.getVersionFromJarManifest(folder.getPath(), "plain.jar"));
        // verifyJar returns normally for the extension jar and throws an IOException naming the
        // file for the plain one.
        ConnectorFactory.verifyJar(folder.getPath(), "ext.jar");
        try {
            ConnectorFactory.verifyJar(folder.getPath(), "plain.jar");
            fail();
        } catch (IOException expected) {
            assertEquals("plain.jar is not a connector extension jar", expected.getMessage());
        }
    }

    @Test
    public void folderWithoutExtensionJarIsRefused() throws Exception {
        File folder = Files.createTempDirectory("ext").toFile();
        jar(new File(folder, "plain.jar"), null);
        try {
            // The folder's only jar lacks the section, so initialization is refused with the
            // folder path in the message.
            ConnectorFactory.initializeFactory(folder.getPath());
            fail();
        } catch (InvalidInputApiException expected) {
            assertEquals("No connector extension jar found in " + folder.getPath(), expected.getError().getErrorMessage());
        }
        // After the refused initialization, the bootstrap upgrade check reports false.
        assertEquals(false, ConnectorFactory.shouldPerformBootstrapUpgradeCheck());
    }

    @Test
    public void reloadBeforeInitializationFailsAtOnce() {
        final Exception[] failure = new Exception[1];
        // The failure reaches the listener's reloadFailed instead of being thrown; the one-slot
        // array gives the anonymous class a place to store it.
        ConnectorFactory.reloadExistingConfiguration(new com.cisco.thunderhead.connector.updates.ReloadListener() {
            public void reloadCompleted(String sdkVersion) {
            }

            public void reloadFailed(String sdkVersion, Exception e) {
                failure[0] = e;
            }
        });
        // failure[0] is read right after the call, so reloadFailed must already have run by the
        // time reloadExistingConfiguration returns.
        assertEquals("The connector factory is not initialized", failure[0].getMessage());
    }
}
