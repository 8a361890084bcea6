/*
 * Holds a context record made of customer and parent ids, a type string fixed at construction, a
 * state that starts as the active constant, an optional media type and a sorted tag set, and each
 * of these fields is marked with ExposeMember. The nested Types and States classes supply the
 * usual string values for type and state. getBeanUri builds a path from the inherited id. copy
 * builds a new object by filling the inherited fields through copyFields and then setting this
 * class's own fields.
 */
package com.cisco.thunderhead;

import com.cisco.thunderhead.tag.Tag;

import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import javax.xml.bind.annotation.XmlTransient;

public class ContextObject extends ContextBean
{
    @ExposeMember
    private UUID customerId;

    @ExposeMember
    private UUID parentId;

    @ExposeMember
    private String type;

    public static class Types {
        private Types() {}

        public static final String REQUEST = "request";
        public static final String WORK_ITEM = "workitem";
        public static final String POD = "pod";
        public static final String CUSTOMER = "customer";
        public static final String DETAIL = "detail";
    }

    public static class States {
        private States() {}

        public static final String ACTIVE = "active";
        public static final String CLOSED = "closed";
    }

    @ExposeMember
    private String state = States.ACTIVE;

    @ExposeMember
    private String mediaType = null;

    /**
     * With no comparator, the TreeSet keeps tags in natural order, so adding a Tag that is not
     * Comparable throws ClassCastException.
     */
    @ExposeMember
    private Set<Tag> tags = new TreeSet<Tag>();


    /**
     * The type is set only here and has no setter, which is why copy passes it back through this
     * constructor.
     */
    public ContextObject(String type)
    {
        this.type = type;
    }


    public UUID getCustomerId()
    {
        return customerId;
    }


    public void setCustomerId(UUID customerId)
    {
        this.customerId = customerId;
    }


    public UUID getParentId()
    {
        return parentId;
    }


    public void setParentId(UUID parentId)
    {
        this.parentId = parentId;
    }


    public String getType()
    {
        return type;
    }


    public String getState()
    {
        return state;
    }


    /**
     * Any string is accepted here; the States constants are not enforced.
     */
    public void setState(String podState)
    {
        this.state = podState;
    }


    public String getMediaType()
    {
        return mediaType;
    }


    public void setMediaType(String mediaType)
    {
        this.mediaType = mediaType;
    }


    public Set<Tag> getTags()
    {
        return tags;
    }


    public void setTags(Set<Tag> tags)
    {
        // The given set is stored as is, so later changes the caller makes to it show in this
        // object. Null is accepted, and copy keeps it null.
        this.tags = tags;
    }


    @Override
    @XmlTransient
    public String getBeanUri()
    {
        // The id comes from the superclass; for an id that prints as abc this gives "id/abc".
        // XmlTransient keeps this derived value out of XML binding.
        return "id/" + id;
    }


    /**
     * copyFields fills the inherited fields first, then this class's own fields are set. The copy
     * gets a set of tags of its own.
     */
    @Override
    public ContextObject copy()
    {
        ContextObject bean = new ContextObject(type);
        copyFields(bean);

        bean.setParentId(parentId);
        bean.setCustomerId(customerId);
        // refURL is read through the inherited getter because it is not a field of this class.
        bean.setRefURL(getRefURL());
        bean.setMediaType(mediaType);
        bean.setState(state);
        bean.setTags(tags == null ? null : new TreeSet<Tag>(tags));


        return bean;
    }


}
