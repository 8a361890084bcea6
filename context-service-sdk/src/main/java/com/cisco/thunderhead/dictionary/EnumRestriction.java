/*
 * A Restriction of type ENUM that holds the allowed values keyed by string. The LinkedHashMap
 * keeps keys in insertion order, and the map is stored and returned as given.
 */
package com.cisco.thunderhead.dictionary;

import java.util.LinkedHashMap;

public class EnumRestriction
        extends Restriction
{
    private LinkedHashMap<String, EnumValue> enumValues;

    public EnumRestriction(LinkedHashMap<String, EnumValue> enumValues)
    {
        this.enumValues = enumValues;
    }


    public LinkedHashMap<String, EnumValue> getEnumValues()
    {
        return enumValues;
    }


    @Override
    public RestrictionType getType()
    {
        return RestrictionType.ENUM;
    }
}
