/*
 * Carries a context record in the shape the REST service uses, with encrypted payload strings,
 * element hash sets and an org id alongside the plain fields. The ContextBean constructor copies
 * an SDK bean in: it lowercases the bean's class name into type and picks up Pod- or
 * ContextObject-specific fields. toSDKBean goes the other way by matching type against Pod,
 * Request and Customer, falling back to a generic ContextObject. Both directions use
 * genRestBeanURL to fill in refURL, and the SDK branches share setCommonFields. Collection setters
 * copy their input, and getLogString masks the encrypted fields.
 */
package com.cisco.thunderhead.rest;

import com.cisco.thunderhead.BaseDbBean;
import com.cisco.thunderhead.ContextBean;
import com.cisco.thunderhead.ContextObject;
import com.cisco.thunderhead.Contributor;
import com.cisco.thunderhead.DataElement;
import com.cisco.thunderhead.customer.Customer;
import com.cisco.thunderhead.datatypes.SecureContentReferenceItem;
import com.cisco.thunderhead.pod.Pod;
import com.cisco.thunderhead.request.Request;
import com.cisco.thunderhead.tag.Tag;
import com.cisco.thunderhead.util.RFC3339Date;
import com.cisco.thunderhead.util.Utils;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.lang3.StringUtils;

/**
 * This is a bean used to send and receive data back and forth between the Context REST service. It contains
 * fields unique to REST and the REST service.
 */
public class ContextRestBean extends BaseDbBean<UUID> {
	/*
	 * _uri, _id, created, refURL, lastUpdated, state, type, mediaType, customerId, parentId, fieldsets, dataElements,
	 * contributors, newContributor, tags
	 */
	@Expose
	private String dataEnc;
	
	@Expose
	private String piiDataEnc;
	
	@Expose
	private String orgId;
	
	@Expose
	private Set<DataElement> piiElementHashes;
	
	@Expose
	private Set<DataElement> encryptedElementHashes;
	
	@Expose
	private Set<DataElement> unencryptedElementHashes;
	
	@Expose
	private UUID customerId;
	
	@Expose
	private UUID parentId;
	
	@Expose
	private List<Contributor> contributors = new ArrayList<Contributor>();
	
	@Expose
	private Contributor newContributor;
	
	@Expose
	private Set<Tag> tags = null;
	
	/**
	 * Stays "active" until the converting constructor or setState replaces it.
	 */
	@Expose
	private String state = "active";
	
	@Expose
	private String mediaType = null;
	
	@Expose
	private String type;
	
	@Expose
	private Set<String> wgs = null;
	
	@Expose
	private RFC3339Date created;
	
	@Expose
	private List<String> fieldsets = new LinkedList<String>();
	
	/**
	 * TreeMap keeps workgroups sorted by name.
	 */
	@Expose
	private Map<String, List<SecureContentReferenceItem>> workgroups = new TreeMap<String, List<SecureContentReferenceItem> >();
	
	/**
	 * TreeSet keeps data elements in their natural order, so elements that compare equal are
	 * stored once.
	 */
	@Expose
	private Set<DataElement> dataElements = new TreeSet<DataElement>();
	
	/**
	 * Simple class names such as "Pod"; toSDKBean compares them to type ignoring case, which
	 * matches the lowercased "pod" the converting constructor writes.
	 */
	private static final String POD_TYPE = Pod.class.getSimpleName();
	
	private static final String REQUEST_TYPE = Request.class.getSimpleName();
	
	private static final String CUSTOMER_TYPE = Customer.class.getSimpleName();
	
	public ContextRestBean() {
		super();
	}
	
	/**
	 * Copy constructor that converts from a ContextBean to ContextRestBean.
	 *
	 * @param bean ContextBean to be converted to ContextRestBean
	 */
	public ContextRestBean(ContextBean bean) {
		super();
		
		setDataElements(bean.getDataElements());
		setId(bean.getId());
		setLastUpdated(bean.getLastUpdated());
		setCreated(bean.getCreated());
		setFieldsets(bean.getFieldsets());
		setWorkgroups(bean.getWorkgroups());
		setContributors(bean.getContributors());
		// thunderhead's type names get downcased over the wire
		setType(StringUtils.lowerCase(bean.getClass().getSimpleName()));
		
		// Pod is tested first; its request id becomes parentId, mirroring toSDKBean where parentId
		// goes back through setRequestId.
		if (bean instanceof Pod) {
			Pod p = (Pod) bean;
			setCustomerId(p.getCustomerId());
			setNewContributor(p.getNewContributor());
			setMediaType(p.getMediaType());
			setParentId(p.getRequestId());
			setTags(p.getTags());
			setState(p.getState());
		} else if (bean instanceof ContextObject) {
			ContextObject g = (ContextObject) bean;
			setCustomerId(g.getCustomerId());
			setParentId(g.getParentId());
			setNewContributor(g.getNewContributor());
			setState(g.getState());
			setMediaType(g.getMediaType());
			setTags(g.getTags());
			// Replaces the lowercased class name with the object's own type, so generic objects
			// keep their custom type on the wire.
			setType(g.getType());
		}
		
		// Runs last because genRestBeanURL reads the id and type set above; e.g. an empty refURL
		// with type "pod" and an id gives "/context/pod/v1/id/" followed by the id.
		setRefURL(genRestBeanURL(bean.getRefURL()));
	}
	
	/**
	 * A null or empty refUrl with a known id gives a path built from type and id; in every other
	 * case, including an empty refUrl with no id, the input goes to Utils.setObjTypeToUrl together
	 * with the current type.
	 */
	private String genRestBeanURL(String refUrl) {
		return (StringUtils.isEmpty(refUrl) && id != null)
			? String.format("/context/%s/v1/id/%s", type, id) : Utils.setObjTypeToUrl(refUrl, type);
	}
	
	/**
	 * Convert this to the appropriate SDK context bean.
	 *
	 * @return Depending on the type: Pod, Request, Customer, or ContextObject (generic)
	 */
	public ContextBean toSDKBean() {
		// Only Pod receives type-specific fields; Request and Customer get the common fields
		// alone, and any other type, or a null one, becomes a ContextObject.
		if (POD_TYPE.equalsIgnoreCase(type)) {
			Pod p = new Pod();
			setCommonFields(p);
			p.setCustomerId(getCustomerId());
			p.setMediaType(getMediaType());
			p.setRequestId(getParentId());
			p.setTags(getTags());
			p.setState(getState());
			return p;
		}
		if (REQUEST_TYPE.equalsIgnoreCase(type)) {
			Request r = new Request();
			setCommonFields(r);
			return r;
		}
		if (CUSTOMER_TYPE.equalsIgnoreCase(type)) {
			Customer c = new Customer();
			setCommonFields(c);
			return c;
		}
		return toContextObject();
	}
	
	/**
	 * Use the type field to figure out what the type of the SDK object will be.
	 *
	 * @return ContextObject that is of the type from the type field
	 */
	public ContextObject toContextObject() {
		// The type string is passed through unchanged, so a custom type survives the round trip
		// from the converting constructor.
		ContextObject g = new ContextObject(getType());
		setCommonFields(g);
		g.setCustomerId(getCustomerId());
		g.setParentId(getParentId());
		g.setState(getState());
		g.setMediaType(getMediaType());
		g.setTags(getTags());
		
		return g;
	}
	
	// All common fields between SDK context beans
	private void setCommonFields(ContextBean bean) {
		bean.setDataElements(getDataElements());
		bean.setId(getId());
		bean.setLastUpdated(getLastUpdated());
		bean.setCreated(getCreated());
		bean.setFieldsets(getFieldsets());
		// refURL is regenerated rather than copied, so the SDK bean gets the built path when this
		// bean has none.
		bean.setRefURL(genRestBeanURL(getRefURL()));
		bean.setWorkgroups(getWorkgroups());
		// Contributors are appended to the target bean's existing list instead of replacing it.
		bean.getContributors().addAll(getContributors());
	}
	
	/**
	 * The encrypted contextBean.
	 *
	 * @param dataEnc
	 */
	public void setDataEnc(String dataEnc) {
		this.dataEnc = dataEnc;
	}

	
	public String getDataEnc() {
		return dataEnc;
	}

	public String getPiiDataEnc() {
		return piiDataEnc;
	}

	public void setPiiDataEnc(String piiDataEnc) {
		this.piiDataEnc = piiDataEnc;
	}
	
	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public UUID getCustomerId() {
		return customerId;
	}
	
	public void setCustomerId(UUID customerId) {
		this.customerId = customerId;
	}

	public UUID getParentId() {
		return parentId;
	}
	
	public void setParentId(UUID parentId) {
		this.parentId = parentId;
	}
	
	public List<Contributor> getContributors() {
		return contributors;
	}
	
	public void setContributors(List<Contributor> contributors) {
		this.contributors = contributors;
	}
	
	public Contributor getNewContributor() {
		return newContributor;
	}
	
	public void setNewContributor(Contributor newContributor) {
		this.newContributor = newContributor;
	}
	
	public Set<Tag> getTags() {
		return tags;
	}
	
	public void setTags(Set<Tag> tags) {
		this.tags = tags;
	}
	
	public String getState() {
		return state;
	}
	
	public void setState(String state) {
		this.state = state;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}

	public Set<String> getWgs() {
		return wgs;
	}

	public void setWgs(Set<String> wgs) {
		this.wgs = wgs;
	}

	public RFC3339Date getCreated() {
		return created;
	}
	
	public void setCreated(RFC3339Date created) {
		// A null value is ignored, keeping any earlier created time.
		if (created != null) 
			this.created = created;	
	}
	
	public List<String> getFieldsets() {
		return fieldsets;
	}
	
	public void setFieldsets(List<String> fieldsets) {
		// Stores a private copy; null empties the current list instead of storing null, so
		// getFieldsets never returns null. Data elements and workgroups below follow the same
		// rule.
		if (fieldsets != null) {
			this.fieldsets = new LinkedList<String>(fieldsets);
		}
		else {
			this.fieldsets.clear();
		}
			
	}
	
	public Set<DataElement> getDataElements() {
		return dataElements;
	}
	
	public void setDataElements(Set<DataElement> dataElements) {
		if (dataElements != null) {
			// Copying into a TreeSet re-sorts the input and collapses elements that compare equal.
			this.dataElements = new TreeSet<DataElement>(dataElements);
		}
		else {
			this.dataElements.clear();
		}
		
	}

	public Map<String, List<SecureContentReferenceItem>> getWorkgroups() {
		return workgroups;
	}

	public void setWorkgroups(Map<String, List<SecureContentReferenceItem> > workgroups) {
		if (workgroups != null) {
			// Only the map is copied; the value lists are the caller's own list objects.
			this.workgroups = new TreeMap<String, List<SecureContentReferenceItem>>(workgroups);
		}
		else {
			this.workgroups.clear();
		}
	}

	public Set<DataElement> getPiiElementHashes() {
		return piiElementHashes;
	}

	public void setPiiElementHashes(Set<DataElement> piiElementHashes) {
		this.piiElementHashes = piiElementHashes;
	}

	public Set<DataElement> getEncryptedElementHashes() {
		return encryptedElementHashes;
	}

	public void setEncryptedElementHashes(Set<DataElement> encryptedElementHashes) {
		this.encryptedElementHashes = encryptedElementHashes;
	}

	public Set<DataElement> getUnencryptedElementHashes() {
		return unencryptedElementHashes;
	}

	public void setUnencryptedElementHashes(Set<DataElement> unencryptedElementHashes) {
		this.unencryptedElementHashes = unencryptedElementHashes;
	}

	@Override
	public void convertAndSetId(String id) {
		// UUID.fromString throws IllegalArgumentException for text that is not a UUID, leaving id
		// unchanged.
		this.id = UUID.fromString(id);
	}

	@Override
	@XmlTransient
	public String getBeanUri() {
		return "id/" + id.toString();
	}
	
	/*
	 *  - ensure data enc info is not output
	 */
	public String getLogString() {
		// Fields are appended in a fixed order as "name: value, ", and only the final piiDataEnc
		// entry has no trailing separator.
		StringBuilder podStrBuf = new StringBuilder();
		podStrBuf.append("ID: " + getKey() + ", ");
		podStrBuf.append("refUrl: " + getRefURL() + ", ");
		podStrBuf.append("customerId: " + getCustomerId() + ", ");
		podStrBuf.append("state: " + (this.state == null ? "null" : getState()) + ", ");
		podStrBuf.append("mediaType: " + (this.mediaType == null ? "null" : getMediaType()) + ", ");
		podStrBuf.append("parentId: " + getParentId() + ", ");
		podStrBuf.append("contributors: " + getContributors() + ", ");
		podStrBuf.append("newContributor: " + getNewContributor() + ", ");
		podStrBuf.append("fieldsets: " + getFieldsets() + ", ");
		podStrBuf.append("workgroups: " + getWorkgroups() + ", ");
		podStrBuf.append("tags: " +  getTags() + ", ");
		if (getDataElements() == null) {
			podStrBuf.append("dataElements: null, ");
		}
		else {
			podStrBuf.append("dataElements: [");
			if (getDataElements().isEmpty()) {
				podStrBuf.append("], ");
			}
			else {
				// Each element contributes its own log string rather than its full toString.
				for (DataElement de : getDataElements()) {
					podStrBuf.append(de.getLogString() + ", ");
				}
				// Cuts the separator after the last element before closing the bracket: "a, b, "
				// becomes "a, b" and then "a, b], ".
				podStrBuf.delete(podStrBuf.lastIndexOf(","), podStrBuf.length());
				podStrBuf.append("], ");
			}
		}
		podStrBuf.append("created: " + getCreated() + ", ");
		podStrBuf.append("lastUpdated: " + getLastUpdated() + ", ");
		podStrBuf.append("dataEnc: *****, ");
		podStrBuf.append("piiDataEnc: *****");
		
		return podStrBuf.toString();
	}
	
}
