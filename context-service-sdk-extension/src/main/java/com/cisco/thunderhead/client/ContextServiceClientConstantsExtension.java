/*
 * Holds configuration key names and their default values for the client, along with the default
 * OAuth scope list; nothing here reads configuration itself.
 */
package com.cisco.thunderhead.client;

import java.util.Arrays;
import java.util.List;

public class ContextServiceClientConstantsExtension {

    /**
     * The two scopes are joined into one space-separated string.
     */
    public static final String CONTEXT_SERVICE_SCOPES_DEFAULT = "contact-center-context:pod_read "
        + "contact-center-context:pod_write";
    public static final String KMS_SCOPES = "KMS_SCOPES";
    public static final String KMS_SCOPES_DEFAULT = "webex-squared:kms_read "
        + "webex-squared:kms_write "
        + "webex-squared:kms_bind";

    public static final String SCOPES = "SCOPES";
    /**
     * Three entries: the two space-separated scope strings above plus "spark:kms";
     * getDefaultScopes hands out this same list.
     */
    private static final List<String> DEFAULT_SCOPES = Arrays.asList(
        CONTEXT_SERVICE_SCOPES_DEFAULT,
        KMS_SCOPES_DEFAULT, "spark:kms");

    public static final String CREDENTIALS = "CREDENTIALS";
    public static final String AUTH_CLIENT = "AUTH_CLIENT";
    public static final String AUTH_HOST = "AUTH_HOST";
    public static final String JAVA_SDK_VERSION = "javaSDKVersion";
    public static final String SERVICE_NAME = "java-api";
    public static final String AUTH_HOST_DEFAULT = "idbroker.webex.com";
    public static final String UNAUTHENTICATED = "UNAUTHENTICATED";
    public static final String SHUTDOWN_DELAY = "SHUTDOWN_DELAY";
    public static final int SHUTDOWN_DELAY_DEFAULT = 10000;
    public static final String DICTIONARY_CACHE_TIMEOUT = "DICTIONARY_CACHE_TIMEOUT";

    /**
     * ContextEncryptionService treats its dictionary cache timeout as minutes.
     */
    public static final int DICTIONARY_CACHE_TIMEOUT_DEFAULT = 30;

    public static final String CONTEXT_SERVICE_SCOPES = "CONTEXT_SERVICE_SCOPES";
    public static final String SDK_POLLING_INTERVAL_SECONDS = "SDK_POLLING_INTERVAL_SECONDS";
    public static final int SDK_POLLING_INTERVAL_SECONDS_DEFAULT = 300;
    public static final String HEARTBEAT_INTERVAL = "HEARTBEAT_INTERVAL";
    public static final long HEARTBEAT_INTERVAL_DEFAULT = 30;
    public static final String MINIMUM_UPGRADE_INTERVAL = "MINIMUM_UPGRADE_INTERVAL";
    public static final long MINIMUM_UPGRADE_INTERVAL_DEFAULT = 900;
    /**
     * Prefixed to a host and a ping path, as in ContextEncryptionService.getStatus.
     */
    public static final String PROTOCOL = "https://";
    public static final String DISCOVERY_PING = "/discovery/v1/ping";
    public static final String ID_BROKER_PING = "/idb/HealthCheck.jsp";
    public static final String MULTI_TENANCY = "MULTI_TENANCY";
    public static final String PASSWORD_RESET_THRESHOLD = "PASSWORD_RESET_THRESHOLD";
    public static final boolean MULTI_TENANCY_DEFAULT = false;

    public static final String TCP_TIMEOUT = "TCP_TIMEOUT";
    public static final int TCP_TIMEOUT_DEFAULT = 10000;
    public static final String EXECUTOR_THREAD_POOL_SIZE = "EXECUTOR_THREAD_POOL_SIZE";
    public static final int EXECUTOR_THREAD_POOL_SIZE_DEFAULT = 50;

    /**
     * Private so the class holds only constants and cannot be instantiated.
     */
    private ContextServiceClientConstantsExtension() {
    }

    /**
     * Returns the shared list itself; Arrays.asList makes it fixed-size, so add and remove fail,
     * but set would change it for every caller.
     */
    public static final List<String> getDefaultScopes() {
        return DEFAULT_SCOPES;
    }
}
