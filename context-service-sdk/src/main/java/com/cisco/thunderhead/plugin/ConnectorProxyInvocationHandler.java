/*
 * Forwards every method called on a dynamic proxy to one implementation object, which can be
 * replaced while calls keep arriving. setImplClass does the hot swap in a fixed order: it reads
 * the cached init parameters and state of the outgoing connector through its update handler,
 * registers the listener and passes that state to the incoming connector, re-runs init on it,
 * swaps the volatile reference, destroys the old connector, and only then keeps the new handler.
 * invoke runs each call on whichever object the reference holds, and reports notFound until one
 * has been set.
 */
package com.cisco.thunderhead.plugin;

import com.cisco.thunderhead.connector.Connector;
import com.cisco.thunderhead.connector.ConnectorConfiguration;
import com.cisco.thunderhead.connector.info.ConnectorInfo;
import com.cisco.thunderhead.connector.updates.PersistentInfo;
import com.cisco.thunderhead.connector.updates.SoftwareUpdate;
import com.cisco.thunderhead.connector.updates.SoftwareUpdateListener;
import com.cisco.thunderhead.errors.ApiError;
import com.cisco.thunderhead.errors.ApiExceptionFactory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectorProxyInvocationHandler<T> implements InvocationHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(ConnectorProxyInvocationHandler.class);

    /**
     * Null until the first setImplClass; invoke reads it on whatever thread calls the proxy.
     */
    private volatile T implClass; // volatile to allow changes on it in a different thread
    /**
     * Set only by the one-argument constructor; while it is null, no newly loaded connector is
     * registered with a listener.
     */
    private SoftwareUpdateListener updateListener;
    /**
     * Handler that arrived with the current implementation; it supplies that connector's cached
     * init parameters and state, and detaches its listener during cleanup.
     */
    private SoftwareUpdate updateHandler;

    public ConnectorProxyInvocationHandler() {
        this.implClass = null;
    }

    public ConnectorProxyInvocationHandler(SoftwareUpdateListener updateListener) {
        this.updateListener = updateListener;
        this.implClass = null;
    }

    public void setImplClass(T newImplClass) {
        setImplClass(newImplClass, null);
    }

    public void setImplClass(T newImplClass, SoftwareUpdate newUpdateHandler) {
        LOGGER.info("loading new implClass in ConnectorProxyInvocationHandler = " + newImplClass);

        if (newImplClass == null) {
            // cannot upgrade to a null connector
            throw new IllegalArgumentException("Cannot set implementation class to be null");
        }

        // this section only applies when an old connector with an update handler is loaded
        LOGGER.info("Getting cached init params and connector state");
        Object[] cachedInitParam = null;
        PersistentInfo connectorState = null;
        // Only a Connector that came with a handler gives anything; on the first load implClass is
        // null, both values stay null, and auto-init is skipped.
        if (this.implClass instanceof Connector && this.updateHandler != null) {
            cachedInitParam = this.updateHandler.getCachedInitParameters((Connector)this.implClass);
            connectorState = this.updateHandler.getConnectorState((Connector)this.implClass);
        }

        // we need to register again as a listener
        LOGGER.info("Getting attaching update listener and setting connector state");
        // The state passed on can be null when the outgoing connector had no handler.
        if (newImplClass instanceof Connector && this.updateListener != null && newUpdateHandler != null) {
            newUpdateHandler.setUpdateListener((Connector)newImplClass, ConnectorFactory.getSdkVersion(), this.updateListener);
            newUpdateHandler.setConnectorState((Connector)newImplClass, connectorState);
        }

        // Runs before the swap, so if init or the length check throws, implClass and updateHandler
        // still hold the old implementation and calls keep reaching it.
        autoInitializeIfNecessary(newImplClass, cachedInitParam);

        T oldImplClass = this.implClass;
        LOGGER.info("Swapping versions");
        // Calls that read the field after this write reach the new object.
        this.implClass = newImplClass;
        LOGGER.info("Versions are swapped");

        // cleanup the old implClass
        cleanupOldImplInstance(oldImplClass);

        // set the new updateHandler for future cycles
        this.updateHandler = newUpdateHandler;

    }

    /**
     * Runs the called method reflectively on the current implementation with the same arguments
     * and hands its return value back unchanged.
     */
    public Object invoke(Object proxy, Method method, Object [] args) throws Throwable {
        Object result = null;

        if(implClass == null)
        {
            throw ApiExceptionFactory.generateApiException(new ApiError("notFound",
                    "Connector Extension Not Found", "Connector Extension Not Found"));
        }

        try {
            result = method.invoke(implClass, args);
            return result;
        } catch (Throwable t) {
            // Unwind the already wrapped exception; one that wraps nothing is thrown as it is.
            throw t.getCause() != null ? t.getCause() : t;
        }
    }

    /**
     * Replays the old connector's init on the new one: element 0 is the connection data string,
     * element 1 the ConnectorInfo and element 2 an optional ConnectorConfiguration, so a
     * two-element array calls init(data, info, null).
     */
    private void autoInitializeIfNecessary(T implClass, Object[] cachedInitParam) {
        if (ArrayUtils.isEmpty(cachedInitParam)) {
            // no connector was loaded when this method was called
            LOGGER.info("Ignoring initializing new connector because cached parameters are empty");
            return;
        }

        // Only lengths 2 and 3 pass; a length of 1 or 4 throws, which aborts setImplClass before
        // the swap.
        if (cachedInitParam.length < 2 || cachedInitParam.length > 3) {
            LOGGER.error("Invalid cached init parameters length " + cachedInitParam.length);
            throw new IllegalArgumentException("Invalid cached init parameters length " + cachedInitParam.length);
        }

        // A new object that is not a Connector is left uninitialised, even with valid parameters.
        if (implClass instanceof Connector) {
            LOGGER.info("auto initialize the new Connector");
            Connector connector = (Connector) implClass;
            String cachedConnectionData = (String) cachedInitParam[0];
            ConnectorInfo cachedConnectorInfo = (ConnectorInfo)cachedInitParam[1];
            ConnectorConfiguration cachedConfig = null;
            if (cachedInitParam.length > 2 && cachedInitParam[2] != null) {
                cachedConfig = (ConnectorConfiguration)cachedInitParam[2];
            }
            connector.init(cachedConnectionData, cachedConnectorInfo, cachedConfig);
            LOGGER.info("new Connector auto initialized");
        }
    }

    private void cleanupOldImplInstance(T oldImplClass) {
        if (oldImplClass instanceof Connector) {
            connectorReset(oldImplClass);
        }
    }

    /**
     * Failures are only logged, so setImplClass still finishes and stores the new handler; an
     * exception from resetUpdateListener also skips destroy.
     */
    private void connectorReset(T oldImplClass) {
        try {
            if (this.updateHandler != null) {
                this.updateHandler.resetUpdateListener((Connector) oldImplClass); // detach handler
            }
            ((Connector)oldImplClass).destroy();
        } catch (Exception e) {
            LOGGER.error("Exception while cleaning up old connector impl " + oldImplClass, e);
        }
    }
}
