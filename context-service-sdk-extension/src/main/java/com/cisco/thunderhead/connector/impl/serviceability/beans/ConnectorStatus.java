/*
 * Summarises connector health as an overall status string, counts of successful and failed
 * upgrades, and the last saved error, all exposed to Gson.
 */
package com.cisco.thunderhead.connector.impl.serviceability.beans;

import com.cisco.thunderhead.BaseBean;
import com.google.gson.annotations.Expose;

public class ConnectorStatus extends BaseBean{

	@Expose
	private String overallStatus;
	
	@Expose
	private int successfulUpgradeCount;
	
	@Expose
	private int failureUpgradeCount;
	
	@Expose
	private String lastSavedError;
	
	public ConnectorStatus(){
		
	}
	
	/**
	 * lastSavedError is not taken here and stays null until setLastSavedError is called.
	 */
	public ConnectorStatus(String overallStatus, int successfulUpgradeCount, int failureUpgradeCount) {
		super();
		this.overallStatus = overallStatus;
		this.successfulUpgradeCount = successfulUpgradeCount;
		this.failureUpgradeCount = failureUpgradeCount;
	}
	public String getOverallStatus() {
		return overallStatus;
	}
	public void setOverallStatus(String overallStatus) {
		this.overallStatus = overallStatus;
	}
	public int getSuccessfulUpgradeCount() {
		return successfulUpgradeCount;
	}
	public void setSuccessfulUpgradeCount(int successfulUpgradeCount) {
		this.successfulUpgradeCount = successfulUpgradeCount;
	}
	public int getFailureUpgradeCount() {
		return failureUpgradeCount;
	}
	public void setFailureUpgradeCount(int failureUpgradeCount) {
		this.failureUpgradeCount = failureUpgradeCount;
	}

	public String getLastSavedError() {
		return lastSavedError;
	}

	public void setLastSavedError(String lastSavedError) {
		this.lastSavedError = lastSavedError;
	}

}
