package com.cisco.thunderhead.client;

/*
 *   Conditional operations for search criteria
 */
public enum Operation {
    /** AND the query parameters */
    AND,
    /** OR the query parameters */
    OR
            
            
}
