package com.cisco.thunderhead.property;

import com.cisco.thunderhead.BaseDbBean;
import com.google.gson.annotations.Expose;

import javax.xml.bind.annotation.XmlTransient;

/**
 * Represents a DB record within the Property table.
 * 
 */
public class Property extends BaseDbBean<String> {

    /**
     * Prefix for beanUri; the two-argument constructor builds "propertyName/<name>".
     */
    private static final String PROPERTY_NAME = "propertyName";

    /**
     * Gets the relative URL of the property with the given name, e.g.
     * "/management/property/v1/propertyName/x".
     */
    public static final String getRelURL(String id) {
        return "/management/property/v1/" + PROPERTY_NAME + "/" + id;
    }
    
    @Expose
    private String name;

    @Expose
    private String value;
    
    @Expose
    private String beanUri;

    public Property() {
    }

    /**
     * Constructs a Property Object with specific property attributes.
     * 
     * @param name
     *            -- property name, also used as the id.
     * @param value
     *            -- property value.
     *            
     */
    public Property(String name, String value) {
        this.name = name;
        // The name doubles as the id, so the two must stay equal.
        this.id = name;
        this.value = value;
        // beanUri is set only here and through setBeanUri. The no-arg constructor leaves it null,
        // and setName does not rebuild it.
        this.beanUri = PROPERTY_NAME + "/" + name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        // Keeps id equal to name, matching the two-argument constructor.
        this.id = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    @XmlTransient
    public String getBeanUri() {
        return beanUri;
    }

    public void setBeanUri(String beanUri) {
        this.beanUri = beanUri;
    }

    @Override
    public void convertAndSetId(String id) {
        this.id = id;
    }

    public String getLogString() {
        StringBuilder userStrBuf = new StringBuilder();

        userStrBuf.append("Property name: " + this.getName() + ", ");

        userStrBuf.append("Property value: " + this.getValue() + ", ");

        userStrBuf.append("lastUpdated: " + this.getLastUpdated());

        return userStrBuf.toString();
    }
}
