package com.cisco.thunderhead.clientoauth;

import org.apache.commons.lang3.StringUtils;

/**
 * System constants.
 */
public class OAuthConstants {
    
    /** HTTPS path to the Get Access Token. */
    public final static String GET_ACCESS_TOKEN_PATH = "/idb/oauth2/v1/access_token";

    /** HTTPS path to the Refresh Access Token. */
    public final static String REFRESH_ACCESS_TOKEN_PATH = "/idb/oauth2/v1/access_token";

    /** OAuth2 Client Credential Grant Type */
    public static final String OAUTH_GRANT_TYPE_CLIENT_CREDENTIALS = "client_credentials";
    
    /** OAuth2 Client refresh token Grant Type */
    public static final String OAUTH_GRANT_REFRESH_TOKEN = "refresh_token";
    
    /** HTTPS path to the Get Bearer Token. */
    public final static String OAUTH_GET_BEARER_TOKEN_PATH = "/idb/token/v1/actions/GetBearerToken/invoke";
    
    /** HTTPS path to the Get Saml Assertion. */
    public final static String OAUTH_GET_SAML_ASSERTION_PATH = "/idb/token/%s/v2/actions/GetBearerToken/invoke";
    
    /** OAuth Access Token Type = Bearer */
    public final static String OAUTH_ACCESS_TOKEN_TYPE_BEARER = "Bearer";

    public final static String OAUTH_ACCESS_TOKEN_EXPIRES_IN = "ExpiresIn";
    
    /** The service types. */
    public static final String SERVICE_TYPE_CONTEXT_SERVICE = "ContextService";
    public static final String SERVICE_TYPE_KEK_MANAGEMENT_STORE = "KeyManagementStore";

    /** The OAuth SCOPES assigned to an access token. */
    public static final String SCOPE_POD_READ = "contact-center-context:pod_read";
    public static final String SCOPE_POD_WRITE = "contact-center-context:pod_write";
    public static final String SCOPE_KMS_READ = "contact-center-context:kms_read";
    public static final String SCOPE_KMS_WRITE = "contact-center-context:kms_write";
    public static final String SCOPE_FUSION_MGMT = "squared-fusion-mgmt:management";
    /**
     * The qualified names allow referring to constants declared further down. This works only
     * while SCOPE_ORGANIZATION and SCOPE_SCIM stay compile-time constant literals; otherwise join
     * would see null. OAuth scopes are separated by spaces.
     */
    public static final String SCOPE_ALL_FUSION = StringUtils.join(new String[] { SCOPE_FUSION_MGMT, OAuthConstants.SCOPE_ORGANIZATION, OAuthConstants.SCOPE_SCIM}," ");
    
    /**
     * Gives "contact-center-context:pod_read contact-center-context:pod_write", the
     * space-separated form of the OAuth scope parameter.
     */
    public static final String SCOPE_POD_READ_WRITE = SCOPE_POD_READ + " " + SCOPE_POD_WRITE;
        
    public static final String SCOPE_KMS_READ_WRITE = SCOPE_KMS_READ + " " + SCOPE_KMS_WRITE;

    //Identity scopes
    public static final String SCOPE_SCIM = "Identity:SCIM";
    /**
     * Read by SCOPE_ALL_FUSION above, so it must stay a literal constant.
     */
    public static final String SCOPE_ORGANIZATION = "Identity:Organization";

    /** The Get Saml token grant types. */
    public static final String OAUTH_GRANT_TYPE_SAML2_BEARER = "urn:ietf:params:oauth:grant-type:saml2-bearer";

    //OAuth client scope
    public static final String SCOPE_OAUTH_CLIENT = "Identity:OAuthClient" ;
    //Admin scope
    public static final String SCOPE_WEB_EX_SQUARED_ADMIN = "webexsquare:admin";

    /** The HTTPS operation authorization header attribute names. */
    public static final String AUTHORIZATION_HEADER = "Authorization";
    /**
     * Same value as OAUTH_ACCESS_TOKEN_TYPE_BEARER; this one names the Authorization header
     * scheme.
     */
    public static final String BEARER_AUTH_METHOD = "Bearer";
    public static final String BASIC_AUTH_METHOD = "Basic";
    
    /** The OAuth request map key names. */
    public static final String MAP_KEY_GRANT_TYPE = "grant_type";
    public static final String MAP_KEY_SCOPE = "scope";
    /**
     * Same text as OAUTH_GRANT_REFRESH_TOKEN, but this is the form field name, not the grant_type
     * value.
     */
    public static final String MAP_KEY_REFRESH = "refresh_token";
    public static final String MAP_KEY_ASSERTION = "assertion";
    
    //Time out (in seconds) for the token lock
    public static final long TOKEN_LOCK_TIMEOUT_SECONDS = 2L;
    /**
     * The default set of POD scopes for a external client.
     * @return the scopes for pod toolkit client
     */
    public static String[] getPodClientScopes() {
    	// A new array on every call, so a caller changing it does not affect other callers.
    	return new String[] { SCOPE_POD_READ, SCOPE_POD_WRITE };
    }
    
    /** Hide the constructor. */
    private OAuthConstants() {
    }
    
    
}
