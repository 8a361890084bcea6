/*
 * Abstract base for connectors that manages their lifecycle: `init` checks the connection data,
 * builds a scheduled executor and hands over to the subclass's `startConnector`, and `destroy`
 * reverses this through `stopConnector` and shared cleanup. When a management connector is needed,
 * `init` first makes one synchronous heartbeat and may perform a first software upgrade through
 * the static SDK's `SoftwareUpdateListener`. The upgrade path returns from `init` early and sets
 * the state itself. The connector state sits in an `AtomicReference`, and every change goes
 * through `changeState` under `synchConnecorImplObject`, which notifies the registered
 * `ConnectorStateListener`s. Later upgrade notifications are throttled by a minimum interval and a
 * shared start time. Configuration reload requests go through a `ConnectorReloadListener` and
 * `ConnectorFactory`, and listeners can be carried across instances with `saveState` and
 * `restoreState`.
 */
package com.cisco.thunderhead.connector.impl;

import com.cisco.thunderhead.ConnectionData;
import com.cisco.thunderhead.client.ContextServiceClientConstantsExtension;
import com.cisco.thunderhead.connector.Connector;
import com.cisco.thunderhead.connector.ConnectorConfiguration;
import com.cisco.thunderhead.connector.impl.fusion.Fuse;
import com.cisco.thunderhead.connector.impl.fusion.FuseType;
import com.cisco.thunderhead.connector.impl.fusion.beans.FusionConnector;
import com.cisco.thunderhead.connector.impl.fusion.beans.UpgradePackageInfo;
import com.cisco.thunderhead.connector.impl.fusion.daemon.ConnectorDaemon;
import com.cisco.thunderhead.connector.impl.fusion.daemon.HeartBeatDaemon;
import com.cisco.thunderhead.connector.impl.serviceability.StatusProvider;
import com.cisco.thunderhead.connector.impl.serviceability.beans.ConnectorStatus;
import com.cisco.thunderhead.connector.info.ConnectorInfo;
import com.cisco.thunderhead.connector.states.ConnectorState;
import com.cisco.thunderhead.connector.states.ConnectorStateListener;
import com.cisco.thunderhead.connector.updates.Persistable;
import com.cisco.thunderhead.connector.updates.PersistentInfo;
import com.cisco.thunderhead.connector.updates.ReloadListener;
import com.cisco.thunderhead.connector.updates.SoftwarePackage;
import com.cisco.thunderhead.connector.updates.SoftwareUpdateListener;
import com.cisco.thunderhead.connector.updates.UpdateStatus;
import com.cisco.thunderhead.connector.updates.impl.PersistentInfoImpl;
import com.cisco.thunderhead.errors.ApiError;
import com.cisco.thunderhead.errors.ApiException;
import com.cisco.thunderhead.errors.RestApiExceptionFactory;
import com.cisco.thunderhead.errors.RestApiError;
import com.cisco.thunderhead.errors.RestApiException;
import com.cisco.thunderhead.plugin.ConnectorFactory;
import com.cisco.thunderhead.util.NimbusJoseJwtWorkaround;
import com.cisco.thunderhead.util.ReloadListenerWithWait;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses supply `getConnectorType`, `startConnector` and `stopConnector`. This class drives
 * them from `init` and `destroy` and answers the `Fuse` callbacks `upgradePackage`,
 * `connectorDeregistered` and `getFusionConnector`.
 */
public abstract class ConnectorImpl implements Connector, Fuse, Persistable {
    public static final String NOT_REGISTERED_ERROR_MESSAGE = "connector is not registered";
    public static final String FIRST_UPGRADE_FAILURE_MESSAGE = "First upgrade failed due to exception";
    private static final Logger LOGGER = LoggerFactory.getLogger(ConnectorImpl.class);
    /**
     * `getStatus` uses this short form when no connection data has been set; it takes only version
     * and state.
     */
    private static final String SUMMARY_NOT_CONNECTED = "Version: %s\nState: %s\n";
    /**
     * Needs seven arguments in this order: version, state, org id, credentials name, application
     * type, cluster id and cluster name.
     */
    private static final String SUMMARY =
            "Version: %s\nState: %s\nOrg: %s\nUser: %s\nApp Type: %s\nCluster ID / Name: %s,%s";
    protected static final String OVERALL_STATUS_ONLINE = "ONLINE";
    protected static final String OVERALL_STATUS_OFFLINE = "OFFLINE";
    /**
     * Number of seconds `shutdownExecutorService` waits for worker threads to end after
     * `shutdownNow`.
     */
    private static final int DEFAULT_DESTROY_THREAD_TERMINATION_TIMEOUT = 10;
    /**
     * Created anew by each `init` and set back to null by `shutdownExecutorService`. Daemons
     * scheduled through `startDaemonThread` need it to be non-null.
     */
    protected ScheduledThreadPoolExecutor executorService;
    /**
     * Holds the futures returned by `startDaemonThread` so that `cancelAllFutures` can cancel them
     * during cleanup.
     */
    protected Queue<ScheduledFuture<?>> futureList = new ConcurrentLinkedQueue<ScheduledFuture<?>>();
    /**
     * Minimum gap between accepted upgrade requests, in milliseconds; the default 15*60*1000 is
     * 900000 ms. `init` replaces it with `MINIMUM_UPGRADE_INTERVAL`, given in seconds, so a value
     * of 300 becomes 300000 ms.
     */
    private long minUpgradeIntervalMsecs = 15 * 60 * 1000;
    /**
     * Static, so one start time is shared by all instances of this class loaded by the same class
     * loader. Zero means no throttling from a previous upgrade, because the elapsed time then
     * equals the current epoch time.
     */
    protected static volatile long upgradeStartTime = NumberUtils.LONG_ZERO;
    /**
     * Supplies the numeric suffix of worker thread names. It is never reset, so threads keep
     * higher numbers across repeated `init` calls.
     */
    private final AtomicInteger threadNumber = new AtomicInteger(1);
    /**
     * Set by `setSoftwareUpdateListener` and cleared by `resetSoftwareUpdateListener`.
     * `canUpgrade` refuses every upgrade while the listener is null.
     */
    protected String staticSdkVersion = null;
    protected SoftwareUpdateListener staticSdkUpgradeListener = null;
    /**
     * Starts empty and is replaced by the converted configuration in
     * `validateAndSetConnectionData`. `startFusionHeartbeats` passes this field, not `init`'s
     * local copy, to the heartbeat daemon.
     */
    protected Configuration connectionConfig = new BaseConfiguration();
    /**
     * Built only when `needManagementConnector` is true, so it stays null for connectors
     * configured with `NO_MANAGEMENT_CONNECTOR`.
     */
    protected FusionConnector fusionConnector = null;
    protected ConnectionData connectionData;
    /**
     * Set to true by `destroy` before it stops the connector, and reset to false by `init` just
     * before `startConnector`. While it is true, `verifyConnectorIsRegistered` rejects calls even
     * if the state still reads `REGISTERED`.
     */
    protected volatile boolean destroyStarted = false;
    /**
     * Filled lazily by `getVersion` from the jar manifest; a blank value makes the next call scan
     * again.
     */
    private volatile String version = null;
    /**
     * These four constants locate the version: the `sdk-extension-version` attribute in the named
     * section of `META-INF/MANIFEST.MF`.
     */
    public static final String MANIFEST_DIR = "META-INF/";
    public static final String MANIFEST_FILE = "MANIFEST.MF";
    public static final String MANIFEST_SECTION = "Context-Service-SDK-Extension";
    public static final String MANIFEST_SDK_VERSION_FIELD = "sdk-extension-version";
    /**
     * Every connector starts out `UNREGISTERED`. Writes happen in `changeState` under the lock,
     * while readers such as `destroy`'s pre-checks read it without the lock.
     */
    private AtomicReference<ConnectorState> state = new AtomicReference<ConnectorState>(ConnectorState.UNREGISTERED);
    /**
     * Last value returned by the static SDK listener's `updateAvailable`; `upgradePackage` uses it
     * to decide how to set `upgradeStartTime`.
     */
    protected volatile UpdateStatus updateStatus;
    /**
     * A copy-on-write list lets `notifyStateListeners` iterate while other threads add or remove
     * listeners, without a `ConcurrentModificationException`.
     */
    private List<ConnectorStateListener> stateListeners = new CopyOnWriteArrayList<ConnectorStateListener>();
    /**
     * A plain `HashMap` of status providers by service name; `startFusionHeartbeats` stores the
     * heartbeat daemon under "fms".
     */
    protected Map<String, StatusProvider> serviceStatus = new HashMap<String, StatusProvider>();

    //This is used to cache init parameters, it is used to retry connector registration
    private Object[] cachedInitParam = null;
    /**
     * Replaced with a fresh instance on every `init`, so reload status from an earlier run is
     * dropped.
     */
    private ConnectorReloadListener connectorReloadListener = new ConnectorReloadListener();
    /**
     * One monitor guards `init`, `destroy`, `changeState` and `connectorDeregistered`. It is
     * reentrant, so `connectorDeregistered` can call `destroy` while holding it.
     */
    protected final Object synchConnecorImplObject = new Object();
    /**
     * Key under which `saveState` stores the listener list and `restoreState` reads it back.
     */
    static final String CONNECTOR_STATE_LISTENERS = "connectorStateListeners";
    /**
     * Daemons scheduled by `startDaemonThread`; `init` clears the queue, and `cleanupDaemons`
     * calls each one's `cleanup` and then clears it.
     */
    private Queue<ConnectorDaemon> daemons = new ConcurrentLinkedQueue<ConnectorDaemon>();
    /**
     * Set only by `setUpdateStatus(CLEANUP)`; while true, `changeState` records `STOPPED` but does
     * not notify listeners.
     */
    private boolean upgradeInProgess = false;
    public static final String INTERRUPTED_ALREADY_UNREGISTERED =
            "Connector shutdown interrupted but connector is already unregistered.";
    public static final String INTERRUPTED_NOT_UNREGISTERED =
            "Connector shutdown unexpectedly interrupted - connector not yet unregistered!";
    /**
     * Text of the last `init` failure; `getOverallStatus` reports it only when the connector is
     * offline.
     */
    private String lastSavedError = null;

    /**
     * Rejection handler for the executor: it logs the rejected task and the executor, then throws
     * `RejectedExecutionException` as an abort policy does, so the caller of `schedule` sees the
     * failure.
     */
    private class AbortPolicyCustom implements RejectedExecutionHandler {
        public AbortPolicyCustom() {
        }

        @Override
        public void rejectedExecution(Runnable task, ThreadPoolExecutor executor) {
            String msg = "Connector Task " + task.toString() +
                    " rejected from " + executor.toString();
            ConnectorImpl.LOGGER.error(msg);
            throw new RejectedExecutionException(msg);
        }
    }

    /**
     * Only initialises fields; no executor or connection data exists until `init` runs.
     */
    protected ConnectorImpl() {

    }

    /**
     * Returns whichever listener the most recent `init` installed.
     */
    protected ConnectorReloadListener getConnectorReloadListener() {
        return connectorReloadListener;
    }

    /**
     * updateAndReloadConfigAsync is an asynchronous call to update and reload the connector. The caller can provide an optional
     * implementation of the ReloadListener interface and will be notified upon completion of the update operation by invoking of the
     * reloadSuccessful callback method.  If an error occurred during the update operation, reloadFailed callback method will be called and
     * Exception object will be passed as an argument.  The error may be caused due to invalid connection data or data that has incorrect
     * format, for example json file of an invalid format.
     *
     * @param connectionDataString The Connection data string that will be used to update the connector
     * @param connectorInfo        The connector info that will be used to update the connector
     * @param connectionConfig     The configuration that will be used to update the connector
     * @param reloadListener       The reloadListener that will can be used by the caller to learn about the status of the operation.
     */
    public void updateAndReloadConfigAsync(String connectionDataString, ConnectorInfo connectorInfo, ConnectorConfiguration connectionConfig, ReloadListener reloadListener) {
        // On a true result, `ConnectorFactory` carries out the reload and reports back through
        // `connectorReloadListener`. A false result is handled as a request arriving while another
        // reload is still in progress.
        if (connectorReloadListener.setReloadListenerAndNewCachedInitParam(reloadListener, connectionDataString, connectorInfo, connectionConfig)) {
            ConnectorFactory.reloadExistingConfiguration(connectorReloadListener);
        } else {
            handleUpdateAndReloadConfigAsyncException(reloadListener);
        }
    }

    /**
     * With a listener, the rejection is delivered through `reloadFailed` and nothing is thrown.
     * Without one, the `ApiException` is thrown to the caller of `updateAndReloadConfigAsync`.
     */
    private void handleUpdateAndReloadConfigAsyncException(ReloadListener reloadListener) {
        LOGGER.error("updateAndReloadConfigAsync error: Invalid request since an update and reload configuration request for this connector is in progress.");
        ApiException apiExeption = new ApiException(new ApiError("invalidRequest", "Connector updateAndReloadConfigAsync", "Invalid request since an update and reload configuration request for this connector is in progress."));
        if (reloadListener != null) {
            reloadListener.reloadFailed("Invalid request since an update and reload configuration request for this connector is in progress.", apiExeption);
        } else {
            throw apiExeption;
        }
    }

    /**
     * updateAndReloadConfigSync is an synchronous call to update and reload the connector. However,it won't return until the update operation is completed.
     * If an error occurred during the update operation, Exception object will be set to this wrapper and caller can get the exception.  The
     * error may be caused due to invalid connection data or data that has incorrect format, for example json file of an invalid format.
     *
     * @param connectionDataString The Connection data string that will be used to update the connector
     * @param connectorInfo        The connector info that will be used to update the connector
     * @param connectionConfig     The configuration that will be used to update the connector
     */
    public void updateAndReloadConfigSync(String connectionDataString, ConnectorInfo connectorInfo, ConnectorConfiguration connectionConfig) {
        // A rejected request calls `reloadFailed` on this listener before
        // `updateAndReloadConfigAsync` returns, so `isDone` is checked first to surface that error
        // at once instead of waiting.
        OneTimeSyncReloadListener reloadListener = new OneTimeSyncReloadListener();
        updateAndReloadConfigAsync(connectionDataString, connectorInfo, connectionConfig, reloadListener);
        if (reloadListener.isDone()) {
            Exception exception = reloadListener.getException();
            if (exception != null) {
                LOGGER.info("UpdateAndReloadConfigurationSync: return immediately with error after invoking updateAndReloadConfigAsync");
                // An `ApiException` is rethrown unchanged; any other exception is wrapped with the
                // `OneTimeSyncReloadListenerReceivedException` error type.
                if (exception instanceof ApiException) {
                    throw (ApiException) exception;
                }
                throw new ApiException(new ApiError("OneTimeSyncReloadListenerReceivedException", "OneTimeSyncReloadListener Exception", "Exception occurred during a reload"), exception);
            } else {
                LOGGER.error("UpdateAndReloadConfigurationSync: return immediately without error after invoking updateAndReloadConfigAsync.");
            }
        } else {
            // Blocks the caller until the listener is told the reload finished or failed.
            reloadListener.waitForReloadCompletion();
        }
    }

    @Override
    public void setUpdateStatus(UpdateStatus newStatus) {
        // No other status is acted on; `CLEANUP` marks an upgrade in progress, so the `STOPPED`
        // state reached during that upgrade is not broadcast.
        if (UpdateStatus.CLEANUP == newStatus) {
            upgradeInProgess = true;
        }
    }

    /**
     * Maps any throwable to an `ApiException`. A `RestApiException` keeps its error type, data,
     * message and cause, and takes the HTTP status, or 0 when there is no response. An
     * `ApiException` is returned as is. Anything else becomes "unknownError"; for example, an
     * `IOException` with message "x" gives `ApiError("unknownError", "IOException", "x")`.
     */
    public ApiException handleException(Throwable t) {
        if (t instanceof RestApiException) {
            RestApiException e = (RestApiException) t;
            String errorType = null;
            String errorData = null;
            String errorMessage = null;
            if (e.getError() != null) {
                errorType = e.getError().getErrorType();
                errorData = e.getError().getErrorData();
                errorMessage = e.getError().getErrorMessage();
            }
            int status = 0;
            if (e.getResponse() != null) {
                status = e.getResponse().getStatus();
            }
            return new ApiException(new ApiError(errorType, errorData, errorMessage), status, e.getCause());
        } else if (t instanceof ApiException) {
            return (ApiException) t;
        }
        return new ApiException(new ApiError("unknownError", t.getClass().getSimpleName(), t.getMessage()), t);
    }

    public static boolean needManagementConnector(Configuration connectionConfig) {
        // A null configuration counts as needing the management connector. Otherwise it is skipped
        // only when `NO_MANAGEMENT_CONNECTOR` is true, since a missing key defaults to false.
        if (connectionConfig == null) {
            return true;
        }

        return !connectionConfig.getBoolean("NO_MANAGEMENT_CONNECTOR", false);
    }

    public void init(String connectionDataString, ConnectorInfo connectorInfo) {
        init(connectionDataString, connectorInfo, (ConnectorConfiguration) null);
    }

    /**
     * Prefix added to log lines so messages from different connector instances can be told apart.
     */
    protected String getThisObjName() {
        return "[" + this + "] ";
    }

    /**
     * The whole of `init` runs under the lock, so it cannot overlap `destroy` or a state change. A
     * connector that is already `REGISTERED` returns at once without revalidating its parameters.
     */
    public void init(String connectionDataString, ConnectorInfo connectorInfo, ConnectorConfiguration connectionConfig) {
        synchronized (synchConnecorImplObject) {
            try {
                RestApiError.setClientSide(true);
                LOGGER.info(getThisObjName() + " start init, ConnectorState=" + state.get().name());
                if (this.state.get() == ConnectorState.REGISTERED) {
                    LOGGER.info("Already registered");
                    return;
                }
                // A null `ConnectorConfiguration` becomes an empty `Configuration`, so lookups
                // below fall back to their defaults.
                Configuration configuration = configToConfiguration(connectionConfig);
                connectorReloadListener = new ConnectorReloadListener();
                // A validation failure ends `init` through the catch blocks below, before any
                // executor or thread exists.
                validateAndSetConnectionData(connectionDataString, connectorInfo, configuration);

                plugBouncyCastleProviderLeak();

                // The caller's context class loader is captured for the worker threads; the
                // extension's own loader is set as context while the connector starts.
                final ClassLoader appClassLoader = Thread.currentThread().getContextClassLoader();
                final ClassLoader extClassLoader = this.getClass().getClassLoader();
                final Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread t, Throwable e) {
                        LOGGER.error(t.getName() + ": uncaught Exception ", e);
                        throw new IllegalStateException(t.getName() + ": uncaught Exception ", e);
                    }
                };

                // Worker threads are daemon threads, so they do not keep the JVM alive. They carry
                // the caller's class loader and the logging handler above.
                ThreadFactory threadFactory = new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r);
                        thread.setName("connector-deamon-thread-" + threadNumber.getAndIncrement());
                        thread.setDaemon(true);

                        thread.setContextClassLoader(appClassLoader);
                        thread.setUncaughtExceptionHandler(uncaughtExceptionHandler);
                        return thread;
                    }
                };

                int threadPoolSize = configuration.getInt("EXECUTOR_THREAD_POOL_SIZE",
                        ContextServiceClientConstantsExtension.EXECUTOR_THREAD_POOL_SIZE_DEFAULT);
                LOGGER.info("Creating executor with thread pool size: " + threadPoolSize);

                // Cancelled tasks are removed from the queue at once. After a shutdown, neither
                // delayed nor periodic tasks run again, so cleanup leaves no work pending.
                executorService = new ScheduledThreadPoolExecutor(threadPoolSize, threadFactory, new AbortPolicyCustom());
                executorService.setRemoveOnCancelPolicy(true);
                executorService.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
                executorService.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);

                if (configuration != null && configuration.containsKey("MINIMUM_UPGRADE_INTERVAL")) {
                    // The configured value is in seconds; multiplying by 1000L in long arithmetic
                    // gives milliseconds without int overflow.
                    minUpgradeIntervalMsecs = configuration.getLong("MINIMUM_UPGRADE_INTERVAL") * 1000L;
                }
                boolean needManagementConnector = ConnectorImpl.needManagementConnector(configuration);
                if (needManagementConnector) {
                    LOGGER.info(getThisObjName() + "needManagementConnector(configuration) true, construct this.fusionConnector");
                    this.fusionConnector = new FusionConnector(getConnectorType(), connectorInfo, connectionData,
                            getVersion());
                }

                // Drops daemon entries left over from an earlier run of this instance.
                daemons.clear();

                try {
                    // The `finally` block below restores the caller's class loader even when the
                    // upgrade or `startConnector` throws.
                    Thread.currentThread().setContextClassLoader(extClassLoader);

                    if (needManagementConnector) {
                        Object[] params = new Object[]{connectionDataString, connectorInfo, connectionConfig};
                        // When the first upgrade runs, `init` returns here. `doFirstUpgrade` has
                        // already set `REGISTERED` and shut down this instance's executor,
                        // `cachedInitParam` is not set, and the completion log line is skipped.
                        boolean isUpgraded = checkFmsConnectivityAndDoFirstUpgrade(params, configuration, executorService);
                        if (isUpgraded) {
                            return;
                        }
                    }
                    // Cleared so that an instance destroyed earlier passes
                    // `verifyConnectorIsRegistered` again and can be destroyed again later.
                    this.destroyStarted = false;
                    LOGGER.info(getThisObjName() + " call startConnector(connectionData, configuration)");
                    startConnector(connectionData, configuration);
                } finally {
                    Thread.currentThread().setContextClassLoader(appClassLoader);
                }
                // `REGISTERED` is reached only if `startConnector` returned normally; any
                // exception skips this and the parameter caching below.
                changeState(ConnectorState.REGISTERED);
                //This is used to cache init parameters, it is used to retry connector registration
                cachedInitParam = new Object[]{connectionDataString, connectorInfo, connectionConfig};
            } catch (RestApiException e) {
                // Keeps the error text for `getOverallStatus` and rethrows the same exception to
                // the caller.
                lastSavedError = e.getError().toString();
                throw e;
            } catch (Exception e) {
                LOGGER.error(getThisObjName() + "Exception initializing connector", e);
                // Stops daemons, futures and the executor before rethrowing, then wraps the cause
                // in a "connector.initialization" error tagged with the connector type.
                shutdownThreadsExecutorAndDoCleanup();
                RestApiException exception = RestApiExceptionFactory.generateApiException(
                        new RestApiError("connector.initialization", getConnectorType().toString(),
                                "exception initializing connector"), e);
                lastSavedError = exception.getMessage();
                throw exception;

            }
            LOGGER.info(getThisObjName() + " init is completed.");
        }
    }

    /**
     * Looks up the provider class by name only as a presence test. When it is absent, the seeding
     * step is skipped with a log line instead of failing `init`.
     */
    private void plugBouncyCastleProviderLeak() throws NoSuchFieldException, IllegalAccessException {
        // Seed the security provider only when BouncyCastle is on the classpath
        try {
            Class.forName("org.bouncycastle.jce.provider.BouncyCastleProvider");
            NimbusJoseJwtWorkaround.seedProviderSingleton();
        } catch (ClassNotFoundException cnfe) {
            LOGGER.info("BouncyCastle not found.  Unable to seed the security provider.");
        }
    }

    /**
     * Synchronous upgrade check to perform on initial connector registration.
     *
     * @return true if upgrade performed.
     */
    private boolean checkFmsConnectivityAndDoFirstUpgrade(Object[] initParams, Configuration configuration,
                                                          ScheduledExecutorService executorService) {
        // single synchronous heartbeat; returns the upgrade package info, if any
        HeartBeatDaemon oneShotHeartBeatDaemon = null;
        // Makes one synchronous heartbeat. The temporary daemon is cleaned up in the `finally`
        // block even if `beatOnce` throws, and such an exception propagates into `init`'s catch
        // block.
        UpgradePackageInfo packageInfo = null;
        try {
            oneShotHeartBeatDaemon = new HeartBeatDaemon(this, connectionData,
                    configuration, executorService);
            packageInfo = oneShotHeartBeatDaemon.beatOnce();
        } finally {
            if (oneShotHeartBeatDaemon != null) {
                oneShotHeartBeatDaemon.cleanup();
            }
        }
        // An upgrade starts only when the factory allows a bootstrap check and the heartbeat
        // returned package info; otherwise `init` continues with `startConnector`.
        boolean doUpgradeCheck = ConnectorFactory.shouldPerformBootstrapUpgradeCheck();
        if (doUpgradeCheck && packageInfo != null) {
            doFirstUpgrade(initParams, packageInfo);
            return true;
        }
        return false;
    }

    private void doFirstUpgrade(Object[] initParams, UpgradePackageInfo packageInfo) {
        // keep a copy of the already registered state listeners; they are added back once the upgrade wait completes
        List<ConnectorStateListener> localCopyOfConnectorStateListener = new ArrayList<ConnectorStateListener>();
        // Stored so that `getCachedInitParameters` can hand these parameters to the upgrade
        // process while it runs.
        this.cachedInitParam = initParams;
        // Takes a snapshot of listeners that were added before the first `init`, to re-add after
        // the upgrade wait.
        if (!stateListeners.isEmpty()) {
            LOGGER.info(getThisObjName() + " state listeners are added before first init.");
            for (ConnectorStateListener listener : stateListeners) {
                localCopyOfConnectorStateListener.add(listener);
            }
        }

        ReloadListenerWithWait reloadListener = new ReloadListenerWithWait();
        // If `canUpgrade` declines, for example because no `SoftwareUpdateListener` is registered,
        // `updateAvailable` is not called with this listener.
        upgradePackage(packageInfo, reloadListener); // will check if upgrade is allowed and do upgrade if so

        try {
            // 600000 ms is 10 minutes. A failure reported as an `ApiException` is rethrown wrapped
            // with `FIRST_UPGRADE_FAILURE_MESSAGE`, so `init` treats it as an initialization
            // error.
            reloadListener.waitForCompletion(600000L); // wait for up to 10 min
            stateListeners.addAll(localCopyOfConnectorStateListener);
            // Setting `REGISTERED` here notifies the listeners that were just re-added.
            changeState(ConnectorState.REGISTERED);

        } catch (ApiException upgradeException) {
            LOGGER.error(FIRST_UPGRADE_FAILURE_MESSAGE, upgradeException);
            throw new ApiException(new ApiError("connector.initialization", FIRST_UPGRADE_FAILURE_MESSAGE,
                    FIRST_UPGRADE_FAILURE_MESSAGE), upgradeException);
        } finally {
            localCopyOfConnectorStateListener.clear();
            // Whether the upgrade succeeded or failed, this instance's daemons, futures and
            // executor are shut down and its cached parameters are cleared.
            shutdownThreadsExecutorAndDoCleanup();
        }
    }

    /**
     * Copies each key/value item into a `BaseConfiguration`. `addProperty` on a repeated key adds
     * another value instead of replacing the earlier one.
     */
    private Configuration configToConfiguration(ConnectorConfiguration config) {
        Configuration configuration = new BaseConfiguration();
        if (config != null) {
            for (ConnectorConfiguration.Item item : config.getList()) {
                configuration.addProperty(item.getKey(), item.getValue());
            }
        }

        return configuration;
    }

    private void validateAndSetConnectionData(String connectionDataString, ConnectorInfo connectorInfo,
                                              Configuration connectionConfig) {
        // With a management connector, the connector info and the type-specific connection data
        // are both validated. Without one, only the connection string itself is validated.
        if (needManagementConnector(connectionConfig)) {
            ConnectorInfoValidator.validate(getConnectorType(), connectorInfo);
            this.connectionData = ConnectionDataValidator.validate(getConnectorType(), connectionDataString);
        } else {
            this.connectionData = ConnectionDataValidator.validate(connectionDataString);
        }

        if (connectionConfig != null) {
            // The field keeps its previous configuration only if null is passed; `init` always
            // passes a non-null value.
            this.connectionConfig = connectionConfig;
        }
    }

    /**
     * Returns the cached version once a non-blank value is found. If no manifest has the field,
     * every call scans the class path again and returns null.
     */
    public String getVersion() {
        if (org.apache.commons.lang3.StringUtils.isBlank(version)) {
            version = findJarVersion();
        }

        return version;
    }

    @Override
    public abstract FuseType getConnectorType();

    /**
     * Called by `init` under the lock, with the extension class loader as the thread context
     * loader. An exception from it makes `init` clean up and throw.
     */
    protected abstract void startConnector(ConnectionData connectionData, Configuration configuration);

    /**
     * Called from `destroy`; any exception it throws is logged and the rest of the cleanup still
     * runs.
     */
    protected abstract void stopConnector();

    public void destroy() {
        // A direct `destroy` asks for `STOPPED`; `changeState` ignores that if the connector is
        // already `UNREGISTERED`.
        destroy(ConnectorState.STOPPED);
    }

    /**
     * Stops and cleans up the connector if it is registered, and changes its state to newState.
     * <p/>
     * synchConnecorImplObject guards the state, so there is no parallel cleanup.
     * destroyStarted tells other threads that cleanup has started.
     *
     * @param newState the state to change to after cleanup
     */
    private void destroy(ConnectorState newState) {
        // These checks run without the lock so repeated calls return cheaply. `destroyStarted` is
        // volatile, so a value written by another thread is seen here.
        if (destroyStarted) {
            LOGGER.info("DESTROY BASE CONNECTOR Before Lock : Already destroy started. Connector state is " + state);
            return;
        }

        if (ConnectorState.REGISTERED != state.get()) {
            LOGGER.info("DESTROY BASE CONNECTOR Before Lock: Nothing to destroy. Connector state is " + state);
            return;
        } //If we are here, cleanup needs to be performed

        synchronized (synchConnecorImplObject) {
            // need to check again in case another event has cleaned up
            if (destroyStarted) {
                LOGGER.info("DESTROY BASE CONNECTOR After Lock: Already destroy started. Connector state is " + state);
                return;
            }

            if (ConnectorState.REGISTERED != state.get()) {
                LOGGER.info("DESTROY BASE CONNECTOR After Lock: Nothing to destroy. Connector state is " + state);
                return;
            }

            LOGGER.info("STARTING DESTROY BASE CONNECTOR After Lock. Connector state is " + getState());
            // Raised before `stopConnector` so that API calls made during shutdown already fail in
            // `verifyConnectorIsRegistered`.
            destroyStarted = true;

            LOGGER.info("Starting ConnectorImpl destroy for connector: " + this);
            try {
                stopConnector();
            } catch (Exception e) {
                LOGGER.error("Exception stopping the connector: ", e);
            }

            // Listeners learn the new state before the executor and daemon threads are shut down.
            changeState(newState);
            shutdownThreadsExecutorAndDoCleanup();
            LOGGER.info("DONE DESTROY BASE CONNECTOR After Lock. Connector state is " + getState());
        }
    }

    /**
     * Cleanup order is daemons and their futures, then the cached parameters, then the executor.
     * Any exception is logged rather than thrown, so callers in catch and `finally` blocks are not
     * handed a second error.
     */
    private void shutdownThreadsExecutorAndDoCleanup() {
        try {
            cleanupDaemons();
            cachedInitParam = null;
            shutdownExecutorService();
        } catch (Exception e) {
            LOGGER.error("Exception while shutdownThreadsExecutorAndDoCleanup : ", e);
        }
    }

    private void shutdownExecutorService() {
        if (executorService == null) {
            return;
        }
        LOGGER.info("About to shutdown connector <" + executorService + ">");
        try {
            long timeoutInSec = DEFAULT_DESTROY_THREAD_TERMINATION_TIMEOUT;
            // `shutdownNow` interrupts running tasks and drops queued ones; the wait is then
            // bounded at 10 seconds.
            executorService.shutdownNow();
            if (!executorService.awaitTermination(timeoutInSec, TimeUnit.SECONDS)) {
                LOGGER.info("Connector could not be terminated.  This will cause a thread/memory leak.");
            } else {
                LOGGER.info("Connector terminated by force.");
            }
        } catch (InterruptedException ie) {
            // An interrupt during the wait is expected once the connector is `UNREGISTERED` and is
            // logged at info level; in any other state it is logged as an error.
            if (ConnectorState.UNREGISTERED.equals(state.get())) {
                LOGGER.info(INTERRUPTED_ALREADY_UNREGISTERED);
            } else {
                LOGGER.error(INTERRUPTED_NOT_UNREGISTERED, ie);
            }
        } catch (Exception e) {
            LOGGER.error("Unexpected exception occurred while shutting down connector", e);
        } finally {
            // Cleared in every case, so the next `init` creates a fresh executor and a second
            // cleanup returns early.
            executorService = null;
        }
    }

    private void cleanupDaemons() {
        LOGGER.info("Cleaning up daemons");
        if (daemons != null) {
            // Each daemon's `cleanup` is isolated, so one failure does not stop the rest from
            // being cleaned up.
            for (ConnectorDaemon daemon : daemons) {
                try {
                    daemon.cleanup();
                } catch (Exception e) {
                    LOGGER.info("cleanupDaemons Exception while cleaning up deamon", e);
                }
            }
            daemons.clear();
        }
        cancelAllFutures();
        LOGGER.info("Cleaned up daemons");
    }

    private void cancelAllFutures() {
        if (futureList != null) {
            for (ScheduledFuture future : futureList) {
                try {
                    // `cancel(true)` also interrupts a periodic run that is in progress.
                    future.cancel(true);
                } catch (Exception e) {
                    LOGGER.error("Exception in cancelAllFutures while cleaning up future: ", e);
                }
            }
            futureList.clear();
        }
    }

    /**
     * The listener registered here is what `upgradePackage` calls; the version is reported through
     * `getStaticSdkVersion`.
     */
    public void setSoftwareUpdateListener(String sdkVersion, SoftwareUpdateListener listener) {
        this.staticSdkVersion = sdkVersion;
        this.staticSdkUpgradeListener = listener;
    }

    public void resetSoftwareUpdateListener() {
        try {
            staticSdkVersion = null;
            staticSdkUpgradeListener = null;
            // Besides dropping the upgrade listener, this also removes every registered state
            // listener.
            stateListeners.clear();
        } catch (Exception e) {
            LOGGER.error("Error in reset software update " + e);
        }
    }

    /**
     * Returns the cached init parameters, used to retry connector registration. While a reload request is in
     * progress, the new parameters of that request are returned instead, if present.
     *
     * @return all initial parameters(connectionData,connectorInfo, configuration)
     */
    public Object[] getCachedInitParameters() {
        // When no reload is pending and cleanup has run, this returns null, because
        // `shutdownThreadsExecutorAndDoCleanup` clears `cachedInitParam`.
        if (connectorReloadListener != null &&
                connectorReloadListener.getReloadRequestStatus() == ReloadRequestStatus.RELOAD_REQUEST_STATUS_IN_PROGRESS) {
            Object[] newCachedInitParam = connectorReloadListener.getNewCachedInitParam();
            if (newCachedInitParam != null) {
                return newCachedInitParam;
            }
        }
        return this.cachedInitParam;
    }

    @Override
    public FusionConnector getFusionConnector() {
        return fusionConnector;
    }

    /**
     * `Fuse` callback for upgrades found after registration; no listener is passed to wait on.
     */
    @Override
    public void upgradePackage(UpgradePackageInfo updatePackageInfo) {
        upgradePackage(updatePackageInfo, null);
    }

    /**
     * Upgrades only when `canUpgrade` allows it. If the returned status is `DELAYED`, the start
     * time is reset to 0 so the next notification is not throttled. For any other status the start
     * time is set to now, which blocks further upgrades for `minUpgradeIntervalMsecs`.
     */
    private void upgradePackage(UpgradePackageInfo updatePackageInfo, ReloadListener reloadListener) {
        if (canUpgrade(updatePackageInfo)) {
            // Read only for the log line below.
            String staticVersion = ConnectorFactory.getSdkVersion();
            SoftwarePackage softwarePackage = createSoftwarePackage(updatePackageInfo);

            LOGGER.info("Sending upgrade request to Static SDK version " + staticVersion + " to upgrade to " +
                    updatePackageInfo.getVersion());
            updateStatus = this.staticSdkUpgradeListener.updateAvailable(softwarePackage, reloadListener);
            upgradeStartTime = UpdateStatus.DELAYED.equals(updateStatus) ? 0 : System.currentTimeMillis();
            LOGGER.info(getThisObjName() + " Upgrade status is " + updateStatus.name());
        }
    }

    /**
     * Adds proxy details when the system property `contextservice.proxyURL` is set. A URL with
     * port 8080 yields port 8080, and one with no port gives `getPort()` -1, which becomes 80. A
     * malformed URL is logged and the package is built without a proxy.
     */
    private SoftwarePackage createSoftwarePackage(UpgradePackageInfo updatePackageInfo) {
        String proxyUrl = System.getProperty("contextservice.proxyURL", null);
        if (proxyUrl != null) {
            try {
                URL url = new URL(proxyUrl);
                String proxyHost = url.getHost();
                int proxyPort = url.getPort();
                if (proxyPort == -1) {
                    LOGGER.info(
                            "No port detected in proxy URL. Using default port (80). Proxy URL: " + proxyUrl);
                    proxyPort = 80;
                }
                return new SoftwarePackage(updatePackageInfo.getVersion(), updatePackageInfo.getUrl(), proxyHost,
                        proxyPort);
            } catch (MalformedURLException e) {
                //ignore error. continue with no proxy support
                LOGGER.error("Invalid proxy URL: " + proxyUrl, e);
            }
        }
        return new SoftwarePackage(updatePackageInfo.getVersion(), updatePackageInfo.getUrl());
    }

    /**
     * Checks run in order: listener present, interval elapsed, info non-null, URL non-blank, no
     * reload in progress. For example, with the 900000 ms default, an upgrade started 300000 ms
     * ago is refused, and a start time of 0 always passes.
     */
    private boolean canUpgrade(UpgradePackageInfo updatePackageInfo) {
        if (this.staticSdkUpgradeListener == null) {
            LOGGER.info(getThisObjName() +
                    "Ignoring upgrade notification because there is no registered listener for upgrade");
            return false;
        }

        long duration = System.currentTimeMillis() - upgradeStartTime;
        if (duration < this.minUpgradeIntervalMsecs) {
            LOGGER.info(getThisObjName() +
                    "Ignoring upgrade notification because another upgrade is in progress. Started " + duration +
                    " ms ago.");
            return false;
        }
        if (updatePackageInfo == null) {
            LOGGER.info(getThisObjName() +
                    "Ignoring upgrade notification because updatePackageInfo is null. Started " + duration +
                    " ms ago.");
            return false;
        }
        if (StringUtils.isBlank(updatePackageInfo.getUrl())) {
            LOGGER.info(getThisObjName() + "Ignoring upgrade notification because upgradePackageInfo.getUrl() is " +
                    "empty. Started " + duration + " ms ago");
            return false;
        }
        if (connectorReloadListener != null &&
                connectorReloadListener.getReloadRequestStatus() == ReloadRequestStatus.RELOAD_REQUEST_STATUS_IN_PROGRESS) {
            LOGGER.info(getThisObjName() +
                    "Ignoring upgrade notification because there is an update and reload configuration request in " +
                    "progress. Started " + duration + " ms ago");
            return false;
        }
        return true;
    }

    @Override
    public void connectorDeregistered() {
        // Runs under the lock. A connector that never received connection data, or is already
        // `UNREGISTERED`, returns without doing anything.
        synchronized (synchConnecorImplObject) {
            if (this.connectionData == null || state.get() == ConnectorState.UNREGISTERED) {
                // this can be called if the connector never registered
                return;
            }
            // at this point we need to stop all the processing of connector
            LOGGER.info("Cluster " + this.connectionData.getClusterConfig().getClusterId() + " is deregistered");
            // Passing `UNREGISTERED` to `destroy` lets listeners see the deregistration instead of
            // a plain `STOPPED`.
            destroy(ConnectorState.UNREGISTERED);
        }
    }

    /*
     * Starts the HeartBeatDaemon and tracks the status of the connection to FMS
     * under the "fms" key of the serviceStatus map.
     */
    protected void startFusionHeartbeats(ConnectionData connectionData) {
        // Must run after `init` has created `executorService`, normally from `startConnector`. The
        // daemon is registered both as a scheduled task and as the status provider for "fms".
        HeartBeatDaemon heartBeatDaemon = new HeartBeatDaemon(this, connectionData, connectionConfig, executorService);
        startDaemonThread(heartBeatDaemon);
        this.serviceStatus.put("fms", heartBeatDaemon);
    }

    /**
     * Runs the daemon at a fixed rate, with its initial delay and its timeout value as the period,
     * both in seconds. The future is kept so cleanup can cancel it.
     */
    protected void startDaemonThread(ConnectorDaemon daemon) {
        daemons.add(daemon);
        futureList.add(executorService.scheduleAtFixedRate(daemon, daemon.getInitialDelaySecs(),
                daemon.getTimeoutSecs(), TimeUnit.SECONDS));
    }

    /**
     * Scans every `META-INF/MANIFEST.MF` visible to this class's loader and returns the first
     * non-blank `sdk-extension-version`. It returns null if none is found or if an exception
     * occurs.
     */
    private String findJarVersion() {
        String jarVersion = null;
        try {
            String manifestPath = MANIFEST_DIR + MANIFEST_FILE;

            Enumeration<URL> resources = getClass().getClassLoader().getResources(manifestPath);
            while (resources.hasMoreElements()) {
                URL element = resources.nextElement();
                jarVersion = getManifestSdkVersion(element);
                if (!org.apache.commons.lang3.StringUtils.isBlank(jarVersion)) {
                    return jarVersion;
                }
            }
        } catch (IOException e) {
            LOGGER.error("IOException while get manifest", e);
        } catch (Exception e) {
            LOGGER.error("Exception while get manifest", e);
        }
        return null;
    }

    private String getManifestSdkVersion(URL resourceUrl) {
        InputStream is = null;
        try {
            URLConnection conn = resourceUrl.openConnection();
            // Turning off caching makes each read open the jar afresh instead of reusing a shared
            // cached connection.
            conn.setUseCaches(false);
            is = conn.getInputStream();
            Manifest manifest = new Manifest(is);
            // Only the named section is read; a version in the manifest's main attributes is
            // ignored.
            Attributes attr = manifest.getAttributes(MANIFEST_SECTION);
            if (attr == null || attr.isEmpty()) {
                return null;
            }
            return attr.getValue(MANIFEST_SDK_VERSION_FIELD);
        } catch (IOException e) {
            LOGGER.error("Exception while reading manifest", e);
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    LOGGER.warn("Error closing input stream after jar manifest. " + ExceptionUtils.getStackTrace(e));
                }
            }
        }
    }

    public void addStateListener(ConnectorStateListener listener) {
        // Duplicates, as judged by `equals`, are skipped, so a listener is notified once per
        // change.
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public void removeStateListener(ConnectorStateListener listener) {
        stateListeners.remove(listener);
    }

    protected void changeState(ConnectorState newState) {
        // The `UNREGISTERED` to `STOPPED` request is refused so that a later `destroy()` cannot
        // overwrite the record of a deregistration.
        synchronized (synchConnecorImplObject) {
            LOGGER.info(getThisObjName() + "[" + getConnectorType().toString() +
                    "]: state change request, from " + state + " to " + newState);
            if (ConnectorState.UNREGISTERED == state.get() && ConnectorState.STOPPED == newState) {
                LOGGER.info(getThisObjName() + "[" + getConnectorType().toString() +
                        "]: state is UNREGISTERED, will not change to STOPPED");
                return;
            }

            ConnectorState previousState = this.state.get();
            // The state is updated even when notification is suppressed during an upgrade, so
            // `getState` always shows the real value.
            this.state.set(newState);
            if (this.upgradeInProgess && ConnectorState.STOPPED == newState) {
                LOGGER.info(getThisObjName() + "[" + getConnectorType().toString() +
                        "]: state change to STOPPED " +
                        "but it is in the middle of upgrading, so do not notify listeners");
                return;
            }
            // Listeners run on the calling thread while the lock is held.
            notifyStateListeners(stateListeners, previousState, this.state.get());
        }
    }

    /**
     * A listener that throws is logged and skipped, so the remaining listeners are still notified
     * and `changeState` does not fail.
     */
    private void notifyStateListeners(List<ConnectorStateListener> stateListeners, ConnectorState previousState,
                                      ConnectorState newState) {
        if (stateListeners == null || stateListeners.isEmpty()) {
            return;
        }
        for (ConnectorStateListener listener : stateListeners) {
            try {
                listener.stateChanged(previousState, newState);
            } catch (Exception e) {
                // Don't let the listener thrown exceptions cause troubles in Connector Code.
                LOGGER.warn("Exception while notifying state listener : " + ExceptionUtils.getStackTrace(e));
            }
        }
    }

    protected ConnectorState getState() {
        return state.get();
    }

    protected void verifyConnectorIsRegistered(String apiErrorType, String errorMessage) throws RestApiException {
        // Passes only when the state is `REGISTERED` and no destroy has begun. Otherwise it throws
        // an `ApiException` carrying the given error type, the connector type as data, and the
        // message.
        if (!destroyStarted && ConnectorState.REGISTERED == state.get()) {
            return;
        }
        LOGGER.error(getThisObjName() + "verifyConnectorIsRegistered failed, because this.state=" + state.get());
        throw new ApiException(new ApiError(apiErrorType, getConnectorType().toString(),
                errorMessage), new Exception(errorMessage));
    }

    protected void verifyConnectorIsRegistered() throws RestApiException {
        verifyConnectorIsRegistered("connector.notRegistered", NOT_REGISTERED_ERROR_MESSAGE);
    }

    @Override
    public PersistentInfo saveState() {
        PersistentInfo persistentInfo = new PersistentInfoImpl();
        // Stores the listener list itself under `CONNECTOR_STATE_LISTENERS`, so that
        // `restoreState` on another instance can re-add the same listeners.
        persistentInfo.addEntry(CONNECTOR_STATE_LISTENERS, this.stateListeners);
        return persistentInfo;
    }

    @Override
    public void restoreState(PersistentInfo persistentInfo) {
        if (persistentInfo != null) {
            // The entry is cast without a check; anything other than a collection of listeners
            // fails here with a `ClassCastException`. Unlike `addStateListener`, duplicates are
            // not filtered out.
            Collection<ConnectorStateListener> listeners = (Collection<ConnectorStateListener>)
                    persistentInfo.getEntry(CONNECTOR_STATE_LISTENERS);
            if (listeners != null) {
                this.stateListeners.addAll(listeners);
            }
        }
    }

    /**
     * With connection data present, it reports all seven summary fields, using empty strings for
     * cluster id and name when there is no cluster config. Credentials are read without a null
     * check. Without connection data, only version and state are reported.
     */
    public String getStatus() {
        if (connectionData != null) {
            String clusterId = "";
            String clusterName = "";
            if (connectionData.getClusterConfig() != null) {
                clusterId = connectionData.getClusterConfig().getClusterId();
                clusterName = connectionData.getClusterConfig().getClusterName();
            }

            return String.format(SUMMARY, getVersion(), getState(), connectionData.getCredentials().getOrgId(),
                connectionData.getCredentials().getName(), connectionData.getApplicationType(), clusterId, clusterName);
        }
        return String.format(SUMMARY_NOT_CONNECTED, getVersion(), getState());
    }

    @Override
    public String getStaticSdkVersion() {
        return staticSdkVersion;
    }

    public ConnectorStatus getOverallStatus() {
        ConnectorStatus connectorStatus = new ConnectorStatus();
        // Reports `ONLINE` only with connection data and a `REGISTERED` state; the saved error is
        // shown only when offline. Upgrade counts come from `ConnectorFactory` in both cases.
        if (connectionData != null && getState() == ConnectorState.REGISTERED) {
            connectorStatus.setOverallStatus(OVERALL_STATUS_ONLINE);
            connectorStatus.setLastSavedError(null);
        } else {
            connectorStatus.setOverallStatus(OVERALL_STATUS_OFFLINE);
            connectorStatus.setLastSavedError(lastSavedError);
        }
        connectorStatus.setSuccessfulUpgradeCount(ConnectorFactory.getUpgradeCount());
        connectorStatus.setFailureUpgradeCount(ConnectorFactory.getUpgradeFailureCount());
        return connectorStatus;
    }

    protected String getRegistrationHost(String systemPropertyDef) {
        // The system property `REGISTRATION_HOST_OVERRIDE` takes precedence; the argument is used
        // only when the property is not set.
        return System.getProperty("REGISTRATION_HOST_OVERRIDE", systemPropertyDef);
    }
}
