package com.cisco.thunderhead.connector.states;

/**
 * Listener for changes in state of the connector
 * 
 */
public interface ConnectorStateListener {

  /**
   * The state of the connector has changed. Before this notification, oldState was the connector
   * state and after, newState is the state of the connector
   * 
   * @param oldState the old state of the connector
   * @param newState the new state of the connector at the time this call is made
   */
  public void stateChanged(ConnectorState oldState, ConnectorState newState);
}
