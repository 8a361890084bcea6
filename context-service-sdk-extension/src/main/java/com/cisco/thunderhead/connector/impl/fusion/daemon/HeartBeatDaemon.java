/*
 * Sends periodic heartbeats for a connector to the management service and starts upgrades that the
 * reply offers. Each run posts a connector description to /v1/connectors, with its status rebuilt
 * for that beat; the description comes from the Fuse before the first successful beat and from the
 * last reply afterwards. Replies of 200, 201 and 410 are parsed and stored along with a timestamp;
 * any other status is logged and ignored. A 410 marks the daemon shut down and tells the Fuse the
 * connector was deregistered. After a 200 or 201, the provisioning list is scanned for the first
 * entry whose type matches, whose URL is set and whose version differs but shares the installed
 * major version, and that entry is handed to the Fuse for upgrade. The constructor demands an
 * access token, and cleanup sets the shutdown flag before closing and dropping the client.
 */
package com.cisco.thunderhead.connector.impl.fusion.daemon;

import com.cisco.thunderhead.ConnectionData;
import com.cisco.thunderhead.connector.impl.fusion.Fuse;
import com.cisco.thunderhead.connector.impl.fusion.FuseRestClient;
import com.cisco.thunderhead.connector.impl.fusion.FuseStatusReportingType;
import com.cisco.thunderhead.connector.impl.fusion.FuseType;
import com.cisco.thunderhead.connector.impl.fusion.beans.ConnectorProvisioning;
import com.cisco.thunderhead.connector.impl.fusion.beans.FusionConnector;
import com.cisco.thunderhead.connector.impl.fusion.beans.OverallStatus;
import com.cisco.thunderhead.connector.impl.fusion.beans.Status;
import com.cisco.thunderhead.connector.impl.fusion.beans.UpdateVersion;
import com.cisco.thunderhead.connector.impl.fusion.beans.UpgradePackageInfo;
import com.cisco.thunderhead.connector.impl.serviceability.GenericStatus;
import com.cisco.thunderhead.connector.impl.serviceability.StatusProvider;
import com.cisco.thunderhead.connector.impl.serviceability.beans.StatusDetails;
import com.cisco.thunderhead.errors.RestApiExceptionFactory;
import com.cisco.thunderhead.errors.RestApiError;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.sun.jersey.api.client.ClientResponse;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HeartBeatDaemon extends ConnectorDaemon implements StatusProvider {
    protected static final String ERROR_DATA = "heartbeatDaemon";
    private static final String PING_URL = "/v1/ping";
    private static final Logger LOGGER = LoggerFactory.getLogger(HeartBeatDaemon.class);
    private volatile Fuse fuse;
    /**
     * Last parsed reply; once set, it replaces the Fuse's connector as the body of later beats and
     * is the only input to the upgrade check.
     */
    private FusionConnector fusionConnectorResponse;
    private long initialDelaySecs = 30L;
    private long timeoutSecs = 30L;
    private ConnectionData connectionData;
    private FuseRestClient client;
    /**
     * Set by cleanup or by a 410 reply; volatile, so a beat running on another thread sees it,
     * stops before sending, stops scanning for upgrades and does not log its errors.
     */
    private volatile boolean shutdown = false;
    //Last successful heartBeat time
    private String lastSuccessfulHeartBeatTime;
    
    public HeartBeatDaemon(Fuse fuse, ConnectionData connectionData) {
        // Passes a null configuration and executor through to the REST client.
        this(fuse, connectionData, null, null);
    }

    public HeartBeatDaemon(Fuse fuse, final ConnectionData connectionData, Configuration configuration,
            ScheduledExecutorService executorService) {
        this.fuse = fuse;
        this.connectionData = connectionData;
        this.client = new FuseRestClient(connectionData, Lists.newArrayList("squared-fusion-mgmt:management"), configuration,
                executorService);

        // init needs the client built just above; a null token response makes construction itself
        // fail.
        init();
    }

    private String getThisObjName() {
        return "[" + this + "] ";
    }

    private void init() {
        // Only a null response is rejected; the token is not kept here.
        if (client.getAccessTokenResponse() == null) {
            throw RestApiExceptionFactory.generateApiException(
                    new RestApiError(
                            "connector.failedToGetToken",
                            ERROR_DATA,
                            "HeartBeatDaemon failed to get access token. HeartBeatDaemon thread will not be started that will result in no heartbeats."));
        }
    }

    @Override
    public long getInitialDelaySecs() {
        return initialDelaySecs;
    }

    @Override
    public long getTimeoutSecs() {
        return timeoutSecs;
    }

    @Override
    public void cleanup() {
        shutdown = true;
        // The flag is set before the client is closed and nulled, so a beat that reaches the check
        // in beatOnce afterwards returns early, and an error from a beat already in flight is not
        // logged.
        client.close();
        client = null;
    }

    @Override
    public void run() {
        // Every exception, from the REST call or from the upgrade, is caught here, so none leaves
        // run.
        try {
            UpgradePackageInfo packageInfo = beatOnce();
            if (packageInfo != null) {
                fuse.upgradePackage(packageInfo);
            }
        } catch (Exception e) {
            if (!shutdown) {
                LOGGER.error(getThisObjName() + "Exception while updating heartbeat status", e);
            }
        }
    }

    public UpgradePackageInfo beatOnce() {
        LOGGER.info("Beginning HeartBeatTask initialization.");
        FusionConnector fusionConnector = mergeAndGetFusionConnector();
        // This shutdown check is the last one before the network call.
        if (fusionConnector == null || shutdown) {
            LOGGER.warn("fusionConnector from mergeAndGetConnector was null, no HeartBeat will be sent.");
            return null;
        }

        Gson gson = new Gson();
        String requestJson = gson.toJson(fusionConnector);
        LOGGER.info("HeartBeatTask Sending: " + requestJson);
        // The body is read before the status is checked so that it can be logged on failure.
        ClientResponse responseCluster = client.create("/v1/connectors", requestJson);
        String responseJson = responseCluster.getEntity(String.class);

        // 410 is let through with 200 and 201 so its body is parsed and the deregistration handled
        // below; a 500, for example, is logged and returns null, leaving the stored reply and
        // timestamp as they were.
        if ((responseCluster.getStatus() != 200) &&
                (responseCluster.getStatus() != 201) &&
                (responseCluster.getStatus() != 410)) {
            LOGGER.warn("HeartBeatTask Received: BAD response cluster received: " + responseCluster.getStatus()
                    + "; response: " + responseJson);
            return null;
        }

        // Stored for all three accepted statuses; it becomes the body of the next beat and the
        // input to checkForUpgrade.
        fusionConnectorResponse = gson.fromJson(responseJson, FusionConnector.class);
        LOGGER.info(getThisObjName() + "HeartBeatTask Received: status <" + responseCluster.getStatus() + "> , "
                + responseJson);
        //update last successful heart beat time
        lastSuccessfulHeartBeatTime = convertTimeInMillsToDateFormat(System.currentTimeMillis());
        if (responseCluster.getStatus() == 410) {
            // The flag is set before the Fuse is notified, so any later run stops before sending.
            shutdown = true;
            LOGGER.info("HeartBeatTask Received 410(GONE) for cluster: " + fusionConnector.getClusterId());
            fuse.connectorDeregistered();

            return null;
        }

        return checkForUpgrade();
    }
    
    /**
     * Converts Time In Millis to DateFormat (String)
     */
    private String convertTimeInMillsToDateFormat(long currentTimeInMills ) {
        Date date = new Date(currentTimeInMills);
        // Built on each call because SimpleDateFormat instances are not thread-safe; the time is
        // rendered in the JVM default time zone.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        return df.format(date);
    }

    private FusionConnector mergeAndGetFusionConnector() {
        // Without a connector or cluster ID from the Fuse, no beat is sent, even if an earlier
        // reply is stored.
        if ((fuse.getFusionConnector() == null) ||
            (fuse.getFusionConnector().getClusterId() == null)) {
            LOGGER.warn("mergeAndGetFusionConnector fuse.getFusionConnector or fusegetFusionConnector.getClusterId returned null, returning null");

            return null;
        }

        FusionConnector fusionConnector = fuse.getFusionConnector();
        // After the first successful beat, the server's echoed connector is sent back; the Fuse's
        // object is sent only before then.
        if (fusionConnectorResponse != null) {
            fusionConnector = fusionConnectorResponse;
        }

        // The status is set on the chosen object in place, so either the Fuse's connector or the
        // stored reply is modified. Black-box connectors report only "running"; the others also
        // carry the connector status from the Fuse's own connector, never from the stored reply.
        if ((fuse.getConnectorType() != null) &&
                (FuseStatusReportingType.BLACK_BOX.equals(fuse.getConnectorType().getConnectorStatusType()))) {
            fusionConnector.setStatus(new Status(OverallStatus.running.toString()));
        } else {
            if (fuse.getFusionConnector().getStatus() != null) {
                fusionConnector.setStatus(
                        new Status(OverallStatus.running.toString(), fuse.getFusionConnector().getStatus().getConnectorStatus()));
            } else {
                fusionConnector.setStatus(new Status(OverallStatus.running.toString()));
            }
        }

        return fusionConnector;
    }

    private UpgradePackageInfo checkForUpgrade() {
        // No upgrade is offered unless the stored reply has a non-empty list of provisioned
        // connectors.
        if ((fusionConnectorResponse == null) || (fusionConnectorResponse.getProvisioning() == null)) {
            return null;
        }
        List<ConnectorProvisioning> connectorProvisionings = fusionConnectorResponse.getProvisioning().getConnectors();
        if (CollectionUtils.isEmpty(connectorProvisionings)) {
            return null;
        }

        return seeIfEachConnectorCanBeUpgraded(connectorProvisionings);
    }

    private UpgradePackageInfo seeIfEachConnectorCanBeUpgraded(List<ConnectorProvisioning> connectorProvisionings) {
        // Version inputs come from the Fuse's current connector, not from the reply; the first
        // matching entry wins and later entries are not examined.
        String installedVersion = fuse.getFusionConnector().getVersion();
        String staticVersion = fuse.getStaticSdkVersion();
        FuseType connectorType = fuse.getConnectorType();
        for (ConnectorProvisioning provisioning : connectorProvisionings) {
            // A shutdown during the scan ends it with null.
            if (shutdown) {
                break;
            }

            if (isUpgradable(installedVersion, connectorType, provisioning, staticVersion)) {
                // Looked up again with the same static version; isUpgradable has already shown
                // that it is non-null and has a URL.
                UpdateVersion updateVersion = provisioning.getUpdatePackage().getUpdateVersion(staticVersion);
                return new UpgradePackageInfo(connectorType, updateVersion.getExtensionVersion(), updateVersion.getUrl());
            }
        }
        return null;
    }

    private boolean isUpgradable(String installedVersion, FuseType connectorType,
            ConnectorProvisioning provisioning, String staticVersion) {
        // The checks run in order: type name, update package, an entry for this static SDK
        // version, a non-blank URL, then the version rule; the first failure logs its reason and
        // returns false.
        if (!StringUtils.equals(provisioning.getConnectorType(), connectorType.toString())) {
            LOGGER.info(
                    getThisObjName() + "failed to upgrade: ConnectorType mismatch: "
                            + " connectorType: " + connectorType.toString() + " provisionined: "
                            + provisioning.getConnectorType());

            return false;
        }
        if (provisioning.getUpdatePackage() == null) {
            LOGGER.info(getThisObjName() + "failed to upgrade: Update package is NULL");

            return false;
        }
        UpdateVersion updateVersion = provisioning.getUpdatePackage().getUpdateVersion(staticVersion);
        if (updateVersion == null) {
            LOGGER.info("There was no upgrade information available in the FMS response for static version: " + staticVersion);

            return false;
        }
        if (StringUtils.isBlank(updateVersion.getUrl())) {
            LOGGER.info(getThisObjName() + "failed to upgrade: Update Version URL is blank");

            return false;
        }
        String extensionVersion = updateVersion.getExtensionVersion();
        // A non-numeric part in either version string makes this entry not upgradable instead of
        // failing the beat.
        try {
            if (!isMinorUpdate(extensionVersion, installedVersion)) {
                LOGGER.info(getThisObjName() + "no need to upgrade: Version is not a minor update.  Installed: " + installedVersion + " Provisioned Version: " + extensionVersion);

                return false;
            }
        } catch (NumberFormatException e) {
            LOGGER.info(getThisObjName() + "failed to upgrade: Invalid version format: " +
                    "Installed: " + installedVersion + " Provisioned Version: " + extensionVersion + " NumberFormatException: " + e.getMessage());

            return false;
        }

        LOGGER.info(getThisObjName() + "isUpgradable=true");

        return true;
    }

    /**
     * True when the provisioned version differs from the current one but shares its major version.
     */
    public static boolean isMinorUpdate(String provisioned, String current) throws NumberFormatException {
        if (StringUtils.equals(provisioned, current)) {
            return false;
        }
        Version provisionedVersion = new Version(provisioned);
        Version currentVersion = new Version(current);

        // Example: provisioned 2.1.0-5 against current 2.0.9-7 shares major 2 and compares
        // unequal, so the result is true; 3.0.0-1 against 2.9.9-9 is false.
        if (provisionedVersion.getMajorVersion() != currentVersion.getMajorVersion()) {
            return false;
        }

        // Different strings can still parse equal, such as 2.01.0 and 2.1.0, and then the result
        // is false.
        return Version.compare(provisionedVersion, currentVersion) != 0;
    }

    private static class Version {

        /**
         * A value of -1 marks a part missing from the string, and compare ranks it below any
         * parsed part.
         */
        private int major = -1;
        private int minor = -1;
        private int patch = -1;
        private int build = -1;

        /**
         * Parses a version of the form major.minor.patch-build.
         */
        public Version(String version) throws NumberFormatException {
            // Example: 1.2.3-45 splits into 1.2.3 and 45, giving 1, 2, 3 and 45; 1.2 leaves patch
            // and build at -1 and logs two warnings. Text after a second dash is ignored.
            String[] dashSplit = version.split("-");
            String semanticVersion = dashSplit[0];
            String[] versionNumbers = semanticVersion.split("\\.");
            // Only a missing part is tolerated; a non-numeric part throws NumberFormatException to
            // the caller.
            try {
                major = Integer.parseInt(versionNumbers[0]);
                minor = Integer.parseInt(versionNumbers[1]);
                patch = Integer.parseInt(versionNumbers[2]);
            } catch (IndexOutOfBoundsException e) {
                LOGGER.warn("Incomplete version number, continuing. Version: " + version + " Message: " + e);
            }

            if (dashSplit.length < 2) {
                LOGGER.warn("Version string does not contain a build number: " + version);
                return;
            }
            build = Integer.parseInt(dashSplit[1]);
        }

        public int getMajorVersion() {
            return major;
        }

        public int getMinorVersion() {
            return minor;
        }

        public int getPatchVersion() {
            return patch;
        }

        public int getBuildNumber() {
            return build;
        }

        /**
         * Compares part by part from major down to build and returns the first non-zero
         * Integer.compare result.
         */
        public static int compare(Version v1, Version v2) {
            if (v1.major != v2.major) {
                return Integer.compare(v1.major, v2.major);
            }

            if (v1.minor != v2.minor) {
                return Integer.compare(v1.minor, v2.minor);
            }

            if (v1.patch != v2.patch) {
                return Integer.compare(v1.patch, v2.patch);
            }

            return Integer.compare(v1.build, v2.build);
        }
    }

    @Override
    public StatusDetails getStatus() {
        // Without connection data, an empty StatusDetails is returned; otherwise the FMS host is
        // probed at https plus its URL plus /v1/ping, and the last heartbeat time, null before any
        // success, is attached.
        if (connectionData != null) {
            GenericStatus genericStatus = new GenericStatus("fms", connectionData.getFmsUrl(), "https://" + connectionData.getFmsUrl()
                    + PING_URL);
            StatusDetails statusDetails = genericStatus.getStatus();
            statusDetails.setLastSuccessfulHeartBeatTime(lastSuccessfulHeartBeatTime);
            return statusDetails;
        } else{
            return new StatusDetails();
        }
    }

}
