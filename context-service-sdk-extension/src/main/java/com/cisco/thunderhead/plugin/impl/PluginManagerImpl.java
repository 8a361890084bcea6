/*
 * Loads SDK implementation classes from a separate plugin jar through a JarClassLoader and hands
 * out new instances of them. setJarClassLoader must run first. It builds the list of class names
 * the plugin loader shares with the SDK side: the fixed bridge interfaces, plus those listed data
 * classes that the SDK's own loader can see. It then creates the loader. getPlugin maps a
 * requested interface to an implementation class name, loads that class from the loader and
 * instantiates it, and shutdown unloads the loader. One fair lock serialises all three, so the
 * loader is never replaced or unloaded in the middle of a lookup.
 */
package com.cisco.thunderhead.plugin.impl;

import com.cisco.thunderhead.client.ContextServiceClient;
import com.cisco.thunderhead.connector.ManagementConnector;
import com.cisco.thunderhead.connector.RegisteringApplication;
import com.cisco.thunderhead.connector.states.ConnectorState;
import com.cisco.thunderhead.connector.updates.PersistentInfo;
import com.cisco.thunderhead.connector.updates.SoftwareUpdate;
import com.cisco.thunderhead.loader.JarClassLoader;
import com.cisco.thunderhead.plugin.Plugin;
import com.cisco.thunderhead.plugin.PluginManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the PluginManager interface between plugin providers and the thunderhead SDK.
 *
 */
public class PluginManagerImpl<P extends Plugin> implements PluginManager {

	private static final Logger LOGGER = LoggerFactory.getLogger(PluginManagerImpl.class);

	// interfaces that need to be stable and common on bridge between SDK and Plugin Impl jars
	private static final String PLUGIN_MANAGER_BRIDGE = "com.cisco.thunderhead.plugin.PluginManager";
	private static final String MANAGEMENT_CONNECTOR_BRIDGE = "com.cisco.thunderhead.connector.ManagementConnector";
	private static final String REGISTERING_APPLICATION_BRIDGE = "com.cisco.thunderhead.connector.RegisteringApplication";
	private static final String CONTEXT_SERVICE_CLIENT_BRIDGE = "com.cisco.thunderhead.client.ContextServiceClient";
	private static final String SOFTWARE_UPDATE_BRIDGE = "com.cisco.thunderhead.connector.updates.SoftwareUpdate";
	private static final String PERSISTENT_INFO_BRIDGE = "com.cisco.thunderhead.connector.updates.PersistentInfo";
	private static final String CONNECTOR_STATE_BRIDGE = "com.cisco.thunderhead.connector.states.ConnectorState";

	private static final String PLUGIN_MANAGER_IMPL = "com.cisco.thunderhead.plugin.impl.PluginManagerImpl";
	private static final String MANAGEMENT_IMPL = "com.cisco.thunderhead.connector.impl.ManagementConnectorImpl";
	private static final String REGISTERING_APPLICATION_IMPL = "com.cisco.thunderhead.connector.impl.RegisteringApplicationImpl";
	private static final String CONTEXT_SERVICE_CLIENT_IMPL = "com.cisco.thunderhead.client.ContextServiceClientImpl";
	private static final String SOFTWARE_UPDATE_IMPL = "com.cisco.thunderhead.connector.updates.impl.SoftwareUpdateImpl";
	private static final String PERSISTENT_INFO_IMPL = "com.cisco.thunderhead.connector.updates.impl.PersistentInfoImpl";
	private static final String CONNECTOR_STATE_IMPL = "com.cisco.thunderhead.connector.states.ConnectorState";

	/**
	 * These data classes join the bridge list only when the SDK's own class loader holds a .class
	 * resource for them, so names absent from this SDK build are left out.
	 */
	private static final List<String> DUPLICATED_CLASSES;

	static {
		DUPLICATED_CLASSES = Arrays.<String>asList(
			"com.cisco.thunderhead.ContextObject",
			"com.cisco.thunderhead.dictionary.EnumRestriction",
			"com.cisco.thunderhead.dictionary.EnumValue",
			"com.cisco.thunderhead.dictionary.Restriction");

	}

	/**
	 * Set by setJarClassLoader and cleared by shutdown; volatile so every thread reads the latest
	 * reference.
	 */
	private volatile JarClassLoader jarClassLoader;
	/**
	 * Maps each requested interface name to the class name getPlugin loads from the plugin jar; a
	 * name missing here makes getPlugin throw ClassNotFoundException.
	 */
	private static final Map<String, String> supportedClassList;

	static {
		supportedClassList = new HashMap<>();
		supportedClassList.put(PluginManager.class.getName(), PLUGIN_MANAGER_IMPL);
		supportedClassList.put(ManagementConnector.class.getName(), MANAGEMENT_IMPL);
		supportedClassList.put(RegisteringApplication.class.getName(), REGISTERING_APPLICATION_IMPL);
		supportedClassList.put(ContextServiceClient.class.getName(), CONTEXT_SERVICE_CLIENT_IMPL);
		supportedClassList.put(SoftwareUpdate.class.getName(), SOFTWARE_UPDATE_IMPL);
		supportedClassList.put(PersistentInfo.class.getName(), PERSISTENT_INFO_IMPL);
		supportedClassList.put(ConnectorState.class.getName(), CONNECTOR_STATE_IMPL);
	}

	/**
	 * Fair, so threads waiting in setJarClassLoader, getPlugin or shutdown take the lock in
	 * arrival order.
	 */
	private ReentrantLock lock = new ReentrantLock(true);

	@Override
	public void setJarClassLoader(File jar, ClassLoader parentClassLoader, Path tmpDir) throws IOException {
		try {
			// Taken inside the try so the finally always runs; safeUnlock releases only what this
			// thread actually holds.
			lock.lock();

			List <String> bridgeInterfaceList = new LinkedList<String>();
			bridgeInterfaceList.add(PLUGIN_MANAGER_BRIDGE);
			bridgeInterfaceList.add(MANAGEMENT_CONNECTOR_BRIDGE);
			bridgeInterfaceList.add(REGISTERING_APPLICATION_BRIDGE);
			bridgeInterfaceList.add(CONTEXT_SERVICE_CLIENT_BRIDGE);
			bridgeInterfaceList.add(SOFTWARE_UPDATE_BRIDGE);
			bridgeInterfaceList.add(PERSISTENT_INFO_BRIDGE);
			bridgeInterfaceList.add(CONNECTOR_STATE_BRIDGE);

			for (String className : DUPLICATED_CLASSES) {
				if (doesClassExist(className, PluginManager.class.getClassLoader())) {
					bridgeInterfaceList.add(className);
				}
			}

			jarClassLoader = JarClassLoader.createWithParent(jar, parentClassLoader,
				bridgeInterfaceList, tmpDir);

		} finally {
			safeUnlock();
		}
	}

	/**
	 * Unlocks only when this thread holds the lock, so a finally block reached after lock or
	 * lockInterruptibly failed does not throw IllegalMonitorStateException.
	 */
	private void safeUnlock() {
		if (lock.isHeldByCurrentThread()) {
			lock.unlock();
		}
	}

	/**
	 * Looks up the implementation name for clazz, loads it from the plugin loader, builds it with
	 * its no-argument constructor and casts it to P unchecked. Reflection failures are rethrown as
	 * ClassNotFoundException with the cause attached. If the thread is interrupted while waiting
	 * for the lock, the interrupt flag is restored and null is returned.
	 */
	@Override
	public P getPlugin(Class<?> clazz) throws ClassNotFoundException {
		P result = null;
		try {
			lock.lockInterruptibly();

			String theClassNameToLoad = supportedClassList.get(clazz.getName());
			if (theClassNameToLoad == null) {
				throw new ClassNotFoundException("Unable to find class: " + clazz);
			}

			Class<?> cl = jarClassLoader.loadClass(theClassNameToLoad);

			result = (P) cl.newInstance();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (IllegalArgumentException e) {
			throw new ClassNotFoundException("Class not found due to IllegalArgumentException", e);
		} catch (IllegalAccessException e) {
			throw new ClassNotFoundException("Class not found due to IllegalAccessException", e);
		} catch (InstantiationException e) {
			throw new ClassNotFoundException("Class not found due to InstantiationException", e);
		} finally {
			safeUnlock();
		}

		return result;
	}

	@Override
	public void shutdown() throws IOException {
		try {
			// Waits for a getPlugin or setJarClassLoader in progress, so the loader is not unloaded
			// under it.
			lock.lock();

			LOGGER.info("PluginManagerImpl.shutdown called");
			// Needs a loader from an earlier setJarClassLoader; the reference is cleared
			// afterwards, so getPlugin needs a new setJarClassLoader call.
			jarClassLoader.unload();
			jarClassLoader = null;
		} finally {
			safeUnlock();
		}
	}

	/**
	 * Checks for the class as a resource rather than loading it, so it is not initialised; e.g.
	 * "com.cisco.thunderhead.dictionary.EnumValue" becomes
	 * "com/cisco/thunderhead/dictionary/EnumValue.class".
	 */
	private boolean doesClassExist(String className, ClassLoader classLoader) {
		String resourceName = className.replace(".", "/") + ".class";

		return classLoader.getResource(resourceName) != null;
	}

}
