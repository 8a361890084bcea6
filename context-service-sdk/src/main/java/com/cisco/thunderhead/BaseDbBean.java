package com.cisco.thunderhead;

import com.cisco.thunderhead.util.RFC3339Date;
import com.google.gson.annotations.Expose;

import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.lang3.builder.CompareToBuilder;

/**
 * Abstract root bean for objects persisted to a database.
 * 
 * Defines a common set of attributes to be persisted to the database, 
 * database-neutral getters and setters for those values.
 * 
 * @param <K> The primary key type.
 */
public abstract class BaseDbBean<K> extends BaseBean implements Comparable<BaseDbBean<K>> {
    /**
     * The entity id.
     */
    @Expose
    protected K id;
    
    /**
     * The last update timestamp.
     */
    @Expose
    protected RFC3339Date lastUpdated;
    
    /**
     * A convenience getter that returns the value of the bean's primary
     * key attribute in the context of the database.
     * 
     * @return The value of the bean's primary key in the context of the database.
     */
    @XmlTransient
    public K getKey(){
        // Both key accessors read and write the same id field; @XmlTransient keeps JAXB from
        // writing it a second time as "key".
        return id  ;
    };
    
    /**
     * Setter that can be used to set the value of the primary key
     * when the bean is populated from the database.
     * 
     * @param key The primary key in the context of the database.
     */
    public void setKey(K key){
        // Same field as setId; a subclass overriding one of the two setters must override both to
        // stay consistent.
        this.id = key;
    }
    
    /**
     * A convenience getter that returns the value of the bean's primary
     * key attribute in the context of the database.
     * 
     * @return The value of the bean's primary key in the context of the database.
     */
    public K getId(){
        return this.id;
    };
    
    /**
     * Convert the passed in String id to the appropriate type and assign to this.id.
     * @param id
     */
    public abstract void convertAndSetId(String id);
    
    /**
     * Setter that can be used to set the value of the primary key
     * when the bean is populated from the database.
     * 
     * @param id The primary key in the context of the database.
     */
    public void setId(K id){
        // Subclasses should assign id through convertAndSetId when the key arrives as a String.
        this.id = id;
    }
    
    /**
     * Returns the URI identifying the bean.  URI should be 
     * implemented by each bean and should not have trailing leading slash 
     * @return URI to identify the bean for API access
     */
    @XmlTransient
    public abstract String getBeanUri();

    /**
     * The reference URL for this context entry.
     * This reference URL can be used to retrieve the package or entry using a RESTful API.
     */
    @Expose
    private String refUrl;

    /**
     * Retrieve the reference URL for this context entry. This reference URL can
     * be used to retrieve the context entry using a RESTful API. 
     * @return The reference URL. Will be null if not available.
     */
    public String getRefURL() {
    	return refUrl;
    }

    /**
     * Set the reference URL for this context entry.
     * @param refUrl
     */
    public void setRefURL(String refUrl) {
    	this.refUrl = refUrl;
    }
    
    /**
     * A timestamp that marks the last time this entity was updated.
     * 
     * @return The last update timestamp
     */
    public RFC3339Date getLastUpdated(){
        return lastUpdated;
    }
    
    /**
     * Setter that can be used to set the timestamp that
     * marks the last time this entity was updated.
     * 
     * @param lastUpdated The last update timestamp
     */
    public void setLastUpdated(RFC3339Date lastUpdated){
        this.lastUpdated = lastUpdated;
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    public int compareTo(BaseDbBean<K> o) {
        // Orders by lastUpdated, then id, then class name. CompareToBuilder puts a null before any
        // non-null value, so beans never updated sort first. Beans of the same class with equal
        // timestamp and id compare 0, and a sorted set keeps only one of them.
        return new CompareToBuilder().append(this.lastUpdated, o.lastUpdated).append(this.id, o.id).append(this.getClass().getName(), o.getClass().getName()).toComparison();
    }
}
