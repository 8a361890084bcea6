/*
 * Holds shared string constants for calls to the identity and OAuth service: hostnames, request
 * paths, grant types, scopes, header names and form-field keys. A few values are built from other
 * constants when the class is initialised. getPodClientScopes is the only behaviour.
 */
package com.cisco.thunderhead;

import org.apache.commons.lang3.StringUtils;

/**
 * Common code for calls to the Common Identity Service
 *
 */
public class CommonOAuthConstants {
    // SCIM hostnames
    private static final String PROD_SERVER_HOST = "idbroker.webex.com";
    private static final String PROD_SVC_ACCT_USERNAME = "contact-center-context";

    /**
     * Public alias for the private production host, so callers reference OAUTH_SERVER_HOST rather
     * than the literal.
     */
    public static final String OAUTH_SERVER_HOST = PROD_SERVER_HOST;
    public static final String IDENTITY_SERVER_HOST = "identity.webex.com";
    public static final String INTEGRATION_FUSION_HOST = "hercules-intb.ciscospark.com";
    public static final String FUSION_HOST = "hercules-a.wbx2.com";
    /**
     * Public alias for the private production service-account name.
     */
    public static final String SVC_ACCT_USERNAME = PROD_SVC_ACCT_USERNAME;

    // OAuth paths
    public static final String OAUTH_VALIDATE_TOKEN = "/idb/oauth2/v1/tokeninfo";
    public static final String OAUTH_GET_VALIDATION_KEY = "/idb/oauth2/v1/keys/verification";
    public static final String OAUTH_GET_DECRYPTION_KEY = "/idb/oauth2/v1/keys/decryption";
    public static final String IDENTITY_GET_ME = "/identity/scim/v1/Users/me";
    public static final String GET_ACCESS_TOKEN_PATH = "/idb/oauth2/v1/access_token";
    /**
     * Same path as GET_ACCESS_TOKEN_PATH; the request is told apart by its grant_type value
     * (client_credentials versus refresh_token), not by the URL.
     */
    public static final String REFRESH_ACCESS_TOKEN_PATH = "/idb/oauth2/v1/access_token";
    public static final String OAUTH_GRANT_TYPE_CLIENT_CREDENTIALS = "client_credentials";
    public static final String OAUTH_GRANT_REFRESH_TOKEN = "refresh_token";
    public static final String OAUTH_REVOKE_TOKEN_PATH = "/idb/oauth2/v1/revoke";
    public static final String OAUTH_GET_BEARER_TOKEN_PATH = "/idb/token/v1/actions/GetBearerToken/invoke";
    /**
     * Format string whose single %s is filled with String.format before use; the other paths here
     * are used as they are.
     */
    public static final String OAUTH_GET_SAML_ASSERTION_PATH = "/idb/token/%s/v2/actions/GetBearerToken/invoke";

    public static final String OAUTH_ACCESS_TOKEN_TYPE_BEARER = "Bearer";
    public static final String OAUTH_ACCESS_TOKEN_EXPIRES_IN = "ExpiresIn";

    public static final String SERVICE_TYPE_CONTEXT_SERVICE = "ContextService";
    public static final String SERVICE_NAME = "identity";

    // OAuth Scopes
    public static final String CONTACT_SERVICE_OPS = "contact-service-ops.admin";
    public static final String SCOPE_POD_READ = "contact-center-context:pod_read";
    public static final String SCOPE_POD_WRITE = "contact-center-context:pod_write";
    public static final String SCOPE_ON_BEHALF_OF = "contact-center-context:on_behalf_of";
    public static final String SCOPE_OPS_READ = "contact-service-ops:read";
    public static final String SCOPE_OPS_WRITE = "contact-service-ops:write";
    /**
     * OAuth scope parameters are space-separated, so this joins to "contact-service-ops:read
     * contact-service-ops:write".
     */
    public static final String SCOPE_OPS_READ_WRITE = SCOPE_OPS_READ + " " + SCOPE_OPS_WRITE; //"contact-service-ops:read contact-service-ops:write";
    public static final String SCOPE_POD_READ_WRITE = SCOPE_POD_READ + " " + SCOPE_POD_WRITE; //"contact-center-context:pod_read contact-center-context:pod_write";
    // Scopes allowing Encrypt, Decrypt and Bind
    public static final String SCOPE_KMS_READ_WRITE_BIND = "webex-squared:kms_read webex-squared:kms_write webex-squared:kms_bind";
    public static final String SCOPE_SPARK_KMS = "spark:kms";

    public static final String OAUTH_GRANT_TYPE_SAML2_BEARER = "urn:ietf:params:oauth:grant-type:saml2-bearer";

    public static final String SCOPE_OAUTH_CLIENT = "Identity:OAuthClient";
    public static final String SCOPE_SCIM = "Identity:SCIM";
    public static final String SCOPE_ORGANIZATION = "Identity:Organization";
    public static final String SCOPE_FUSION_MGMT = "squared-fusion-mgmt:management";
    /**
     * Built at class initialisation as FUSION_MGMT, ORGANIZATION and SCIM joined by single spaces,
     * in that order.
     */
    public static final String SCOPE_ALL_FUSION = StringUtils.join(new String[]{SCOPE_FUSION_MGMT,
            SCOPE_ORGANIZATION, SCOPE_SCIM}, " " );
    public static final String SCOPE_WEB_EX_SQUARED_ADMIN = "webexsquare:admin";


    static final public String AUTHORIZATION_HEADER = "Authorization";
    static final public String CISCO_FOR_ORG_HEADER = "Cisco-for-org";
    static final public String CISCO_JAVA_SDK_VERSION_HEADER = "x-cisco-java-sdk-version";
    static final public String CISCO_IS_PARTNER_ADMIN = "cisco-is-partner-admin";

    public static final String BEARER_AUTH_METHOD="Bearer";
    public static final String BASIC_AUTH_METHOD = "Basic";

    /**
     * Form-field keys for token requests; MAP_KEY_REFRESH has the same text as
     * OAUTH_GRANT_REFRESH_TOKEN but serves as a key, not a grant-type value.
     */
    public static final String MAP_KEY_GRANT_TYPE = "grant_type";
    public static final String MAP_KEY_SCOPE = "scope";
    public static final String MAP_KEY_REFRESH = "refresh_token";
    public static final String MAP_KEY_ASSERTION = "assertion";

    public static final String MACHINE = "machine";
    public static final String LAB_WORKGROUP = "lab";
    public static final String PRODUCTION_WORKGROUP = "production";

    public static final String LAB_WORKGROUP_KEY = "lab";
    public static final String LAB_WORKGROUP_VALUE = "TBD";
    public static final String PRODUCTION_WORKGROUP_KEY = "production";
    public static final String PRODUCTION_WORKGROUP_VALUE = "TBD";

    /**
     * Property-key template; String.format with an org id fills the %s.
     */
    public static final String ORG_DELEGATION_KEY = "org.delegation.org.%s";

    /**
     * Private so the class cannot be instantiated; all members are static.
     */
    private CommonOAuthConstants() {

    }

    /**
     * Builds a new two-element array on each call, so a caller may change its copy without
     * affecting other callers or the constants.
     */
    public static String[] getPodClientScopes() {
        return new String[] { SCOPE_POD_READ, SCOPE_POD_WRITE };
    }
}
