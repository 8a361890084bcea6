package com.cisco.thunderhead.connector;

/**
 * Parameter names used in management server requests and error responses; never instantiated.
 */
public class CSManagementConstants {

  /**
   * Default name of the connectionData parameter in management server requests.
   */
  public final static String CONNECTION_DATA_PARAM_NAME = "connectionData";

  /**
   * Parameter name when response is a STATUS_ERROR
   */
  public final static String ERROR_DATA_PARAM = "error";

  /**
   * This class should not be instantiated.
   */
  private CSManagementConstants() {
  }
}
