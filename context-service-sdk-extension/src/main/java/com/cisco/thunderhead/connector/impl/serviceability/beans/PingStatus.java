package com.cisco.thunderhead.connector.impl.serviceability.beans;

import com.cisco.thunderhead.BaseBean;
import com.google.gson.annotations.Expose;

/**
 * The answer to a ping: the HTTP status code as text, or NOT_REACHABLE, and the latency in ms.
 */
public class PingStatus extends BaseBean {
	@Expose
	private String status;

	@Expose
	private long latency;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public long getLatency() {
		return latency;
	}

	public void setLatency(long latency) {
		this.latency = latency;
	}
}
