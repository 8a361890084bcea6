/*
 * Lists three summary statistics: average, minimum and maximum.
 */
package com.cisco.thunderhead.metrics;

public enum Stats {
    AVG, MIN, MAX
}
