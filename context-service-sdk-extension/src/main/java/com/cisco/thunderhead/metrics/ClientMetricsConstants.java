/*
 * Holds the constants of the client metrics code: type tags, default flush interval and queue
 * limits, names, client method labels, eventing paths, statistic key suffixes, summary date keys
 * and sets of context object types. The class is abstract and has only static members.
 */
package com.cisco.thunderhead.metrics;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class ClientMetricsConstants 
{
  // TYPES
  
  // Counter entries
  public static final String COUNTER_TYPE = "counter";
  public static final String EXECUTION_TYPE = "execution";
  // This is for capturing Log entries.
  public static final String LOGGER_TYPE = "logger";
  
  /**
   * 10000 ms, so the default interval is 10 seconds.
   */
  public static final int DEFAULT_CLIENT_METRICS_FLUSH_INTERVAL_IN_MILLISECONDS = 10000;

  public static final int DEFAULT_CLIENT_METRICS_QUEUE_MAX_SIZE = 10000;

  public static final int DEFAULT_CLIENT_LOGGER_QUEUE_MAX_SIZE = 10;

  public static final String DEFAULT_CLIENT_METRICS_PROJECT_NAME = "context-service-sdk-extension";

  public static final String CLIENT_METRICS_NAME = "clientmetrics";
  public static final String SERVICE_NAME = "java-api";
  
  /**
   * Together with the next constant, this gives the domain and type of the MBean object name
   * used by CSJmxServiceManager.
   */
  public static final String CONTEXT_SERVICE_PACKAGE = "com.cisco.context";
  public static final String CONTEXT_SERVICE_CLIENT_NAME = "ContextServiceClient";

  public static final String TYPE_ACCESS_TOKEN = "AccessToken";
  
  //client method names
  public static final String CLIENT_METHOD_REQUEST_TOKEN  = "RequestNew";
  public static final String CLIENT_METHOD_REFRESH_TOKEN  = "Refresh";
  public static final String CLIENT_METHOD_CREATE         = "Create"; 
  public static final String CLIENT_METHOD_GET            = "Get"; 
  public static final String CLIENT_METHOD_UPDATE         = "Update"; 
  public static final String CLIENT_METHOD_DELETE         = "Delete"; 
  public static final String CLIENT_METHOD_SEARCH         = "Search"; 
  public static final String CLIENT_METHOD_ERROR          = "error"; 
  public static final String CLIENT_METHOD_PATCH         = "patch";
  public static final String KEY_ROTATION = "RotateEncryptionKey";
  public static final String CLIENT_METHOD_FEATURES_CHANGED  = "FeaturesChanged";
  public static final String CLIENT_METHOD_APPLICATIONS_CHANGED  = "ApplicationsChanged";
  public static final String CLIENT_METHOD_DISCOVERY_GET_LIST        = "DiscoveryGetList";
  //Eventing API references
  public static final String EVENTING_API_DELTA_EVENTS_REF_URI = "/eventing/eventing/v1/deltaEvents";
  public static final String EVENTING_API_SET_EVENTS_REF_URI = "/eventing/eventing/v1/setEvents";
  public static final String EVENTING_API_LOG_EVENTS_REF_URI = "/eventing/eventing/v1/setLogEvents";

  //Metrics
  public static final String MIN = "Min";
  /**
   * With MIN above and AVG below, these suffixes are joined to a type with a dot in
   * CSJmxServiceManager's summaries, giving keys such as "Search.Max" when the type is "Search".
   */
  public static final String MAX = "Max";
  public static final String AVG = "Avg";
  public static final String MEDIAN = "Median";
  public static final String NINETY = "90th";
  public static final String STDDEV = "StdDev";
  /**
   * Used the same way for the count key, for example "Search.Count".
   */
  public static final String COUNT = "Count";
  /**
   * The on-demand summary stores the interval start under START_COLLECTION_DATE, the absolute
   * summary stores the init time under START_CLIENT_DATE, and both store the time of the call
   * under REQUEST_DATE.
   */
  public static final String START_COLLECTION_DATE = "startCollectionDateTime";
  public static final String START_CLIENT_DATE = "startClientDateTime";
  public static final String REQUEST_DATE = "statsRequestDateTime"; 
  
  /**
   * Wrapped as unmodifiable, so an add or remove on this set throws UnsupportedOperationException;
   * it holds four lower-case names.
   */
  public static final Set<String> VALID_CONTEXT_OBJECT_TYPES = Collections
  		.unmodifiableSet(new HashSet<String>(Arrays.asList("request", "workitem", "pod", "customer")));
  /**
   * Unmodifiable as well, with a single prefix, "detail".
   */
  public static final Set<String> VALID_CONTEXT_OBJECT_TYPE_PREFIXES =  Collections
  		.unmodifiableSet(new HashSet<String>(Arrays.asList("detail")));
  
  /**
   * The text CSJmxServiceManager logs for unknown types.
   */
  public static final String METHOD_TYPE_ERROR = "The method type could be wrong: ";
  
  //Search Param
  public static final String SEARCH_PARAM_TYPE = "type";
  
}
