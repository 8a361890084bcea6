/*
 * Contract for anything that reports one service's status as a StatusDetails.
 */
package com.cisco.thunderhead.connector.impl.serviceability;

import com.cisco.thunderhead.connector.impl.serviceability.beans.StatusDetails;

public interface StatusProvider {
	public StatusDetails getStatus();
}
