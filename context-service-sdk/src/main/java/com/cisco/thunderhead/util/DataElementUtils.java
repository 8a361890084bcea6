/*
 * Converts between a set of DataElement objects and a plain key-to-value map, in either direction.
 * A value whose Java type is in the type map keeps its type and gets that type's name. Any other
 * value is stored as its toString text, typed "string".
 */
package com.cisco.thunderhead.util;

import com.cisco.thunderhead.DataElement;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

public class DataElementUtils
{
    /**
     * Lookup is by exact runtime class, so a subclass or any type not listed here falls through to
     * the string case.
     */
    private static final Map<Class<?>, String> DATA_TYPE_MAP = new HashMap<Class<?>, String>();
    
    static
    {
        DATA_TYPE_MAP.put(Integer.class, "integer");
        DATA_TYPE_MAP.put(Double.class, "double");
        DATA_TYPE_MAP.put(Long.class, "long");
        DATA_TYPE_MAP.put(Boolean.class, "boolean");
        DATA_TYPE_MAP.put(String.class, "string");
    }
    
    private DataElementUtils()
    {
    }
    
    public static Map<String, Object> convertDataSetToMap(Set<DataElement> dataElements)
    {
        // The TreeMap returns keys in sorted order; when two elements share a key, the one
        // iterated later overwrites the earlier value.
        Map<String, Object> data = new TreeMap<String, Object>();
        
        if( CollectionUtils.isNotEmpty(dataElements))
        {
            for( DataElement dataElement : dataElements )
            {
                data.put(dataElement.getDataKey(), dataElement.getDataValue());
            }
        }
        
        return data;
    }
    
    public static Set<DataElement> convertDataMapToSet(Map<String, Object> data)
    {
        Set<DataElement> dataElements = new TreeSet<DataElement>();
        
        if( MapUtils.isNotEmpty(data) )
        {
            for( Map.Entry<String, Object> entry : data.entrySet() )
            {
                // Entries with a null key or a null value are dropped rather than stored.
                if(entry.getKey() != null && entry.getValue() != null)
                {
                    addToSet(dataElements, entry);
                }
            }
        }
        
        return dataElements;
    }

    private static void addToSet(
            Set<DataElement> dataElements,
            Map.Entry<String, Object> entry)
    {
        if(DATA_TYPE_MAP.containsKey(entry.getValue().getClass()))
        {
            dataElements.add(new DataElement(entry.getKey(), entry.getValue(), DATA_TYPE_MAP.get(entry.getValue().getClass())));
        }
        else
        {
            // Example: a Float 3.5f becomes the text "3.5" with type "string", while an Integer 5
            // stays 5 with type "integer".
            dataElements.add(new DataElement(entry.getKey(), entry.getValue().toString(), "string"));
        }
    }
}
