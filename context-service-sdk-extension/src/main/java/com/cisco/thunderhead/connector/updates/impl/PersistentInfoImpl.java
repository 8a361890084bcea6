/*
 * Holds connector state as name-to-object pairs in a HashMap, so a connector can hand its state
 * across an update through addEntry and getEntry.
 */
package com.cisco.thunderhead.connector.updates.impl;

import com.cisco.thunderhead.connector.updates.PersistentInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * This is a utility class to persist connector state  
 */
public class PersistentInfoImpl implements PersistentInfo{
	/**
	 * Adding an existing name replaces its value; getEntry returns null for a name never added.
	 */
	private Map<String, Object> persistentMap = new HashMap<String, Object>();
	
	public PersistentInfoImpl(){}

	@Override
	public void addEntry(String name, Object value) {
		persistentMap.put(name, value);
	}

	@Override
	public Object getEntry(String name)
	{
		return persistentMap.get(name);
	}
	
	public int size()
	{
		return persistentMap.size();
	}
	
}
