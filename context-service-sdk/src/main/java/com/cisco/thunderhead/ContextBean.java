package com.cisco.thunderhead;

import com.cisco.thunderhead.datatypes.SecureContentReferenceItem;
import com.cisco.thunderhead.util.RFC3339Date;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

/**
 * A database bean representing a context service entity.
 */
public abstract class ContextBean extends BaseDbBean<UUID> {
    
    /**
     * The entity create timestamp.
     */
    @Expose
    private RFC3339Date created;
    
    /** Third-party fieldsets associated with this entity; never <code>null</code>. */
    @Expose
    private List<String> fieldsets = new LinkedList<String>();

    /** Tenant group sharing; never <code>null</code>. */
    @Expose
    private Map<String, List<SecureContentReferenceItem>> workgroups = new TreeMap<String, List<SecureContentReferenceItem>>();
    
    /** The data of this entity. **/
    @Expose
    private Set<DataElement> dataElements = new TreeSet<DataElement>();

    /** Who contributed to this entity; never <code>null</code>. */
    private List<Contributor> contributors = new ArrayList<Contributor>();

    private Contributor newContributor;

    /**
     * Default constructor.  Initializes lists to non-null empty collections.
     */
    public ContextBean() {
        super();
        
        // Sets the list a second time; the field initializer has already made it a non-null empty
        // list.
        this.fieldsets = new LinkedList<String>();
    }
    
    /**
     * Returns the live list, so changes made by callers change this bean.
     */
    public List<Contributor> getContributors() {
        return contributors;
    }

    /**
     * Copies the given list so the bean and the caller do not share it. Null clears the list
     * instead of storing null.
     */
    public void setContributors(List<Contributor> contributors) {
        if(contributors != null){
            this.contributors = new  ArrayList<Contributor>(contributors);
        }else{
            this.contributors.clear();
        }
    }

    /**
     * Only records the pending contributor; the contributors list is not changed.
     */
    public void addContributor(Contributor newContributor){
        this.newContributor = newContributor;
    }

    public Contributor getNewContributor() {
        return newContributor;
    }

    public void setNewContributor(Contributor newContributor) {
        this.newContributor = newContributor;
    }

    /**
     * The entity create timestamp.
     * 
     * @return The create timestamp.
     */
    public RFC3339Date getCreated() {
        return created;
    }
    
    /**
     * Setter that can be used to set the entity create timestamp.
     * A <code>null</code> value is ignored.
     * 
     * @param created The create timestamp.
     */
    public void setCreated(RFC3339Date created) {
        // A null argument keeps the current value, so copying a bean with no created time leaves
        // the target's value unchanged.
        if (created != null) this.created = created;
    }

    /**
     * Third-party fieldsets associated with this entity.
     * @return The fieldset list, never <code>null</code>.
     */
    public List<String> getFieldsets() {
        return fieldsets;
    }

    /**
     * Setter that can be used to set the third-party fieldsets associated with this entity.
     * A defensive copy will be made of the supplied list.
     * If <code>null</code> is specified, the fieldsets list will be cleared.
     * 
     * @param fieldsets The fieldsets.
     */
    public void setFieldsets(List<String> fieldsets) {
        if (fieldsets != null) {        
            // The caller's list is copied, so a list returned earlier by getFieldsets no longer
            // reflects this bean.
            this.fieldsets = new LinkedList<String>(fieldsets);
        } else {
            // Null clears in place, so a list returned earlier by getFieldsets is emptied too.
            this.fieldsets.clear();
        }
    }
    
     /**
     * The data of this entity.
     * @return The set of data, never <code>null</code>.
     */
    public Set<DataElement> getDataElements() {
        return dataElements;
    }

    /**
     * Setter that can be used to set the data of this entity.
     * A defensive copy will be made of the supplied set.
     * If <code>null</code> is specified, the set will be cleared.
     * 
     * @param dataElements The data of this entity.
     */
    public void setDataElements(Set<DataElement> dataElements) {
        if (dataElements != null) {        
            // A new TreeSet uses DataElement.compareTo, so elements comparing 0 collapse to one,
            // and the input's own order or comparator is not kept.
            this.dataElements = new TreeSet<DataElement>(dataElements);
        } else {
            // Cleared in place, like the fieldsets list.
            this.dataElements.clear();
        }
    }
    
    /**
     * Get the tenant group sharing settings; never <code>null</code>.
     * @return The tenant group sharing settings
     */
    public Map<String, List<SecureContentReferenceItem>> getWorkgroups() {
    	return this.workgroups;
    }

    /**
     * Setter that can be used to set the tenant group sharing settings.
     * A defensive copy will be made of the supplied map.
     * If <code>null</code> is specified, the map will be cleared.
     * 
     * @param workgroups The tenant group sharing settings.
     */
    public void setWorkgroups(Map<String, List<SecureContentReferenceItem>> workgroups) {
    	if (workgroups != null) {
            // Only the map is copied; the lists stored as values are shared with the caller. A
            // null key throws NullPointerException under TreeMap natural ordering.
            this.workgroups = new TreeMap<String, List<SecureContentReferenceItem>>(workgroups);
    	} else {
    		// Cleared in place, like the fieldsets list.
    		this.workgroups.clear();
    	}
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void convertAndSetId(String id) {
        // UUID.fromString throws IllegalArgumentException on a malformed string and
        // NullPointerException on null.
        this.id = UUID.fromString(id);
    }

    /**
     * @return A copy of this object
     */
    public abstract ContextBean copy();

    /**
     * Copy the contents of this object's fields to newBean
     */
    protected void copyFields(ContextBean newBean) {

        // Each setter copies the collection, so newBean gets its own map, list and set, but shares
        // the elements and workgroup value lists.
        newBean.setWorkgroups(this.workgroups);
        // setCreated ignores null, so a null created is not carried over.
        newBean.setCreated(this.created);
        // Unlike created, a null lastUpdated overwrites the value in newBean.
        newBean.setLastUpdated(this.lastUpdated);
        newBean.setFieldsets(this.fieldsets);
        newBean.setDataElements(dataElements);
              
    }
}
