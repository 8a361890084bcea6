/*
 * Checks and rotates the password of one machine account, with production or lab credentials
 * chosen once at construction. The constructor builds a REST client scoped to
 * "Identity:Organization" and puts the lab flag into its configuration. validCredentials only
 * tries to obtain an access token and reports any failure as false. updateCredentialsIfExpiring
 * fetches a token and compares its account expiration, in days, with the reset threshold; when it
 * is within the threshold, it generates a new password, patches it to the machine account location
 * and only then stores it in the held Credentials object. cleanup closes the client that every
 * other method uses.
 */
package com.cisco.thunderhead.connector.impl.fusion.daemon;

import com.cisco.thunderhead.ConnectionData;
import com.cisco.thunderhead.clientoauth.bean.Credentials;
import com.cisco.thunderhead.connector.impl.clientoauth.bean.AccessTokenResponse;
import com.cisco.thunderhead.connector.impl.fusion.FuseRestClient;
import com.cisco.thunderhead.connector.impl.fusion.ParseSuccessResponseException;
import com.cisco.thunderhead.connector.impl.fusion.beans.PasswordResetResponse;
import com.cisco.thunderhead.connector.impl.fusion.beans.UpdatePassword;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.UUID;

import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.configuration.Configuration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CredentialsManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(PasswordResetDaemon.class);
    private final long resetThresholdDays;
    private final String logId;
    /**
     * Chosen from connectionData by mode; a password change mutates this object, so anyone given
     * it by getCredentials sees the new password.
     */
    private Credentials credentials;
    private FuseRestClient idBrokerClient;

    public CredentialsManager(ConnectionData connectionData, boolean labMode, long resetThresholdDays) {
        this.resetThresholdDays = resetThresholdDays;
        credentials = labMode
            ? connectionData.getCredentialsLabMode()
            : connectionData.getCredentials();
        // The machine account location is prefixed to every log line in this class, which tells
        // lab and production entries apart.
        logId = credentials.getMachineAccountLocation();
        Configuration configuration = new BaseConfiguration();
        configuration.addProperty("LAB_MODE", labMode);
        idBrokerClient = new FuseRestClient(connectionData, Lists.newArrayList("Identity:Organization"), configuration);
    }

    public boolean validCredentials() {
        boolean valid = true;

        try {
            // The token is discarded; any exception, not only an I/O one, counts as invalid
            // credentials and is logged as a warning.
            idBrokerClient.getAccessTokenResponse();
        } catch (Exception e) {
            handleValidationException(e);
            valid = false;
        }

        return valid;
    }

    public void cleanup() {
        idBrokerClient.close();
    }

    public boolean updateCredentialsIfExpiring() throws IOException, UnexpectedPasswordUpdateResponse {
        boolean changed = false;
        // A failure here propagates before any password is generated or patched.
        AccessTokenResponse accessToken = idBrokerClient.getAccessTokenResponse();
        if (isExpiring(accessToken)) {
            String newPassword = generatePassword();
            // The local password is replaced only after the patch returns without a mismatch
            // exception, so a failed patch leaves the old password in place.
            patchPassword(newPassword);
            credentials.setPassword(newPassword); 
            changed = true;
        }

        return changed;
    }

    public Credentials getCredentials() {
        return credentials;
    }

    private void handleValidationException(Exception e) {
        LOGGER.warn(logId + ": exception validating credentials", e);
    }

    private boolean isExpiring(AccessTokenResponse accessTokenResponse) {
        LOGGER.info(logId + ": account expiration in " + accessTokenResponse.getAccountExpiration() +
                " days. reset threshold: " + resetThresholdDays + " days");

        // The comparison is inclusive: with a 45-day threshold, 45 days left triggers a reset and
        // 46 does not.
        if (accessTokenResponse.getAccountExpiration() <= resetThresholdDays) {
            LOGGER.info(logId + ": isExpiring() password is expiring");
            return true;
        }

        LOGGER.info(logId + ": isExpiring() password is not expiring");
        return false;
    }

    private String generatePassword() {
        LOGGER.info(logId + ": generatePassword() entry");
        StringBuilder password;
        LOGGER.info(logId + ": generatePassword() randomly generating a new password");
        // The result is the fixed prefix followed by the 36-character text form of a random UUID.
        UUID randomId = UUID.randomUUID();
        password = new StringBuilder();
        password.append(PasswordResetConstants.PWRESET_PREFIX);
        password.append(randomId);

        LOGGER.info(logId + ": generatePassword() returning normally");
        return password.toString();
    }

    private void patchPassword(String newPassword) throws UnexpectedPasswordUpdateResponse {
        try {
            PasswordResetResponse response = idBrokerClient.patch(
                    credentials.getMachineAccountLocation(),
                    new UpdatePassword(newPassword),
                    PasswordResetResponse.class);
            validatePasswordResetResponse(response);
        } catch (ParseSuccessResponseException e) {
            LOGGER.error(logId + ": patchPassword() patch was successful but failed to parse response. Ignoring");
        }
    }

    /**
     * The reply must echo the stored name, location and organization ID; the first mismatch
     * throws, which keeps updateCredentialsIfExpiring from storing the new password.
     */
    private void validatePasswordResetResponse(PasswordResetResponse passwordResetResponse)
            throws UnexpectedPasswordUpdateResponse {
        if (!credentials.getName().equals(passwordResetResponse.getName())) {
            String msg = "PasswordResetResponse contains a 'name' which does not match credentials";
            LOGGER.error(logId + ": " + credentials.getMachineAccountLocation() + ": " + msg);
            throw new UnexpectedPasswordUpdateResponse(msg);
        }

        if (!credentials.getMachineAccountLocation().equals(passwordResetResponse.getMeta().getLocation())) {
            String msg = "PasswordResetResponse contains a 'location' which does not match credentials";
            LOGGER.error(logId + ": " + credentials.getMachineAccountLocation() + ": " + msg);
            throw new UnexpectedPasswordUpdateResponse(msg);
        }

        if (!credentials.getOrgId().equals(passwordResetResponse.getMeta().getOrganizationID())) {
            String msg = "PasswordResetResponse contains an 'organizationID' which does not match credentials";
            LOGGER.error(logId + ": " + credentials.getMachineAccountLocation() + ": " + msg);
            throw new UnexpectedPasswordUpdateResponse(msg);
        }
    }
}
