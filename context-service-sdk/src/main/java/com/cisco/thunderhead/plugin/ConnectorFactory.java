package com.cisco.thunderhead.plugin;

import com.cisco.thunderhead.connector.Connector;
import com.cisco.thunderhead.connector.updates.ConnectorReloadRequest;
import com.cisco.thunderhead.connector.updates.ReloadListener;
import com.cisco.thunderhead.connector.updates.SoftwareUpdate;
import com.cisco.thunderhead.connector.updates.UpdateStatus;
import com.cisco.thunderhead.errors.ApiError;
import com.cisco.thunderhead.errors.ApiExceptionFactory;
import com.cisco.thunderhead.loader.JarClassLoader;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The start of the SDK. It loads the connector extension jar from a folder, hands out proxies over
 * its connectors, and swaps every live proxy to a new extension when one is downloaded or when a
 * connector asks for a reload.
 */
public class ConnectorFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger(ConnectorFactory.class);
    static final String MANIFEST_SECTION = "Context-Service-SDK-Extension";
    static final String MANIFEST_SDK_VERSION_FIELD = "sdk-extension-version";
    private static final String PLUGIN_MANAGER_IMPL = "com.cisco.thunderhead.plugin.impl.PluginManagerImpl";
    private static final String UNKNOWN_VERSION = "unknown";

    private static String extensionFolder;
    private static Path tmpDir;
    private static File currentJar;
    private static volatile PluginManager pluginManager;
    private static volatile SoftwarePackageUpdateListener updateListener;
    private static ExecutorService reloadExecutor;
    private static volatile boolean reloading = false;
    private static final List<LiveConnector<?>> connectors = new CopyOnWriteArrayList<LiveConnector<?>>();
    private static final AtomicInteger upgradeCount = new AtomicInteger();
    private static final AtomicInteger upgradeFailureCount = new AtomicInteger();

    private ConnectorFactory() {
    }

    /**
     * Loads the newest connector extension jar of the folder; downloaded upgrades go to the same
     * folder.
     */
    public static synchronized void initializeFactory(String extensionFolder) {
        File jar = findExtensionJar(extensionFolder);
        try {
            tmpDir = Files.createTempDirectory("context-service-sdk");
            pluginManager = createPluginManager(jar);
        } catch (Exception e) {
            throw ApiExceptionFactory.generateApiException(e);
        }
        currentJar = jar;
        ConnectorFactory.extensionFolder = extensionFolder;
        updateListener = new SoftwarePackageUpdateListener();
        updateListener.setPathToDownload(extensionFolder);
        reloadExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "connector-factory-reload");
                thread.setDaemon(true);
                return thread;
            }
        });
        LOGGER.info("Connector factory loaded " + jar);
    }

    /**
     * A proxy over a new connector of the extension. It keeps working across reloads; before
     * initializeFactory every call answers "Connector Extension Not Found".
     */
    public static synchronized <T> T getConnector(Class<T> connectorClass) {
        LiveConnector<T> connector = new LiveConnector<T>(connectorClass,
                new ConnectorProxyInvocationHandler<T>(updateListener));
        if (pluginManager != null) {
            try {
                connector.load(pluginManager);
            } catch (ClassNotFoundException e) {
                throw ApiExceptionFactory.generateApiException(e);
            }
        }
        connectors.add(connector);
        return connectorClass.cast(Proxy.newProxyInstance(connectorClass.getClassLoader(),
                new Class<?>[] {connectorClass}, connector.handler));
    }

    /**
     * Destroys every live connector and unloads the extension.
     */
    public static synchronized void shutdown() {
        for (LiveConnector<?> connector : connectors) {
            if (connector.impl instanceof Connector) {
                try {
                    ((Connector) connector.impl).destroy();
                } catch (Exception e) {
                    LOGGER.error("Exception destroying connector " + connector.impl, e);
                }
            }
        }
        connectors.clear();
        if (reloadExecutor != null) {
            reloadExecutor.shutdownNow();
            reloadExecutor = null;
        }
        shutdownQuietly(pluginManager);
        pluginManager = null;
        updateListener = null;
    }

    /**
     * The version of this API jar; never null.
     */
    public static String getSdkVersion() {
        Package sdkPackage = ConnectorFactory.class.getPackage();
        String version = sdkPackage == null ? null : sdkPackage.getImplementationVersion();
        return version == null ? UNKNOWN_VERSION : version;
    }

    /**
     * The extension version a jar's manifest names, or null when it names none.
     */
    public static String getVersionFromJarManifest(String path, String fileName) throws IOException {
        JarFile jarFile = new JarFile(new File(path, fileName));
        try {
            return getExtensionVersion(jarFile.getManifest());
        } finally {
            jarFile.close();
        }
    }

    /**
     * Throws when the jar is not a whole extension jar: a signed entry that does not match its
     * signature, an entry that cannot be read, or no extension version in the manifest.
     */
    public static void verifyJar(String path, String fileName) throws IOException {
        JarFile jarFile = new JarFile(new File(path, fileName), true);
        try {
            Enumeration<JarEntry> entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                InputStream in = jarFile.getInputStream(entries.nextElement());
                try {
                    // Reading to the end is what checks an entry against its signature.
                    IOUtils.toByteArray(in);
                } finally {
                    in.close();
                }
            }
            if (getExtensionVersion(jarFile.getManifest()) == null) {
                throw new IOException(fileName + " is not a connector extension jar");
            }
        } finally {
            jarFile.close();
        }
    }

    /**
     * Loads the downloaded jar of the extension folder and swaps every live connector to it.
     */
    public static void reloadConfigurations(String fileName, ReloadListener reloadListener) {
        submitReload(new ConnectorReloadRequest(fileName, reloadListener));
    }

    /**
     * Swaps every live connector for a new one of the current jar, built from the parameters its
     * old connector gives.
     */
    public static void reloadExistingConfiguration(ReloadListener reloadListener) {
        submitReload(new ConnectorReloadRequest(null, reloadListener));
    }

    /**
     * A connector's first heartbeat may upgrade the extension, but not from inside a reload.
     */
    public static boolean shouldPerformBootstrapUpgradeCheck() {
        return updateListener != null && !reloading;
    }

    public static int getUpgradeCount() {
        return upgradeCount.get();
    }

    public static int getUpgradeFailureCount() {
        return upgradeFailureCount.get();
    }

    static void countUpgradeFailure() {
        upgradeFailureCount.incrementAndGet();
    }

    /**
     * Reloads run on the factory's own thread: the request comes from a connector's executor,
     * which the swap destroys.
     */
    private static synchronized void submitReload(final ConnectorReloadRequest request) {
        if (reloadExecutor == null) {
            failed(request, new IllegalStateException("The connector factory is not initialized"));
            return;
        }
        reloadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                reload(request);
            }
        });
    }

    private static synchronized void reload(ConnectorReloadRequest request) {
        reloading = true;
        File jar = request.getJarFilename() == null ? currentJar
                : new File(extensionFolder, request.getJarFilename());
        PluginManager newManager = null;
        int swapped = 0;
        try {
            newManager = createPluginManager(jar);
            for (LiveConnector<?> connector : connectors) {
                connector.load(newManager);
                swapped++;
            }
            shutdownQuietly(pluginManager);
            pluginManager = newManager;
            currentJar = jar;
            if (request.getJarFilename() != null) {
                upgradeCount.incrementAndGet();
            }
            LOGGER.info("Reloaded connectors from " + jar);
            if (request.getReloadListener() != null) {
                request.getReloadListener().reloadCompleted(
                        getVersionFromJarManifest(jar.getParent(), jar.getName()));
            }
        } catch (Exception e) {
            LOGGER.error("Reload from " + jar + " failed after " + swapped + " connectors", e);
            if (swapped == 0) {
                shutdownQuietly(newManager);
            }
            failed(request, e);
        } finally {
            reloading = false;
        }
    }

    private static void failed(ConnectorReloadRequest request, Exception e) {
        if (request.getJarFilename() != null) {
            countUpgradeFailure();
        }
        if (request.getReloadListener() != null) {
            request.getReloadListener().reloadFailed(getSdkVersion(), e);
        }
    }

    /**
     * A first loader reads the plugin manager from the jar, and the manager's own loader has it
     * as parent, so unloading the manager unloads both.
     */
    private static PluginManager createPluginManager(File jar) throws Exception {
        JarClassLoader loader = JarClassLoader.createWithParent(jar, ConnectorFactory.class.getClassLoader(),
                Collections.singletonList(PluginManager.class.getName()), tmpDir);
        PluginManager manager = (PluginManager) loader.loadClass(PLUGIN_MANAGER_IMPL).newInstance();
        manager.setJarClassLoader(jar, loader, tmpDir);
        return manager;
    }

    private static void shutdownQuietly(PluginManager manager) {
        if (manager != null) {
            try {
                manager.shutdown();
            } catch (Exception e) {
                LOGGER.warn("Exception shutting down plugin manager", e);
            }
        }
    }

    private static String getExtensionVersion(Manifest manifest) {
        Attributes attributes = manifest == null ? null : manifest.getAttributes(MANIFEST_SECTION);
        return attributes == null ? null : attributes.getValue(MANIFEST_SDK_VERSION_FIELD);
    }

    /**
     * The extension jar of the folder with the highest M.m.p-b version.
     */
    private static File findExtensionJar(String folder) {
        File[] jars = folder == null ? null : new File(folder).listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isFile() && file.getName().endsWith(".jar");
            }
        });
        File newest = null;
        String newestVersion = null;
        for (File jar : jars == null ? new File[0] : jars) {
            try {
                String version = getVersionFromJarManifest(folder, jar.getName());
                if (version != null && (newest == null || compareVersions(version, newestVersion) > 0)) {
                    newest = jar;
                    newestVersion = version;
                }
            } catch (IOException e) {
                LOGGER.warn("Skipping unreadable jar " + jar, e);
            }
        }
        if (newest == null) {
            throw ApiExceptionFactory.generateApiException(new ApiError("invalidInput", String.valueOf(folder),
                    "No connector extension jar found in " + folder));
        }
        return newest;
    }

    private static int compareVersions(String first, String second) {
        String[] a = first.split("[.-]");
        String[] b = second.split("[.-]");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length && a[i].matches("\\d+") ? Long.parseLong(a[i]) : 0;
            long y = i < b.length && b[i].matches("\\d+") ? Long.parseLong(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * One proxy's handler, and the implementation and update handler behind it now.
     */
    private static final class LiveConnector<T> {
        private final Class<T> connectorClass;
        private final ConnectorProxyInvocationHandler<T> handler;
        private volatile Object impl;
        private SoftwareUpdate softwareUpdate;

        LiveConnector(Class<T> connectorClass, ConnectorProxyInvocationHandler<T> handler) {
            this.connectorClass = connectorClass;
            this.handler = handler;
        }

        void load(PluginManager manager) throws ClassNotFoundException {
            T newImpl = connectorClass.cast(manager.getPlugin(connectorClass));
            SoftwareUpdate newSoftwareUpdate = (SoftwareUpdate) manager.getPlugin(SoftwareUpdate.class);
            if (impl instanceof Connector && softwareUpdate != null) {
                // The old connector is going away for the new one: it tells its listeners nothing.
                softwareUpdate.setUpgradeStatus((Connector) impl, UpdateStatus.CLEANUP);
            }
            handler.setImplClass(newImpl, newSoftwareUpdate);
            impl = newImpl;
            softwareUpdate = newSoftwareUpdate;
        }
    }
}
