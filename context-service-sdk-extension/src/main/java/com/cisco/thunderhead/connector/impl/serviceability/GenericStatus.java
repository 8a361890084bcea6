/*
 * Builds a status record for one service from a name and URLs fixed at construction, pinging a
 * separate ping URL each time a status is asked for.
 */
package com.cisco.thunderhead.connector.impl.serviceability;

import com.cisco.thunderhead.connector.impl.serviceability.beans.StatusDetails;
import com.cisco.thunderhead.util.PingUtils;

public class GenericStatus implements StatusProvider{
	
	private String serviceName;
	private String serviceUrl;
	private String servicePingUrl;
	
	public GenericStatus(String serviceName, String serviceUrl, String servicePingUrl){
		this.serviceName = serviceName;
		this.serviceUrl = serviceUrl;
		this.servicePingUrl = servicePingUrl;
	}

	@Override
	public StatusDetails getStatus() {
		StatusDetails genericStatus = new StatusDetails();
		genericStatus.setServiceName(serviceName);
		genericStatus.setServiceUrl(serviceUrl);
		// The ping runs again on every call and is not cached; the heartbeat time and state are
		// left unset.
		genericStatus.setPingStatus(PingUtils.getPingStatus(servicePingUrl));
		return genericStatus;
	}	

}
