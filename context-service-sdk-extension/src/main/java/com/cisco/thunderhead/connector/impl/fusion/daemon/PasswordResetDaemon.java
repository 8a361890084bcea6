/*
 * Daily task that keeps the production and lab machine-account passwords from expiring.
 * Construction builds one CredentialsManager per mode, both with a threshold read from
 * configuration. It then fails with an API exception if the management connector is missing, if
 * either account location is blank, or if either account cannot get an access token. Each run
 * checks lab first, then production; changed credentials are written back into the shared
 * ConnectionData, and the management connector is told once, after both checks. An I/O or
 * unexpected-response failure for one account is logged and does not stop the other.
 */
package com.cisco.thunderhead.connector.impl.fusion.daemon;

import com.cisco.thunderhead.ConnectionData;
import com.cisco.thunderhead.connector.impl.ManagementConnectorImpl;
import com.cisco.thunderhead.errors.RestApiExceptionFactory;
import com.cisco.thunderhead.errors.RestApiError;

import java.io.IOException;
import java.util.Date;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PasswordResetDaemon extends ConnectorDaemon {
    public static final String ERROR_DATA = "passwordResetDaemon";
    private static final long PWRESET_INITIAL_DELAY_SECS = 30L;
    /**
     * The one-day period is reported through getTimeoutSecs.
     */
    private static final long PWRESET_FREQUENCY_SECS = PasswordResetConstants.SECONDS_IN_DAY;
    private static final Logger LOGGER = LoggerFactory.getLogger(PasswordResetDaemon.class);
    private static final String TASK_NAME = "PasswordResetTask";
    private ManagementConnectorImpl managementConnectorImpl;
    private ConnectionData connectionData;
    private CredentialsManager productionCredentialsManager;
    private CredentialsManager labCredentialsManager;

    public PasswordResetDaemon(ManagementConnectorImpl managementConnectorImpl, ConnectionData connectionData) {
        this(managementConnectorImpl, connectionData, null);
    }

    public PasswordResetDaemon(ManagementConnectorImpl managementConnectorImpl, ConnectionData connectionData, Configuration connectionConfig) {
        // Both managers use the same connection data and threshold; only the lab flag differs.
        this(managementConnectorImpl,
                connectionData,
                new CredentialsManager(connectionData, false, getResetThresholdDays(connectionConfig)),
                new CredentialsManager(connectionData, true, getResetThresholdDays(connectionConfig)));
    }

    /**
     * Takes managers built elsewhere, which skips the threshold lookup; init still validates them.
     */
    protected PasswordResetDaemon(ManagementConnectorImpl managementConnectorImpl, ConnectionData connectionData,
            CredentialsManager productionCredentialsManager, CredentialsManager labCredentialsManager) {
        this.managementConnectorImpl = managementConnectorImpl;
        this.connectionData = connectionData;
        this.productionCredentialsManager = productionCredentialsManager;
        this.labCredentialsManager = labCredentialsManager;

        init();
    }

    private void init() {
        // run relies on this connector to announce changed credentials.
        if (managementConnectorImpl == null) {
            throw RestApiExceptionFactory.generateApiException(
                            new RestApiError("connector.initialization", ERROR_DATA, "null management connector"));
        }

        // Blank locations are caught before any access token is requested.
        validateMachineAccounts();
        validateAccessTokens();
    }

    private void validateMachineAccounts() {
        // Locations are read from connectionData, not from the managers.
        if (StringUtils.isBlank(connectionData.getCredentials().getMachineAccountLocation())) {
            throw RestApiExceptionFactory.generateApiException(
                    new RestApiError("connector.failedToGetToken",
                            ERROR_DATA,
                            "missing production machine account location"));
        }

        if (StringUtils.isBlank(connectionData.getCredentialsLabMode().getMachineAccountLocation())) {
            throw RestApiExceptionFactory.generateApiException(
                    new RestApiError("connector.failedToGetToken",
                            ERROR_DATA,
                            "missing lab machine account location"));
        }
    }

    private void validateAccessTokens() {
        // Production is validated before lab; the first failure throws, so lab is not tried when
        // production fails.
        if (!productionCredentialsManager.validCredentials()) {
            throw RestApiExceptionFactory.generateApiException(
                    new RestApiError("connector.failedToGetToken",
                            ERROR_DATA,
                            "failed to get access token for production credentials"));
        }

        if (!labCredentialsManager.validCredentials()) {
            throw RestApiExceptionFactory.generateApiException(
                    new RestApiError("connector.failedToGetToken",
                            ERROR_DATA,
                            "failed to get access token for lab credentials"));
        }
    }

    @Override
    public long getInitialDelaySecs() {
        return PWRESET_INITIAL_DELAY_SECS;
    }

    @Override
    public long getTimeoutSecs() {
        return PWRESET_FREQUENCY_SECS;
    }

    @Override
    public void cleanup() {
        // Each manager is closed on its own, if present.
        if (productionCredentialsManager != null) {
            productionCredentialsManager.cleanup();
        }

        if (labCredentialsManager != null) {
            labCredentialsManager.cleanup();
        }
    }

    @Override
    public void run() {
        Date currentDateTime = new Date();

        LOGGER.info(TASK_NAME + ": running at " + currentDateTime);
        boolean credentialsChanged = false;

        // Lab is rotated first; each success copies that manager's credentials back into
        // connectionData through its setter.
        if (updateCredentialsIfExpiring(labCredentialsManager)) {
            connectionData.setCredentialsLabMode(labCredentialsManager.getCredentials());
            credentialsChanged = true;
        }

        if (updateCredentialsIfExpiring(productionCredentialsManager)) {
            connectionData.setCredentials(productionCredentialsManager.getCredentials());
            credentialsChanged = true;
        }

        // One notification covers either or both changes; none is sent if no password was rotated.
        if (credentialsChanged) {
            managementConnectorImpl.credentialsChanged(connectionData);
        }

        LOGGER.info(TASK_NAME + ": processing complete");
    }

    /**
     * A caught failure returns false, so connectionData keeps the old credentials; runtime
     * exceptions are not caught here.
     */
    private static boolean updateCredentialsIfExpiring(CredentialsManager credentialsManager) {
        boolean credentialsChanged = false;
        try {
            credentialsChanged = credentialsManager.updateCredentialsIfExpiring();
        } catch (UnexpectedPasswordUpdateResponse e) {
            logExceptionCheckingCredentials(credentialsManager, e);
        } catch (IOException e) {
            logExceptionCheckingCredentials(credentialsManager, e);
        }
        return credentialsChanged;
    }

    private static void logExceptionCheckingCredentials(CredentialsManager credentialsManager, Exception e) {
        // The logged account location identifies which of the two accounts failed.
        LOGGER.error(TASK_NAME + ": " + credentialsManager.getCredentials().getMachineAccountLocation()
            + ": Exception checking credentials", e);
    }

    private static long getResetThresholdDays(Configuration connectionConfig) {
        long passwordThresholdDays = PasswordResetConstants.PWRESET_THRESHOLD_DAYS;
        // A missing configuration, a missing key, or a value of zero or less keeps the 45-day
        // default; for example, 30 gives 30 and -5 gives 45.
        if (connectionConfig != null && connectionConfig.containsKey("PASSWORD_RESET_THRESHOLD")) {
            if (connectionConfig.getLong("PASSWORD_RESET_THRESHOLD") > 0) {
                passwordThresholdDays = connectionConfig.getLong("PASSWORD_RESET_THRESHOLD");
                LOGGER.info("Password reset threshold set in configuration to " + passwordThresholdDays + " days.");
            }
        }

        return passwordThresholdDays;
    }
}
