/*
 * Holds one pod: a ContextBean with a customer and request id, a sorted tag set, a state string
 * and a media type. The pod id is the id field inherited from ContextBean. getLogString builds a
 * log summary that masks the encrypted data fields, and copy builds a new Pod that carries both
 * inherited and Pod-specific fields.
 */
package com.cisco.thunderhead.pod;

import com.cisco.thunderhead.ContextBean;
import com.cisco.thunderhead.Contributor;
import com.cisco.thunderhead.DataElement;
import com.cisco.thunderhead.tag.Tag;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import javax.xml.bind.annotation.XmlTransient;

public class Pod extends ContextBean {

    private UUID customerId;
    private UUID requestId;
    /**
     * A TreeSet orders tags by Tag's natural ordering and keeps tags that compare equal only once.
     */
    private Set<Tag> tags = new TreeSet<Tag>();
    /**
     * New pods start in the active state.
     */
    private String state = "active";
    private String mediaType = null;

    public Pod(){}

    /**
     * A null set leaves the inherited data elements as they are.
     */
    public Pod(Set<DataElement> dataElements){
        if(dataElements != null){
            this.getDataElements().addAll(dataElements);
        }
    }

    /**
     * podId and the inherited id are one value.
     */
    public UUID getPodId() {
        return super.id;
    }

    public void setPodId(UUID podId) {
        super.id = podId;
    }

    public UUID getCustomerId() {
        return customerId;
    }

    public void setCustomerId(UUID customerId) {
        this.customerId = customerId;
    }

    public UUID getRequestId() {
        return requestId;
    }

    public void setRequestId(UUID requestId) {
        this.requestId = requestId;
    }
    public Set<Tag> getTags() {
        return tags;
    }

    /**
     * Copies the given set into a new TreeSet, so later changes to the caller's set do not reach
     * the pod; null empties the current set rather than storing null.
     */
    public void setTags(Set<Tag> tags) {
        if(tags != null){
            this.tags = new TreeSet<Tag>(tags);
        }
        else{
            this.tags.clear();
        }
    }

    @XmlTransient
    @Override
    public String getBeanUri() {
        // Needs the id to be set, because toString on a null id throws NullPointerException.
        return ("podId/" + id.toString());
    }

    /**
     * Builds a one-line summary for logs; the encrypted data fields print as asterisks instead of
     * their contents.
     */
    public String getLogString(){
        StringBuilder podStrBuf = new StringBuilder();
        podStrBuf.append("POD key: " + getKey() + ", ");
        podStrBuf.append("refUrl: " + getRefURL() + ", ");
        podStrBuf.append("customerId: " + getCustomerId() + ", ");
        podStrBuf.append("state: " + (state == null ? "null":getState()) + ", ");
        podStrBuf.append("mediaType: " + (mediaType == null? "null":getMediaType()) + ", ");
        podStrBuf.append("requestId: " + getRequestId() + ", ");
        podStrBuf.append("contributors: " + getContributors() + ", ");
        podStrBuf.append("newContributor: " + getNewContributor() + ", ");
        podStrBuf.append("fieldsets: " + getFieldsets() + ", ");
        podStrBuf.append("workgroups: " + getWorkgroups() + ", ");
        podStrBuf.append("tags: " + getTags() + ", ");
        if(getDataElements() == null){
            podStrBuf.append("dataElements: null, ");
        }else{
            podStrBuf.append("dataElements: [");
            if(getDataElements().isEmpty()){
                podStrBuf.append("], ");
            }else{
                for(DataElement de : getDataElements()){
                    podStrBuf.append(de.getLogString() + ", ");
                }
                // Cuts the separator after the last element, so "[a, b, " becomes "[a, b" before
                // the bracket closes.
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

    /**
     * Returns the last entry in the contributor list; needs at least one entry, because an empty
     * list makes get(-1) throw.
     */
    public Contributor getLastUpdatedBy(){
        List<Contributor> contributorList = getContributors();
        return contributorList.get(contributorList.size() - 1);
    }

    /**
     * For id abc this gives /context/pod/v1/podId/abc.
     */
    public static final String getRelURL(String id){
        return("/context/pod/v1/podId/" + id);
    }

    public void setMediaType(String mediaType)
    {
        this.mediaType = mediaType;
    }

    public String getMediaType()
    {
        return mediaType;
    }

    public String getState()
    {
        return state;
    }

    public void setState(String podState)
    {
        this.state = podState;
    }

    /**
     * Fills the inherited fields through copyFields, then sets Pod's own fields; tags pass through
     * setTags and so land in a new TreeSet.
     */
    public ContextBean copy(){
        Pod bean = new Pod();
        copyFields(bean);
        bean.setRequestId(requestId);
        bean.setCustomerId(customerId);
        bean.setContributors(getContributors());
        bean.setNewContributor(getNewContributor());
        bean.setMediaType(mediaType);
        bean.setTags(tags);
        bean.setPodId(id);
        bean.setState(state);
        bean.setRefURL(getRefURL());
        return bean;

    }
}
