/*
 * Kinds of restriction; ENUM is the only one, and it is what EnumRestriction reports.
 */
package com.cisco.thunderhead.dictionary;

public enum RestrictionType
{
    ENUM
}
