package com.cisco.thunderhead.connector.impl.fusion.daemon;

import com.cisco.thunderhead.RESTClient;
import com.cisco.thunderhead.client.UserAuthInfo;
import com.cisco.thunderhead.discovery.Application;
import com.cisco.thunderhead.feature.Feature;
import com.cisco.thunderhead.metrics.ClientMetricsManager;
import com.cisco.thunderhead.plugin.ConnectorFactory;
import com.cisco.thunderhead.util.Utils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Daemon that polls enabled features and Discovery Applications and triggers a reload of the
 * Extension JAR when either of them changes.
 */
public class SdkPollingDaemon extends ConnectorDaemon {
	private static final Logger LOGGER = LoggerFactory.getLogger(SdkPollingDaemon.class);
	
	/**
	 * Baselines captured at construction. They are never replaced, so every run compares against
	 * this first snapshot.
	 */
	private List<Feature> originalFeatures = null;
	private List<Application> originalApplications = null;
	private RESTClient restClientManagement = null;
	private RESTClient restClientDiscovery = null;
	private int pollingIntervalSeconds = 30;
	private static final long INITIAL_DELAY_SEC = 30;
	private UserAuthInfo userAuthInfo = null;
	
    private boolean reloadTriggered = false;
    private boolean cleanupSignalled = false;
	
	public SdkPollingDaemon(List<Feature> originalFeatures, List<Application> originalApplications,
			RESTClient restClientManagement, RESTClient restClientDiscovery, int pollingIntervalSeconds, UserAuthInfo userAuthInfo) {
		this.originalFeatures = originalFeatures;
		this.originalApplications = originalApplications;
		this.restClientManagement = restClientManagement;
		this.restClientDiscovery = restClientDiscovery;
		this.pollingIntervalSeconds = pollingIntervalSeconds;
		this.userAuthInfo = userAuthInfo;
	}

	@Override
	public long getInitialDelaySecs() {
		// This daemon polls features and Discovery Applications to tell if they changed.
		return INITIAL_DELAY_SEC;
	}

	@Override
	public long getTimeoutSecs() {
		// This daemon polls features and Discovery Applications to tell if they changed.
		return pollingIntervalSeconds;
	}	
	
	@Override
	public void cleanup() {
        // Only sets a flag. A run already past the check at the start of run() still finishes, but
        // its exceptions are no longer logged.
        cleanupSignalled = true;
	}

	@Override
	public void run() {
		try { 
			// Once a reload has been triggered or cleanup signalled, every later run returns
			// before any REST call, so one daemon instance triggers the reload at most once.
			if (reloadTriggered || cleanupSignalled) {
				return;
			}
			
			// Both lists are fetched before either comparison. If either call throws, the catch
			// below ends this run and nothing is compared.
			List<Feature> currentFeatures = Utils.getEnabledFeatures(restClientManagement, userAuthInfo, false);
			List<Application> currentApplications = restClientDiscovery.getList("/discovery/apps/v1", Application.class);
			
			// Alert if features changed
			boolean featuresChanged = isChanged( originalFeatures, currentFeatures );
			if (featuresChanged) {
				LOGGER.info(String.format("SDK Polling Daemon - Feature changes detected.  " +
						  "Original: [%s], Current: [%s]", convertFeaturesToString(originalFeatures), convertFeaturesToString(currentFeatures)));			
				ClientMetricsManager.getInstance().addCounterMetric("FeaturesChanged", SdkPollingDaemon.class.getSimpleName(), "java-api", null);
			}
			
			// Alert if Discovery Applications changed
			boolean applicationsChanged = isChanged( originalApplications, currentApplications );
			if (applicationsChanged) {
				LOGGER.info(String.format("SDK Polling Daemon - Application changes detected.  " +
						  "Original: [%s], Current: [%s]", convertApplicationsToString(originalApplications), convertApplicationsToString(currentApplications)));	
				ClientMetricsManager.getInstance().addCounterMetric("ApplicationsChanged", SdkPollingDaemon.class.getSimpleName(), "java-api", null);				
			}
			
			// If either features or Discovery Applications changed, trigger a reload of the existing Extension.
			if (featuresChanged || applicationsChanged) {
				// Set before the reload call so that later runs still skip even if
				// reloadExistingConfiguration throws.
				reloadTriggered = true; // We only want to do this once
				LOGGER.info("SDK Polling Daemon - triggering reload of existing SDK Extension JAR due to feature and/or discovery application changes.");
				ConnectorFactory.reloadExistingConfiguration(null);
			}
		} catch (Exception e) {
			// Suppress exception logging once the daemon has been cleaned up
			if (!cleanupSignalled) {
				LOGGER.error("Exception occurred in SDK Polling Daemon.", e);
			}
		}
	}
	
	/**
	 * Converts a list of Features to a comma separated string for logging.
	 * 
	 * @param features List of Features.
	 * @return Comma separated string.
	 */
	private String convertFeaturesToString(List<Feature> features) {
		// Names are joined as "a, b", and an empty list yields an empty string.
		String temp = "";
		for (Feature feature : features) {
			if (!temp.isEmpty()) {
				temp += ", ";
			}
			temp += feature.getName();
		}
		return temp;
	}	
	
	/**
	 * Converts a list of Discovery Applications to a comma separated string for logging.
	 * 
	 * @param applications List of Discovery Applications.
	 * @return Comma separated string.
	 */
	private String convertApplicationsToString(List<Application> applications) {
		String temp = "";
		for (Application application : applications) {
			if (!temp.isEmpty()) {
				temp += ", ";
			}
			temp += application.toString();
		}
		return temp;
	}	
	
	/**
	 * Compares two lists for changes.
	 * 
	 * @param a List #1.
	 * @param b List #2.
	 * @return Returns true if the lists differ and otherwise returns false.
	 */
	private boolean isChanged(List a, List b) {
		// compareLists only finds what a lacks from b, so it is asked both ways: an added entry is a
		// change as much as a removed one. Order does not matter.
		return !Utils.compareLists(a, b) || !Utils.compareLists(b, a);
	}

}
