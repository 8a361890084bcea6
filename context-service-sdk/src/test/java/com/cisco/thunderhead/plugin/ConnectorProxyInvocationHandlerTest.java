/*
 * Tests ConnectorProxyInvocationHandler behind a Connector proxy, which forwards calls to the
 * implementation the handler currently holds. The fake connectors are themselves dynamic proxies
 * that log each call into the shared calls list. The SoftwareUpdate stub logs each listener set
 * and reset. Together these let the swap test assert the exact order of steps when one
 * implementation replaces another. Further tests cover calls made before any implementation is
 * set, and exceptions thrown by the implementation.
 */
package com.cisco.thunderhead.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.cisco.thunderhead.connector.Connector;
import com.cisco.thunderhead.connector.ConnectorConfiguration;
import com.cisco.thunderhead.connector.info.ConnectorInfo;
import com.cisco.thunderhead.connector.updates.PersistentInfo;
import com.cisco.thunderhead.connector.updates.SoftwareUpdate;
import com.cisco.thunderhead.connector.updates.SoftwareUpdateListener;
import com.cisco.thunderhead.connector.updates.UpdateStatus;
import com.cisco.thunderhead.errors.NotFoundApiException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ConnectorProxyInvocationHandlerTest {
    /**
     * JUnit makes a new instance for each test, so each test starts with an empty log; both
     * helpers append to it.
     */
    private final List<String> calls = new ArrayList<String>();

    /** Records what is done to a connector; it only counts as one through the proxy. */
    private Connector connector(final String name) {
        // The interface array lists only Connector, so invoke receives Connector's methods plus
        // Object's equals, hashCode and toString.
        return (Connector) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Connector.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, java.lang.reflect.Method method, Object[] args) {
                        // toString answers without logging, so printing a connector never changes
                        // the call log.
                        if (method.getName().equals("toString")) {
                            return name;
                        }
                        // An entry such as new.init/3 gives the name, the method and, when there
                        // are arguments, their count; args is null for no-argument calls.
                        calls.add(name + "." + method.getName() + (args == null ? "" : "/" + args.length));
                        // Only the connector named broken throws, from getVersion; the others
                        // report their own name as version and return null from other methods.
                        if (method.getName().equals("getVersion") && name.equals("broken")) {
                            throw new IllegalStateException("broken version");
                        }
                        return method.getName().equals("getVersion") ? name : null;
                    }
                });
    }

    /**
     * cachedParams is what getCachedInitParameters returns for any connector.
     */
    private SoftwareUpdate update(final Object[] cachedParams) {
        return new SoftwareUpdate() {
            public void setUpdateListener(Connector c, String sdkVersion, SoftwareUpdateListener l) {
                // c.getVersion is itself logged by the fake connector, so each listener entry is
                // preceded by a getVersion entry.
                calls.add("listener->" + c.getVersion());
            }

            public void resetUpdateListener(Connector c) {
                calls.add("reset->" + c.getVersion());
            }

            public Object[] getCachedInitParameters(Connector c) {
                return cachedParams;
            }

            public PersistentInfo getConnectorState(Connector c) {
                return null;
            }

            public void setConnectorState(Connector c, PersistentInfo info) {
            }

            public void setUpgradeStatus(Connector c, UpdateStatus status) {
            }
        };
    }

    @Test
    public void callsBeforeAnyImplementationAreNotFound() {
        // With no implementation set, calls are expected to fail with NotFoundApiException and
        // this fixed message.
        Connector proxy = proxy(new ConnectorProxyInvocationHandler<Connector>());
        try {
            proxy.getVersion();
            fail();
        } catch (NotFoundApiException e) {
            assertEquals("Connector Extension Not Found", e.getError().getErrorMessage());
        }
    }

    @Test
    public void swapInitializesTheNewConnectorBeforeDestroyingTheOld() {
        ConnectorProxyInvocationHandler<Connector> handler = new ConnectorProxyInvocationHandler<Connector>(
                (pkg, listener) -> UpdateStatus.SUCCESS);
        Connector proxy = proxy(handler);
        // A lambda implements ConnectorInfo, returning host.
        ConnectorInfo info = () -> "host";
        ConnectorConfiguration config = new ConnectorConfiguration();
        // The first stub caches three values, and these become the three init arguments of the
        // next connector.
        handler.setImplClass(connector("old"), update(new Object[] {"data", info, config}));
        assertEquals("old", proxy.getVersion());
        // Cleared so that the assertion below sees only the swap's own steps.
        calls.clear();
        handler.setImplClass(connector("new"), update(null));
        // The expected order is listener on new, new.init with 3 arguments, then reset on old and
        // old.destroy. The new connector is fully initialized before the old one is torn down, and
        // the 3 arguments can only come from the first stub, since the second returns null.
        assertArrayEquals(new Object[] {"new.getVersion", "listener->new", "new.init/3", "old.getVersion", "reset->old",
                "old.destroy"}, calls.toArray());
        // After the swap the proxy forwards to the new connector.
        assertEquals("new", proxy.getVersion());
    }

    @Test
    public void connectorExceptionsReachTheCallerUnwrapped() {
        // Uses the no-argument constructor and the one-argument setImplClass, with no
        // SoftwareUpdate involved.
        ConnectorProxyInvocationHandler<Connector> handler = new ConnectorProxyInvocationHandler<Connector>();
        handler.setImplClass(connector("broken"));
        try {
            proxy(handler).getVersion();
            fail();
        } catch (IllegalStateException e) {
            assertEquals("broken version", e.getMessage());
        }
    }

    /**
     * The proxy uses Connector's class loader and sends every call through the handler under test.
     */
    private static Connector proxy(ConnectorProxyInvocationHandler<Connector> handler) {
        return (Connector) Proxy.newProxyInstance(Connector.class.getClassLoader(), new Class<?>[] {Connector.class}, handler);
    }
}
