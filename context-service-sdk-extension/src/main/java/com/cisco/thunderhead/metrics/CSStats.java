/*
 * Adapts CSStatsMBean to a CSJmxServiceManager, passing each JMX operation straight to the
 * matching manager method. The manager creates and registers this object, and resetStats clears
 * only the on-demand data, never the absolute totals.
 */
package com.cisco.thunderhead.metrics;

public class CSStats implements CSStatsMBean
{

    /**
     * Set once in the constructor, and every operation reads through it.
     */
    CSJmxServiceManager csJmxServiceManger;

    public CSStats(CSJmxServiceManager jmxMgr) 
    {
        csJmxServiceManger = jmxMgr;
    }

    @Override
    public long countValue(String type) 
    {
        return csJmxServiceManger.getCount(type);
    }

    @Override
    public double statsValue(String type, String stats) 
    {
        return csJmxServiceManger.getStatsValue(type, stats);
    }

    @Override
    public String statsSummary() 
    {
        return csJmxServiceManger.getStatsSummary();
    }

    @Override
    public long absoluteCountValue(String type) 
    {
        return csJmxServiceManger.getAbsoluteCount(type);
    }

    @Override
    public double absoluteStatsValue(String type, String stats) 
    {
        return csJmxServiceManger.getAbsoluteStatsValue(type, stats);
    }

    @Override
    public String absoluteStatsSummary() 
    {
        return csJmxServiceManger.getAbsoluteStatsSummary();
    }

    @Override
    public void resetStats() 
    {
    		csJmxServiceManger.resetOnDemandStats();
    }
}
