/*
 * Holds the string constants that the client OAuth code shares: identity-service request paths,
 * grant types, scope names, HTTP header names and form field keys. Everything is static, and the
 * private constructor stops instances from being made. A constant that holds several scopes is one
 * string with the scopes joined by spaces, which is the form an OAuth scope parameter takes.
 */
package com.cisco.thunderhead.connector.impl.clientoauth;

import com.cisco.thunderhead.CommonOAuthConstants;

public class OAuthConstants {
    public static final String GET_ACCESS_TOKEN_PATH = "/idb/oauth2/v1/access_token";
    /**
     * The refresh path is the same endpoint as the access-token path; the grant type in the
     * request tells the two apart.
     */
    public static final String REFRESH_ACCESS_TOKEN_PATH = "/idb/oauth2/v1/access_token";

    public static final String OAUTH_GRANT_TYPE_CLIENT_CREDENTIALS = "client_credentials";

    public static final String OAUTH_GRANT_REFRESH_TOKEN = "refresh_token";

    public static final String OAUTH_GET_BEARER_TOKEN_PATH = "/idb/token/v1/actions/GetBearerToken/invoke";

    /**
     * The %s is filled with the org id through String.format when the client builds its assertion
     * path.
     */
    public static final String OAUTH_GET_SAML_ASSERTION_PATH = "/idb/token/%s/v2/actions/GetBearerToken/invoke";

    public static final String OAUTH_ACCESS_TOKEN_TYPE_BEARER = "Bearer";

    public static final String OAUTH_ACCESS_TOKEN_EXPIRES_IN = "ExpiresIn";

    public static final String SERVICE_TYPE_CONTEXT_SERVICE = "ContextService";

    public static final String SERVICE_NAME = "identity";

    // pod convenience scopes
    public static final String SCOPE_POD_READ = "contact-center-context:pod_read";
    public static final String SCOPE_POD_WRITE = "contact-center-context:pod_write";
    public static final String SCOPE_ON_BEHALF_OF = "contact-center-context:on_behalf_of";
    /**
     * Yields "contact-center-context:pod_read contact-center-context:pod_write" as one
     * space-separated scope value.
     */
    public static final String SCOPE_POD_READ_WRITE = SCOPE_POD_READ + " " + SCOPE_POD_WRITE;

    // asset encryption scopes
    public static final String SCOPE_KMS_READ_WRITE_BIND = "webex-squared:kms_read webex-squared:kms_write webex-squared:kms_bind";

    /**
     * The grant type the client sends when it asks for a new token for a scope.
     */
    public static final String OAUTH_GRANT_TYPE_SAML2_BEARER = "urn:ietf:params:oauth:grant-type:saml2-bearer";


    public static final String SCOPE_OAUTH_CLIENT = "Identity:OAuthClient";
    public static final String SCOPE_SCIM = "Identity:SCIM";
    public static final String SCOPE_ORGANIZATION = "Identity:Organization";
    public static final String SCOPE_FUSION_MGMT = "squared-fusion-mgmt:management";
    public static final String SCOPE_ALL_FUSION = CommonOAuthConstants.SCOPE_ALL_FUSION;

    public static final String SCOPE_WEB_EX_SQUARED_ADMIN = "webexsquare:admin";

    // auth headers etc.
    public static final String AUTHORIZATION_HEADER = "Authorization";
    public static final String CISCO_FOR_ORG_HEADER = "Cisco-for-org";
    public static final String CISCO_JAVA_SDK_VERSION_HEADER = "x-cisco-java-sdk-version";
    public static final String BEARER_AUTH_METHOD = "Bearer";
    public static final String BASIC_AUTH_METHOD = "Basic";

    // map keys
    public static final String MAP_KEY_GRANT_TYPE = "grant_type";
    public static final String MAP_KEY_SCOPE = "scope";
    public static final String MAP_KEY_REFRESH = "refresh_token";
    public static final String MAP_KEY_ASSERTION = "assertion";


    private OAuthConstants() {
    }


    /**
     * Returns a new array on each call, so a caller can change its copy without affecting other
     * callers.
     */
    public static String[] getPodClientScopes() {
        return new String[]{SCOPE_POD_READ, SCOPE_POD_WRITE};
    }

}
