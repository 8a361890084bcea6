/*
 * A map from parameter name to a list of values. add and addAll append to the key's list and
 * create an empty LinkedList on first use, so a repeated key collects values instead of replacing
 * them. The map constructor gives each key a one-element list.
 */
package com.cisco.thunderhead.client;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SearchParameters
        extends HashMap<String, List<String>>
{
    public SearchParameters()
    {
    }


    public SearchParameters(Map<String, String> params)
    {
        for (Map.Entry<String, String> param : params.entrySet())
        {
            add(param.getKey(), param.getValue());
        }
    }


    public void add(String key, String value)
    {
        List<String> list = getList(key);
        list.add(value);
    }


    public void addAll(String key, Collection<String> values)
    {
        List<String> list = getList(key);
        list.addAll(values);
    }


    /**
     * The new list is put into the map before it is returned, so appends made through the returned
     * reference are visible in the map.
     */
    private List<String> getList(String key)
    {
        List<String> values = get(key);
        if (values == null)
        {
            values = new LinkedList<String>();
            put(key, values);
        }
        return values;
    }
}
