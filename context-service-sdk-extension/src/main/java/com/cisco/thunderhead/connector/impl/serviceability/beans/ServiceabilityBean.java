/*
 * Gathers a connector's status, its configuration and a list of per-service StatusDetails, with a
 * timestamp, into one Gson-annotated record.
 */
package com.cisco.thunderhead.connector.impl.serviceability.beans;

import com.cisco.thunderhead.BaseBean;
import com.cisco.thunderhead.util.RFC3339Date;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ServiceabilityBean extends BaseBean {

	@Expose
	private ConnectorStatus status;
	
	/**
	 * Serialized under the key config, so JSON readers see config rather than connectorConfig.
	 */
	@Expose
	@SerializedName("config")
	private ConnectorConfig connectorConfig;
	
	/**
	 * Serialized under the key services; each entry is one service's StatusDetails.
	 */
	@Expose
	@SerializedName("services")
	private List<StatusDetails> statusDetailsList;
	
	@Expose
	private RFC3339Date timeStamp;
	
	public ServiceabilityBean(){
		
	}
	
	/**
	 * Sets only the service list; status, config and timeStamp stay null until their setters run.
	 */
	public ServiceabilityBean(List<StatusDetails> status){
		this.statusDetailsList = status;
	}
	
	public ConnectorStatus getStatus() {
		return status;
	}
	public void setStatus(ConnectorStatus status) {
		this.status = status;
	}
	public ConnectorConfig getConnectorConfig() {
		return connectorConfig;
	}
	public void setConnectorConfig(ConnectorConfig connectorConfig) {
		this.connectorConfig = connectorConfig;
	}
	public List<StatusDetails> getStatusDetailsList() {
		return statusDetailsList;
	}
	public void setStatusDetailsList(List<StatusDetails> statusDetailsList){
		this.statusDetailsList = statusDetailsList;
	}

	public RFC3339Date getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(RFC3339Date timeStamp) {
		this.timeStamp = timeStamp;
	}
	
}
