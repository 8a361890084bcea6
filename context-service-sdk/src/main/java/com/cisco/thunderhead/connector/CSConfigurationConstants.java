package com.cisco.thunderhead.connector;

/**
 * Holds property key names, not values. Callers look the values up under these keys, so renaming a
 * key changes what is read.
 */
public class CSConfigurationConstants {

  /**
   * Minimum number of retries that should be attempted for HTTP submits
   */
  public static final String MINIMUM_MAX_RETRIES_PROPERTY = "maxRetries";

  /**
   * Timeout used for requests.
   */
  public static final String REQUEST_TIMEOUT_PROPERTY = "requestTimeout";

  /**
   * Override property to indicate to a client that it is running in a lab or
   * test environment. Clients will need to read this property explicitly to
   * determine whether and how it affects their behavior.
   */
  public static final String LAB_MODE_PROPERTY = "labMode";

  /**
   * This class should not be instantiated.
   */
  private CSConfigurationConstants() {
  }
}
