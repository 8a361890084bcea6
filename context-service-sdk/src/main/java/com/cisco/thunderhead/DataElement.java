package com.cisco.thunderhead;

import com.cisco.thunderhead.util.DataElementComparator;
import com.google.gson.annotations.Expose;

import org.apache.commons.lang3.tuple.ImmutablePair;

/**
 * A general context data key-value pair consisting of a name and value.
 */
public class DataElement extends BaseBean implements Comparable<DataElement>{
    /** The key value pair of the data element. **/
    @Expose
    private ImmutablePair<String, Object> keyValuePair;

    /** The data element type. **/    
    @Expose
    private String type;

    /**
     * Default constructor
     */
    public DataElement(){
    }

    /**
     * Create a general context data key-value pair.
     * @param dataKey the name of the data key
     * @param dataValue the value of the data
     */
    public <T> DataElement(String dataKey, T dataValue) {
        // The value is stored as Object, so its generic type T is lost once stored.
        this.keyValuePair = new ImmutablePair<String, Object>(
            dataKey, dataValue);
    }

    /**
     * Create a general context data key-value pair with a type.
     * @param dataKey the name of the data key
     * @param dataValue the value of the data
     * @param type the type of the data ("xs:string", "xs:int")
     */
    public <T> DataElement(String dataKey, T dataValue, String type) {
        // The type string is stored as given and is not checked against the value.
        this.keyValuePair = new ImmutablePair<String, Object>(
            dataKey, dataValue);
        this.type = type;
    }

    /**
     * Null for a bean built with the default constructor until setKeyValuePair is called.
     */
    public ImmutablePair<String,Object> getKeyValuePair() {
        return keyValuePair;
    }

    /**
     * Setter that can be used to set the key value pair.
     * @param keyValuePair a key value pair.
     */
    public void setKeyValuePair(ImmutablePair<String,Object> keyValuePair) {
        this.keyValuePair = keyValuePair;
    }


    /**
     * The data key value of this data element.
     * 
     * @return the data key value of this data element
     */
    public String getDataKey() {
        // Throws NullPointerException when no key value pair has been set.
        return keyValuePair.getLeft();
    }

    /**
     * The data value of this data element.
     * 
     * @return the data value of this data element
     */
    public Object getDataValue() {
        // Throws NullPointerException when no key value pair has been set.
        return keyValuePair.getRight();
    }

    /**
     * The type of this data element.
     * 
     * @return the type of this data element ("xs:string", "xs:int")
     */
    public String getType() {
        return type;
    }

    /**
     * Set the type of this data element
     * @param type eg "xs:string", "xs:int"
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * The log string of this data element. Note that the key and value are
     * masked and not included.
     * 
     * @return A log string of the data element.
     */
    public String getLogString() {
        StringBuilder logString = new StringBuilder();
        // Key and value are replaced by a fixed mask so data contents never reach the log.
        logString.append("dataElement key and value: *****:*****, ");
        // Prints "null" when no type has been set.
        logString.append("type: " + getType());
        return logString.toString();
    }


    /** 
     * {@inheritDoc}
     */
    @Override
    public int compareTo(DataElement obj) {
        // ContextBean keeps data elements in a TreeSet, so this ordering also decides which
        // elements count as duplicates.
        DataElementComparator comparator = new DataElementComparator();
        return comparator.compare(this, obj);
    }
}
