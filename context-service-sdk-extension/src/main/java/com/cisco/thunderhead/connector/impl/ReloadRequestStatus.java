/*
 * Two states for a reload request: stopped or in progress.
 */
package com.cisco.thunderhead.connector.impl;

public enum ReloadRequestStatus {
	RELOAD_REQUST_STATUS_STOPPED, RELOAD_REQUEST_STATUS_IN_PROGRESS
}
