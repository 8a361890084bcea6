/*
 * Four outcomes of a software update: failure, success, delayed or cleanup.
 */
package com.cisco.thunderhead.connector.updates;

public enum UpdateStatus {

  FAILURE,
  SUCCESS,
  DELAYED,
  CLEANUP

}
