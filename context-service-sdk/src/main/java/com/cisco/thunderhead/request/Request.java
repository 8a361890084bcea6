/*
 * Models a context request whose id is the inherited UUID and which adds an optional pod list to
 * the fields inherited from ContextBean. setPods stores an empty list as null, so getPods,
 * getPodIds and getLogString all treat "no pods" as null. copy builds a new Request, lets
 * copyFields carry the inherited fields, then sets the id, pods and refURL itself.
 */
package com.cisco.thunderhead.request;

import com.cisco.thunderhead.ContextBean;
import com.cisco.thunderhead.DataElement;
import com.cisco.thunderhead.pod.Pod;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import javax.xml.bind.annotation.XmlTransient;

public class Request extends ContextBean {

	private List<Pod> pods;

	public Request() {
	}
	
	public Request(Set<DataElement> dataElements) {
	    // A null set leaves the inherited data element collection as it was.
	    if (dataElements != null)
	    {
	        getDataElements().addAll(dataElements); 
	    }
	}
	
	public UUID getRequestId() {
		return this.id;
	}
	
	public void setRequestId(UUID requestId) 
	{
	    this.id = requestId;
	}

	public List<Pod> getPods() {
		return pods;
	}

	public void setPods(List<Pod> pods) {
	    // An empty list is stored as null, so callers never get an empty pod list back.
	    if(null!=pods && !pods.isEmpty()){
	        this.pods = pods;
	    }else{
	        this.pods = null;
	    }
	}
	
	/**
	 * Returns null, not an empty set, when there are no pods; otherwise the pod ids come back
	 * sorted by the TreeSet, with repeated ids kept once.
	 */
	public Set<UUID> getPodIds() {

        Set<UUID> idList = null;
        if (pods != null && !pods.isEmpty()) {
            idList = new TreeSet<UUID>();
            for (Pod pod : pods) {
                idList.add(pod.getPodId());
            }
        }
        return idList;
    }

	@Override
    @XmlTransient
    public String getBeanUri() {
        // A request id must be set first, because toString is called on it; id x gives
        // "requestId/x".
        return "requestId/" + this.id.toString();
    }
	
    public String getLogString() {
        StringBuilder reqStrBuf = new StringBuilder();
        
        reqStrBuf.append("Request key: " + this.getKey() + ", ");
        
        reqStrBuf.append("refUrl: " + this.getRefURL() + ", ");
        
        reqStrBuf.append("PODs: " + this.getPods() + ", ");

        if (this.getPods() != null) {
	        for(Pod pod : this.getPods())
	        {
	        	reqStrBuf.append(pod.getLogString() + ", ");
	        }
        }
        
        if (this.getDataElements() != null) {
            reqStrBuf.append("dataElements: [");
            for (DataElement de : this.getDataElements()) {
                reqStrBuf.append(de.getLogString() + ", ");
            }
            // strip the trailing separator after the last element
            if (!this.getDataElements().isEmpty()) {
                // Example: "dataElements: [a, b, " loses its final ", " and becomes "dataElements:
                // [a, b" before "], " is appended.
                reqStrBuf.delete(reqStrBuf.lastIndexOf(","), reqStrBuf.length());
            }
            reqStrBuf.append("], ");
        }

        reqStrBuf.append("fieldsets: " + this.getFieldsets() + ", ");
        
        reqStrBuf.append("workgroups: " + this.getWorkgroups() + ", ");

        reqStrBuf.append("created: " + this.getCreated() + ", ");
        
        reqStrBuf.append("lastUpdated: " + this.getLastUpdated() + ", ");
        
        reqStrBuf.append("dataEnc: *****, ");
        
        reqStrBuf.append("piiDataEnc: *****");
        
        return reqStrBuf.toString();
    }
    
    public static final String getRelURL(String id) {
        return "/context/request/v1/requestId/" + id;
    }

	@Override
	public ContextBean copy() {
		Request bean = new Request();
		
		copyFields(bean);
		
		bean.setRequestId(this.id);
		// The copy holds the same list object as this request, not a new list.
		bean.setPods(pods);
		bean.setRefURL(getRefURL());
		
		return bean;
	}
}
