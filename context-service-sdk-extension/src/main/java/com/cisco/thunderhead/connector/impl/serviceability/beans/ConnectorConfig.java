/*
 * Holds a connector's configuration as a Gson-annotated bean: application and org identity, SDK
 * versions, proxy, enabled features, state, timeouts, retry count and cluster settings. Every
 * field is marked @Expose, so a Gson instance set to skip unexposed fields still reads and writes
 * all of them.
 */
package com.cisco.thunderhead.connector.impl.serviceability.beans;

import com.cisco.thunderhead.BaseBean;
import com.cisco.thunderhead.connector.impl.bean.ClusterConfig;
import com.cisco.thunderhead.connector.states.ConnectorState;
import com.cisco.thunderhead.feature.Feature;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConnectorConfig extends BaseBean{

	@Expose
	private String appType;
	
	@Expose
	private String orgId;
	
	@Expose
	private String uuid;
	
	@Expose
	private String staticSdkVersion;
	
	@Expose
	private String extensionSdkVersion;
	
	@Expose
	private String proxy;
	
	@Expose
	private List<Feature> enabledFeatures;
	
	@Expose
	private String type;
	
	@Expose
	private ConnectorState state;
	
	/**
	 * Boxed so it can be null when the key is missing from parsed JSON; isLabMode reads null as
	 * false.
	 */
	@Expose
	private Boolean labMode;
	
	/**
	 * Set by the full constructor and by setReqeustTimeout; getReqeustTimeout returns it as is,
	 * null included.
	 */
	@Expose
	private Integer requestTimeout;
	
	/**
	 * The full constructor does not take this, so it stays null until setTcpTimeout is called.
	 */
	@Expose
	private Integer tcpTimeout;

	/**
	 * Boxed like labMode; getMaxRetries turns null into 0.
	 */
	@Expose
	private Integer maxRetries;

	/**
	 * Written and read under the JSON key cluster instead of the field name.
	 */
	@Expose
	@SerializedName("cluster")
	private ClusterConfig clusterConfig;
	
	public ConnectorConfig(){
		
	}
	
	/**
	 * labMode and maxRetries arrive as primitives and are autoboxed, so this constructor never
	 * leaves those two null.
	 */
	public ConnectorConfig(String appType, String orgId, String uuid, String staticSdkVersion, String extensionSdkVersion,
			String proxy, List<Feature> enabledFeatures, String type, ConnectorState state, boolean labMode, Integer requestTimeout, int maxRetries, ClusterConfig clusterConfig) {
		this.appType = appType;
		this.orgId = orgId;
		this.uuid = uuid;
		this.staticSdkVersion = staticSdkVersion;
		this.extensionSdkVersion = extensionSdkVersion;
		this.proxy = proxy;
		this.enabledFeatures = enabledFeatures;
		this.type = type;
		this.state = state;
		this.labMode = labMode;	
		this.requestTimeout = requestTimeout;
		this.maxRetries = maxRetries;
		this.clusterConfig = clusterConfig;
	}

	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getStaticSdkVersion() {
		return staticSdkVersion;
	}

	public void setStaticSdkVersion(String staticSdkVersion) {
		this.staticSdkVersion = staticSdkVersion;
	}

	public String getExtensionSdkVersion() {
		return extensionSdkVersion;
	}

	public void setExtensionSdkVersion(String extensionSdkVersion) {
		this.extensionSdkVersion = extensionSdkVersion;
	}

	public String getProxy() {
		return proxy;
	}

	public void setProxy(String proxy) {
		this.proxy = proxy;
	}

	public List<Feature> getEnabledFeatures() {
		return enabledFeatures;
	}

	public void setEnabledFeatures(List<Feature> enabledFeatures) {
		this.enabledFeatures = enabledFeatures;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public ConnectorState getState() {
		return state;
	}

	public void setState(ConnectorState state) {
		this.state = state;
	}

	public boolean isLabMode() {
		// Boolean.TRUE.equals avoids unboxing a null, which would throw NullPointerException; null
		// and false both give false.
		return Boolean.TRUE.equals(labMode);
	}

	public void setLabMode(boolean labMode) {
		this.labMode = labMode;
	}

	public Integer getReqeustTimeout() {
		return requestTimeout;
	}

	public void setReqeustTimeout(Integer reqeustTimeout) {
		this.requestTimeout = reqeustTimeout;
	}

	public int getMaxRetries() {
		// Example: a bean parsed from JSON without maxRetries holds null here and reports 0.
		return maxRetries == null ? 0 : maxRetries;
	}

	public void setMaxRetries(int maxRetries) {
		this.maxRetries = maxRetries;
	}

	public ClusterConfig getClusterConfig() {
		return clusterConfig;
	}

	public void setClusterConfig(ClusterConfig clusterConfig) {
		this.clusterConfig = clusterConfig;
	}

	public Integer getTcpTimeout() {
		return tcpTimeout;
	}

	public void setTcpTimeout(Integer tcpTimeout) {
		this.tcpTimeout = tcpTimeout;
	}

}
