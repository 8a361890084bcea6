package com.cisco.thunderhead.client;

/**
 * Defines the ContextServiceClient configuration parameters.
 */
public class ContextServiceClientConstants {
    /** This property is used inform SDK of LAB URLs. */
    public static final String LAB_MODE = "LAB_MODE";

    /** Default value for LAB_MODE. */
    public static final boolean LAB_MODE_DEFAULT = false;

    /** The request timeout in millisecond for HTTP client post operations. */
    public static final String REQUEST_TIMEOUT = "REQUEST_TIMEOUT";

    /**
     * Default value for REQUEST_TIMEOUT. 10 seconds = 10,000 milliseconds.
     */
    public static final int REQUEST_TIMEOUT_DEFAULT = 10 * 1000;

    /** The number of retries attempt for HTTP client. */
    public static final String RETRIES = "RETRIES";

    /** Default value for RETRY */
    public static final int RETRIES_DEFAULT = 1;

    /** The max number of connection per route for HTTP client. */
    public static final String HTTP_MAX_CONNECTIONS_PER_ROUTE = "HTTP_MAX_CONNECTIONS_PER_ROUTE";

    /** Default value for HTTP CLIENT MAX CONNECTIONS PER ROUTE. */
    public static final int HTTP_MAX_CONNECTIONS_PER_ROUTE_DEFAULT = 50;

    /**
     * The dictionary cache interval indicating how long the cache will be
     * refresh.
     */
    public static final String DICTIONARY_CACHE_TIMEOUT = "DICTIONARY_CACHE_TIMEOUT";

    /** Default value for DICTIONARY CACHE TIMEOUT in minutes. */
    public static final int DICTIONARY_CACHE_TIMEOUT_DEFAULT = 30;
    
    /**
     * Scope required to access the context service in an organization
     **/
    public static final String CONTEXT_SERVICE_SCOPES = "CONTEXT_SERVICE_SCOPES";    

    /**
     * Indicates that no management connector is used.
     **/
    public static final String NO_MANAGEMENT_CONNECTOR = "NO_MANAGEMENT_CONNECTOR";  
    
    /**
     * Polling interval for Management Connector in seconds 
     */
    public static final String SDK_POLLING_INTERVAL_SECONDS = "SDK_POLLING_INTERVAL_SECONDS";
    
    /**
     * Default polling interval for Management Connector in seconds
     */
    public static final int SDK_POLLING_INTERVAL_SECONDS_DEFAULT = 30;

    /** Hide default constructor. */
    private ContextServiceClientConstants() {
    }
}
