/*
 * Static helpers for building and checking OAuth request forms and Authorization header values.
 * getOAuthRequestForm and getOAuthRefreshTokenRequestForm reject null or empty inputs through
 * checkFieldNotEmpty before filling a form. validateOAuthForm checks a form that is already built.
 * Each check fails with an invalidInput RestApiError naming the field at fault.
 */
package com.cisco.thunderhead.connector.impl.clientoauth;

import com.cisco.thunderhead.errors.RestApiExceptionFactory;
import com.cisco.thunderhead.errors.RestApiError;
import com.cisco.thunderhead.errors.RestApiException;
import com.sun.jersey.api.representation.Form;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.Charsets;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OAuthUtils central location for methods
 *
 */
public class OAuthUtils  {

    private static final Logger LOGGER = LoggerFactory.getLogger(OAuthUtils.class);

    /**
     * These names appear only in error messages; the keys sent on the wire are the snake_case
     * literals such as grant_type and scope.
     */
    private static final String FIELD_NAME_FORM = "form";
    private static final String FIELD_NAME_SCOPES = "scopes";
    private static final String FIELD_NAME_GRANT_TYPE = "grantType";
    private static final String FIELD_NAME_REFRESH_TOKEN = "refreshToken";

    private OAuthUtils() {
        // all methods are static
    }

    /**
     * Null and zero-length arrays give false before the list overload is reached.
     */
    public static boolean hasPodScopes(String[] scopes) {
        if (scopes == null || scopes.length == 0) {
           return false;
        }

        return hasPodScopes(Arrays.asList(scopes));
    }

    public static boolean hasPodScopes(List<String> scopes) {
        if (CollectionUtils.isEmpty(scopes)) {
            return false;
        }

        // Both scopes must be present: either one alone, such as only pod_read, gives false. Extra
        // or repeated scopes do not change the result.
        return scopes.contains("contact-center-context:pod_read") && scopes.contains("contact-center-context:pod_write");
    }

    /**
     * Encodes the string's UTF-8 bytes; str must be non-null.
     */
    public static String base64Encode(String str) {
        return DatatypeConverter.printBase64Binary(str.getBytes(Charsets.UTF_8));
    }

    public static String createBasicAuthValue(String user, String secret) {
        // Joins user and secret with a colon before encoding, so user a with secret b yields Basic
        // followed by the base64 of a:b.
        return "Basic " + base64Encode(user + ":" + secret);
    }

    public static String getBearerAuthValue(String accessToken) {
        return "Bearer " + accessToken;
    }


    /**
     * scopes is checked before grantType, so when both are empty the error names scopes. The whole
     * scope string is added as one form value.
     */
    public static Form getOAuthRequestForm(String grantType, String scopes) throws RestApiException {
        checkFieldNotEmpty(scopes, FIELD_NAME_SCOPES);
        checkFieldNotEmpty(grantType, FIELD_NAME_GRANT_TYPE);
        Form form = new Form();
        form.add("grant_type", grantType);
        // Note that this value must be 'scope'
        form.add("scope", scopes);

        return form;
    }

    public static Form getOAuthRefreshTokenRequestForm(String grantType, String refreshToken) throws RestApiException {
        checkFieldNotEmpty(refreshToken, FIELD_NAME_REFRESH_TOKEN);
        checkFieldNotEmpty(grantType, FIELD_NAME_GRANT_TYPE);
        Form form = new Form();
        form.add("grant_type", grantType);
        // Note that this value must be 'refresh_token'
        form.add("refresh_token", refreshToken);

        return form;
    }

    /**
     * Null and the empty string fail. Whitespace-only values pass, since StringUtils.isEmpty does
     * not trim.
     */
    private static void checkFieldNotEmpty(String fieldValue, String fieldName) {
        if (StringUtils.isEmpty(fieldValue)) {
            LOGGER.info("Error: Field " +fieldName + " was not specified.");
            throw RestApiExceptionFactory.generateApiException(
                    new RestApiError("invalidInput", fieldName, fieldName + " was not specified"));
        }
    }

    /**
     * Checks run in order and stop at the first failure: empty form, then missing or empty
     * grant_type, then missing or empty scope. A missing scope is allowed only when the first
     * grant_type value equals refresh_token. The form must be non-null.
     */
    public static void validateOAuthForm(Form form) throws RestApiException {
        if (form.isEmpty()) {
            LOGGER.info("Error: NO OAuth form  or empty one is specified for trying to get access token.");
            throw RestApiExceptionFactory.generateApiException(
                    new RestApiError("invalidInput", FIELD_NAME_FORM,
                           "No form or empty one is specified for authentication."));
        } else if (CollectionUtils.isEmpty((Collection) form.get("grant_type"))) {
            LOGGER.info("Error: No grant type is specified for trying to get access token.");
            throw RestApiExceptionFactory.generateApiException(
                    new RestApiError("invalidInput", FIELD_NAME_GRANT_TYPE, FIELD_NAME_GRANT_TYPE + " was not specified"));
        } else if (CollectionUtils.isEmpty((Collection) form.get("scope"))) {
            // by passing check for refresh token, as that is not required.
            if (!form.get("grant_type").get(0).equals("refresh_token")) {
                LOGGER.info("Error: No scope is specified for trying to get access token.");
                throw RestApiExceptionFactory.generateApiException(
                        new RestApiError("invalidInput", FIELD_NAME_SCOPES,
                                "scope was not specified."));
            }
        }

    }


}
