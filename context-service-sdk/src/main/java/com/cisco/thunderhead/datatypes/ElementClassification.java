/*
 * Defines the three element classification strings and checks a given string against that set.
 */
package com.cisco.thunderhead.datatypes;

import java.util.Arrays;
import java.util.List;

/**
 * Provides the valid element classifications.
 * 
 */
public class ElementClassification {

    public static final String UNENCRYPTED = "UNENCRYPTED";
    public static final String ENCRYPTED   = "ENCRYPTED";
    public static final String PII         = "PII";

    private ElementClassification() {};
    
    /**
     * Arrays.asList gives a fixed-size list, and its alphabetical order has no effect on the
     * check.
     */
    private static final List<String> VALID_ELEMENT_CLASSIFICATIONS = Arrays.asList(
            ENCRYPTED,
            PII,
            UNENCRYPTED
    );

    /**
     * Uses equals, so the match is case-sensitive: "pii" or null returns false.
     */
    public static boolean isValidClassification(final String classification) {
        return VALID_ELEMENT_CLASSIFICATIONS.contains(classification);
    }

}
