/*
 * Builds the authorize URL that a registering application is sent to, but only after the
 * registration host answers a ping with status "200". The host comes from the
 * REGISTRATION_HOST_OVERRIDE system property, or the default host when that property is unset.
 * Both inputs must be non-blank before any network call is made.
 */
package com.cisco.thunderhead.connector.impl;

import com.cisco.thunderhead.connector.RegisteringApplication;
import com.cisco.thunderhead.connector.impl.serviceability.beans.PingStatus;
import com.cisco.thunderhead.errors.RestApiExceptionFactory;
import com.cisco.thunderhead.errors.RestApiError;
import com.cisco.thunderhead.util.PingUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegisteringApplicationImpl implements RegisteringApplication {

    /**
     * The logger is named after the RegisteringApplication interface, not this class.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(RegisteringApplication.class);

    public String createRegistrationRequest(String callbackUrl, String appType) {
        // The callback URL is checked first, so when both inputs are blank the error names the
        // callback URL.
        verifyNotBlank(callbackUrl, "Callback Url");
        verifyNotBlank(appType, "AppType");

        // The property is read on every call, so a change takes effect on the next request.
        String host = System.getProperty("REGISTRATION_HOST_OVERRIDE", "ccfs.ciscoccservice.com");
        String baseUrl = "https://" + host;
        String authUrl = baseUrl + "/v1/authorize";
        PingStatus pingStatus = PingUtils.getPingStatus(baseUrl + "/v1/ping");

        LOGGER.info("Ping CCFS status returned is " + pingStatus.getStatus());

        // Any status other than the exact string "200", including null, ends in ccfsUnreachable.
        if (!StringUtils.equals(pingStatus.getStatus(), "NOT_REACHABLE") && StringUtils.equals(pingStatus.getStatus(), "200")) {
            try {
                return authUrl + "?callbackUrl=" + URLEncoder.encode(callbackUrl, "UTF-8") +
                       "&appType=" + URLEncoder.encode(appType, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // shouldn't happen
                throw RestApiExceptionFactory.generateApiException(new RestApiError("invalidInput",
                    "Error encoding parameters",
                    "Error encoding parameters Callback Url: " + callbackUrl + "  appType: " + appType), e);
            }
        } else {
            // cannot register because ccfs is unreachable
            throw RestApiExceptionFactory.generateApiException(
                new RestApiError("ccfsUnreachable", "ccfs is unreachable", "Ping CCFS status: " + pingStatus.getStatus()));
        }
    }

    /**
     * @deprecated There is no connection here; the registration service is the one management
     *             service this class talks to, so its URL is returned.
     */
    @Deprecated
    public String getManagementURL() {
        // Uses the same host rule as createRegistrationRequest but makes no ping.
        return "https://" + System.getProperty("REGISTRATION_HOST_OVERRIDE", "ccfs.ciscoccservice.com");
    }

    private void verifyNotBlank(String stringToVerify, String description) {
        // Null, empty or whitespace-only input throws invalidInput, with the description in its
        // message.
        if (StringUtils.isBlank(stringToVerify)) {
            throw RestApiExceptionFactory.generateApiException(new RestApiError("invalidInput",
                                                                            "Invalid input parameter " + description,
                                                                            description + " cannot be blank"));
        }
    }

}
