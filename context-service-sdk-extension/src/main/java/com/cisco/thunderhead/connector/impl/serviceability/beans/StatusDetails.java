/*
 * Describes one service for serviceability output: name, URL, last heartbeat time, ping result and
 * state, with shorter Gson key names for three of the fields.
 */
package com.cisco.thunderhead.connector.impl.serviceability.beans;

import com.cisco.thunderhead.BaseBean;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StatusDetails extends BaseBean{

	/**
	 * Read and written as name in JSON, just as serviceUrl maps to url and pingStatus to ping.
	 */
	@SerializedName("name")
	@Expose
	private String serviceName;
	
	@SerializedName("url")
	@Expose
	private String serviceUrl;
	
	/**
	 * Kept as a plain string, so this class neither parses nor checks the time format.
	 */
	@Expose
	private String lastSuccessfulHeartBeatTime;
	
	@SerializedName("ping")
	@Expose
	private PingStatus pingStatus;
	
	@Expose
	private String state;
	
	public StatusDetails(){
		
	}
	/**
	 * GenericStatus uses the no-arg constructor and setters, which leaves the heartbeat time and
	 * state null; this constructor fills all five fields at once.
	 */
	public StatusDetails(String serviceName, String serviceUrl,
			String lastSuccessfulHeartBeatTime, PingStatus pingStatus, String state) {
		super();
		this.serviceName = serviceName;
		this.serviceUrl = serviceUrl;
		this.lastSuccessfulHeartBeatTime = lastSuccessfulHeartBeatTime;
		this.pingStatus = pingStatus;
		this.state = state;
	}
	public String getServiceName() {
		return serviceName;
	}
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	public String getServiceUrl() {
		return serviceUrl;
	}
	public void setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}
	public String getLastSuccessfulHeartBeatTime() {
		return lastSuccessfulHeartBeatTime;
	}
	public void setLastSuccessfulHeartBeatTime(String lastSuccessfulHeartBeatTime) {
		this.lastSuccessfulHeartBeatTime = lastSuccessfulHeartBeatTime;
	}

	public PingStatus getPingStatus() {
		return pingStatus;
	}
	public void setPingStatus(PingStatus pingStatus) {
		this.pingStatus = pingStatus;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
}
