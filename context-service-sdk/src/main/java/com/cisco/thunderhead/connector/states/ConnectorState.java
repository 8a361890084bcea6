package com.cisco.thunderhead.connector.states;

/**
 * Connector states
 */
public enum ConnectorState {

  /** In this state, connector is not connected to the server */
  STOPPED,

  /**
   * In this state, connector is not registered with the server and, in case of autoregistration, the
   * connector is in the process of requesting an org id
   */
  UNREGISTERED,

  /**
   * In this state, a machine account has been established for the connector and it can subscribe
   * to other services
   */
  REGISTERED

}
