package com.cisco.thunderhead.metrics;

/**
 * MBean interface for Client stats module which has following methods for
 * getting the client stats.
 *
 */
public interface CSStatsMBean {

    /**
     * Returns count for a given method type,  
     * returns 0 if type is unknown
     */
    public long countValue(String type);

    /**
     * Returns different stats value like average, min and max
     * for on demand data.
     */
    public double statsValue(String type, String stats);

    /**
     * Returns on demand stats summary
     */
    public String statsSummary();

    /**
     * Resets stats for on demand data collection. 
     * And next request will be for a new interval.
     */
    public void resetStats();

    /**
     * Returns absolute count for a type, if type is unknown
     * it returns 0.
     */
    public long absoluteCountValue(String type);

    /**
     * Returns absolute stats summary, including the client start date
     * and the date in which you requested stats.
     */
    public String absoluteStatsSummary();

    /**
     * Returns different stats value like average and min/max
     * for absolute param type
     */
    public double absoluteStatsValue(String type, String stats);
}
