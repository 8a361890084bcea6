/*
 * Collects per-type latency samples and counts in two parallel sets of concurrent maps: an
 * on-demand set that resetOnDemandStats clears to start a new interval, and an absolute set that
 * is cleared only by resetAbsoluteStats, which destroy calls. Callers record data with
 * addStatsValues and addCount, and readers fetch single values or JSON summaries, which CSStats
 * exposes as an MBean under a fixed object name in the platform MBean server. init sets the start
 * times and registers the MBean, and destroy clears both sets and unregisters it. While an
 * on-demand reset runs, a volatile flag makes both add methods discard their input.
 */
package com.cisco.thunderhead.metrics;

import com.cisco.thunderhead.GsonMessageBodyHandler;
import com.cisco.thunderhead.util.RFC3339Date;
import com.google.gson.Gson;

import java.lang.management.ManagementFactory;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.stat.descriptive.SummaryStatistics;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CSJmxServiceManager
{
	
	private static final Logger LOGGER 
	  									= LoggerFactory.getLogger(CSJmxServiceManager.class);

	/**
	 * Gives the form "domain:type=name"; register and unregister both build their ObjectName from
	 * it, so they address the same MBean.
	 */
	private final static String CONTEXT_OBJECT_NAME = ClientMetricsConstants.CONTEXT_SERVICE_PACKAGE + ":type="
			+ ClientMetricsConstants.CONTEXT_SERVICE_CLIENT_NAME;
	
	/**
	 * True only while resetOnDemandStats clears the on-demand maps; the add methods then drop
	 * their input, for the absolute maps as well.
	 */
	private volatile boolean isFlushInProgress = false;

	private Map<String,SummaryStatistics> statsMap;

	private Map<String,Long> countMap;

	/**
	 * Absolute statistics are not touched by resetOnDemandStats, so they keep every sample
	 * recorded since the last resetAbsoluteStats.
	 */
	private Map<String,SummaryStatistics> absoluteStatsMap;

	private Map<String,Long> absoluteCountMap;

	/**
	 * Start of the current on-demand interval, set by init and again after each on-demand reset.
	 */
	private volatile long startCollectionDateTimeInMs;
	
	/**
	 * Set once by init; until then it is 0, so the absolute summary would show the epoch.
	 */
	private volatile long startDateTimeInMs;

	/**
	 * Fetched lazily by getMbeanServer and cleared by destroy, so the next use fetches it again.
	 */
	private MBeanServer mbeanServer;
	private CSStats statsMBean;

	public CSJmxServiceManager() 
	{
		// Concurrent maps let adds from several threads run while the summaries iterate, without
		// ConcurrentModificationException.
		statsMap = new ConcurrentHashMap<String, SummaryStatistics>();
		countMap = new ConcurrentHashMap<String, Long>();

		absoluteStatsMap = new ConcurrentHashMap<String, SummaryStatistics>();
		absoluteCountMap = new ConcurrentHashMap<String, Long>();
		
	}

	public synchronized void init() 
	{
		resetCollectionStartTime();
		
		startDateTimeInMs = System.currentTimeMillis();

		LOGGER.info("Registering Stats MBean with JMX.");
		registerMBean();

	}
	public MBeanServer getMbeanServer() 
	{
		if (mbeanServer == null) 
		{
			mbeanServer = ManagementFactory.getPlatformMBeanServer();
		}
		
		return mbeanServer;
	}

	public void addStatsValues(String type, double latency) 
	{
	    if(isFlushInProgress)
	    	return;
	    
		// The first sample for a type stores one shared instance, and each sample is added under
		// that instance's lock.
		SummaryStatistics val = statsMap.computeIfAbsent(type, key -> new SummaryStatistics());
		synchronized (val)
		{
			val.addValue(latency);
		}
		
		val = absoluteStatsMap.computeIfAbsent(type, key -> new SummaryStatistics());
		synchronized (val)
		{
			val.addValue(latency);
		}
	}

	public void addCount(String type, int count) 
	{
	    if (isFlushInProgress) 
	    {
            return;
        }
	    
		// merge adds in one atomic step, so concurrent counts are not lost.
		countMap.merge(type, (long) count, Long::sum);

		//Absolute map
		absoluteCountMap.merge(type, (long) count, Long::sum);
	}

	/**
	 * Returns 0 and logs at info level when the type has no count, for example after an on-demand
	 * reset removed it.
	 */
	public long getCount(String type) 
	{
		long val = 0;
		if (countMap.containsKey(type)) 
		{
			val = countMap.get(type);
		} 
		else 
		{
			LOGGER.info(ClientMetricsConstants.METHOD_TYPE_ERROR + type);
		}
		return val;
	}

	public long getAbsoluteCount(String type) 
	{
		long val = 0;
		if (absoluteCountMap.containsKey(type)) 
		{
			val = absoluteCountMap.get(type);
		} 
		else 
		{
			LOGGER.info(ClientMetricsConstants.METHOD_TYPE_ERROR + type);
		}
		return val;
	}

	/**
	 * The stats name is upper-cased before Stats.valueOf, so "avg" and "Avg" both select AVG; a
	 * name with no matching constant throws IllegalArgumentException. Any constant other than AVG,
	 * MIN and MAX gives 0.0, as does an unknown type.
	 */
	public double getStatsValue(String type, String stats) 
	{
		SummaryStatistics summary = statsMap.get(type);
		double val = 0.0;
		if (summary == null) 
		{
			LOGGER.info(ClientMetricsConstants.METHOD_TYPE_ERROR + type);
		} 
		else
		{
			Stats s = Stats.valueOf(stats.toUpperCase());
			switch (s) 
			{
			case AVG:
				val = summary.getMean();
				break;
			case MIN:
				val = summary.getMin();
				break;
			case MAX:
				val = summary.getMax();
				break;
			default:
				val = 0.0;
			}
		}
		return val;
	}

	/**
	 * Same lookup as getStatsValue, but over the absolute statistics, which outlive on-demand
	 * resets.
	 */
	public double getAbsoluteStatsValue(String type, String stats) 
	{
		SummaryStatistics summary = absoluteStatsMap.get(type);
		double val = 0.0;
		if (summary == null) 
		{
			LOGGER.info(ClientMetricsConstants.METHOD_TYPE_ERROR + type);
		} 
		else 
		{
			Stats s = Stats.valueOf(stats.toUpperCase());
			switch (s) 
			{

			case AVG:
				val = summary.getMean();
				break;
			case MIN:
				val = summary.getMin();
				break;
			case MAX:
				val = summary.getMax();
				break;
			default:
				val = 0.0;
			}
		}
		return val;
	}

	/**
	 * Returns the live map itself, so changes made by a caller alter the manager's data.
	 */
	public Map<String, Long> getCountMap() 
	{
		return countMap;
	}

	public Map<String, SummaryStatistics> getStatsMap() 
	{
		return statsMap;
	}

	public Map<String, Long> getAbsoluteCountMap() 
	{
		return absoluteCountMap;
	}

	public Map<String, SummaryStatistics> getAbsoluteStatsMap() 
	{
		return absoluteStatsMap;
	}
	
	/**
	 * Returns a JSON object of strings: the interval start, the request time, and for each type
	 * the keys "type.Avg", "type.Max", "type.Min" and "type.Count". For example, type "Get" with
	 * samples 10 and 30 and addCount("Get", 2) yields "Get.Avg":"20.0", "Get.Max":"30.0",
	 * "Get.Min":"10.0" and "Get.Count":"2".
	 */
	public String getStatsSummary() 
	{
		Map<String, String> summaryMap = new HashMap<String, String>();
		summaryMap.put(ClientMetricsConstants.START_COLLECTION_DATE,
				RFC3339Date.getFormattedDateStr(new Date(startCollectionDateTimeInMs)));
		summaryMap.put(ClientMetricsConstants.REQUEST_DATE, 
				RFC3339Date.getFormattedDateStr(new Date()));

		// Entries are read whole, so a type removed by a reset meanwhile is not looked up again.
		for (Map.Entry<String, SummaryStatistics> entry : statsMap.entrySet()) 
		{
			String key = entry.getKey();
			SummaryStatistics stats = entry.getValue();
			summaryMap.put(StringUtils.join(new String[] { key, ClientMetricsConstants.AVG }, "."), String.valueOf(stats.getMean()));
			summaryMap.put(StringUtils.join(new String[] { key, ClientMetricsConstants.MAX }, "."), String.valueOf(stats.getMax()));
			summaryMap.put(StringUtils.join(new String[] { key, ClientMetricsConstants.MIN }, "."), String.valueOf(stats.getMin()));
		}

		for (String key : countMap.keySet()) 
		{
			summaryMap.put(StringUtils.join(new String[] { key, ClientMetricsConstants.COUNT }, "."),
					String.valueOf(countMap.get(key)));
		}

		Gson gson = GsonMessageBodyHandler.getGson();
		return gson.toJson(summaryMap);
	}

	/**
	 * Built like getStatsSummary from the absolute maps, but its start date is the init time
	 * instead of the interval start.
	 */
	public String getAbsoluteStatsSummary() 
	{
		Map<String, String> summaryMap = new HashMap<String, String>();
		summaryMap.put(ClientMetricsConstants.START_CLIENT_DATE, RFC3339Date.getFormattedDateStr(new Date(startDateTimeInMs)));
		summaryMap.put(ClientMetricsConstants.REQUEST_DATE, RFC3339Date.getFormattedDateStr(new Date()));

		for (Map.Entry<String, SummaryStatistics> entry : absoluteStatsMap.entrySet()) 
		{
			String key = entry.getKey();
			SummaryStatistics stats = entry.getValue();
			summaryMap.put(StringUtils.join(new String[] { key, ClientMetricsConstants.AVG }, "."), String.valueOf(stats.getMean()));
			summaryMap.put(StringUtils.join(new String[] { key, ClientMetricsConstants.MAX }, "."), String.valueOf(stats.getMax()));
			summaryMap.put(StringUtils.join(new String[] { key, ClientMetricsConstants.MIN }, "."), String.valueOf(stats.getMin()));
		}

		for (String key : absoluteCountMap.keySet()) 
		{
			summaryMap.put(StringUtils.join(new String[] { key, ClientMetricsConstants.COUNT }, "."),
					String.valueOf(absoluteCountMap.get(key)));
		}
		Gson gson = GsonMessageBodyHandler.getGson();
		return gson.toJson(summaryMap);
	}

	/**
	 * Clears both sets first, then unregisters, then drops both references so a later init fetches
	 * the server again and builds a new CSStats.
	 */
	public void destroy() 
	{
		resetOnDemandStats();
		resetAbsoluteStats();

		unregisterMBean();
		
   	 	mbeanServer = null;
     	statsMBean = null;
	}

	/**
	 * Resets on-demand stats.
	 */
	public void resetOnDemandStats() 
	{
	    // A reset already in progress makes a second caller return at once without clearing
	    // anything.
	    if(isFlushInProgress)
	    {
	    	return;
	    }
	    
		// Raised before clearing so that concurrent adds are discarded instead of landing in maps
		// being emptied.
		isFlushInProgress = true;

		resetMaps(countMap, statsMap);
		
		isFlushInProgress = false;
		
		// The new interval's start time is taken only after the maps are empty.
		resetCollectionStartTime();
	}

	/**
	 * Resets absolute stats.
	 */
	public void resetAbsoluteStats() 
	{
		// Does not raise the flush flag, so adds keep arriving while the absolute maps are
		// cleared.
		resetMaps(absoluteCountMap, absoluteStatsMap);

	}

	/**
	 * Each SummaryStatistics is emptied before the map is cleared, so anyone still holding an
	 * instance, such as a getStatsMap caller or a thread in the middle of an add, no longer sees
	 * the old samples.
	 */
	private void resetMaps(Map<String,Long> countMap, Map<String,SummaryStatistics> statsMap)
	{
		if(statsMap!=null)
		{
			for(SummaryStatistics sumStat : statsMap.values())
			{
				sumStat.clear();
			}
		}
		statsMap.clear();
		countMap.clear();
	}
	
	/**
	 * CSStats is created only once, and registration is skipped when the name is already
	 * registered, so a repeated init does not throw InstanceAlreadyExistsException. Any
	 * JMException, including one for a malformed name, is rethrown as IllegalStateException.
	 */
	private synchronized void registerMBean() 
    {
      	try 
      	{
      		if(statsMBean == null)
      		{
      			statsMBean = new CSStats(this);
      		}
      		
    			ObjectName oname = new ObjectName(CONTEXT_OBJECT_NAME);
	      		if (!getMbeanServer().isRegistered(oname)) 
	      		{
	      			getMbeanServer().registerMBean(statsMBean, oname);
	      		}
    		} 
      	catch (JMException ex) 
      	{
    			throw new IllegalStateException(ex);
      	}
    }
    
    /**
     * Unregisters only when the name is registered, so calling destroy twice does not fail.
     */
    private synchronized void unregisterMBean() 
    {
			try 
			{
				ObjectName oname = new ObjectName(CONTEXT_OBJECT_NAME);
				if (getMbeanServer().isRegistered(oname)) 
				{
					getMbeanServer().unregisterMBean(oname);
				}
			} 
			catch (JMException ex) 
			{
				throw new IllegalStateException(ex);
			}
    }
    
    private void resetCollectionStartTime()
    {
    	startCollectionDateTimeInMs = System.currentTimeMillis();
    }
}
