/*
 * Fetches, refreshes and revokes OAuth access tokens over HTTP through a Jersey WebResource,
 * posting to the access_token and revoke endpoints with the client ID and secret as Basic
 * credentials. The SAML flow takes two requests: the account name and password are posted as JSON
 * to a caller-given path to get a bearer assertion, which is then added to the caller's form and
 * exchanged for a token. Each token reply goes through processOAuthResponse, which turns a non-200
 * reply into a RestApiException or null. Transport failures go to handleClientHandlerException,
 * and other exceptions are wrapped by handleException.
 */
package com.cisco.thunderhead.connector.impl.clientoauth;

import com.cisco.thunderhead.BaseBean;
import com.cisco.thunderhead.GsonMessageBodyHandler;
import com.cisco.thunderhead.clientoauth.bean.AcctCreds;
import com.cisco.thunderhead.connector.impl.clientoauth.bean.AccessTokenResponse;
import com.cisco.thunderhead.connector.impl.clientoauth.bean.AccountInfo;
import com.cisco.thunderhead.connector.impl.clientoauth.bean.IdentityOAuthError;
import com.cisco.thunderhead.connector.impl.clientoauth.bean.SAML2BearerAssertion;
import com.cisco.thunderhead.errors.ApiErrorType;
import com.cisco.thunderhead.errors.RestApiExceptionFactory;
import com.cisco.thunderhead.errors.RestApiError;
import com.cisco.thunderhead.errors.RestApiException;
import com.cisco.thunderhead.errors.TimeoutRestApiException;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.representation.Form;

import java.net.SocketTimeoutException;

import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* OAuthTokenFetcherUtils contains helper methods used by the the OAuth client, that
* either use SAML token directly, or use the password
*/
public class OAuthTokenFetcherUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(OAuthTokenFetcherUtils.class);
    /**
     * Log text shared by the assertion fetch and the assertion-for-token exchange, so both failure
     * paths log the same line.
     */
    private static final String FAILED_TO_RETRIEVE_SAML_ASSERTION = "Failed to retrieve SAML assertion";

    private OAuthTokenFetcherUtils() {
        super();
    }

    /**
     * Maps a Jersey transport failure by its root cause. A SocketTimeoutException becomes a
     * TimeoutRestApiException with error type timeoutRequest and the full stack trace as its
     * second argument. Any other root cause rethrows the original exception unchanged. When
     * getRootCause yields null, nothing is thrown, so each caller falls through to its own return
     * null, or for revoke simply returns.
     */
    private static void handleClientHandlerException(ClientHandlerException che, String description) {

        LOGGER.info("Error: Exception " +description+ "=" + che);
        // check if this is due to connection timeout
        Throwable cause  = ExceptionUtils.getRootCause(che);
        if (cause != null) {
            if (cause instanceof SocketTimeoutException) {
                RestApiError  restApiError  = new RestApiError("timeoutRequest", ExceptionUtils.getStackTrace(che),
                        String.format("Request timed out"));
                TimeoutRestApiException timeoutApiException = (TimeoutRestApiException)RestApiExceptionFactory.generateApiException(restApiError,
                        cause);
                throw timeoutApiException;
            }

            // rethrow for rest of the exceptions
            throw che;
        }
    }


    /**
     * Method used to get de OAuth access token using SAML 2 assertion process. Once the
     * access token is retrieved successfully, it will be returned. On any error, an appropriate
     * exception will be thrown.
     *
     */
    public static AccessTokenResponse retrieveAccessTokenBySamlAssertion(WebResource oAuthService,
                                                                String oAuthGetBearerTokenPath,
                                                                AcctCreds acctCreds,
                                                                Form assertionForm) throws RestApiException {

        // Validation runs before any request, so an empty form, or one lacking grant_type or
        // scope, fails with invalidInput without touching the network.
        OAuthUtils.validateOAuthForm(assertionForm);

        LOGGER.info("Retrieving SAML Bearer Assertion");
        try {

            SAML2BearerAssertion samlAssertion = getSAML2BearerAssertionByAccount(oAuthService, oAuthGetBearerTokenPath,
                    acctCreds);

            return getTokenUsingSamlAssertion(oAuthService, samlAssertion,
                    acctCreds, assertionForm);

        } catch (Exception e) {
            // Both steps end here on failure. A RestApiException, including one from
            // processOAuthResponse, passes through handleException unchanged, while a rethrown
            // ClientHandlerException is wrapped as unknownError.
            LOGGER.warn(FAILED_TO_RETRIEVE_SAML_ASSERTION);
            throw handleException(e);
        }
    }

    /**
     * Returns null when the assertion or its bearer token is missing, or when the exchange yields
     * no access token. On success the assertion's account expiration is copied onto the response,
     * so callers get it along with the token.
     */
    private static AccessTokenResponse getTokenUsingSamlAssertion(WebResource oAuthService,
                                                                  SAML2BearerAssertion samlAssertion,   AcctCreds acctCreds,
                                                                  Form assertionForm) throws RestApiException {
        String bearerToken = null;
        // The assertion is null-checked first, so a null result from the fetch leads to a null
        // return rather than a NullPointerException.
        if (samlAssertion != null && samlAssertion.getBearerToken() != null) {
            bearerToken = samlAssertion.getBearerToken();
        }

        if (bearerToken != null) {

            // Changes the caller's form: Form keeps several values per key, so reusing one Form
            // across calls leaves earlier assertions in it alongside the new one.
            assertionForm.add("assertion", bearerToken);

            LOGGER.info("Exchanging SAML Bearer Assertion for access token.");

            // bThrowException is true, so a non-200 reply throws here rather than returning null.
            AccessTokenResponse accessTokenResponse = getOAuthAccessTokenBySAML2Assertion(oAuthService, acctCreds,
                    assertionForm, true);

            if (accessTokenResponse != null && accessTokenResponse.getAccessToken() != null) {
                accessTokenResponse.setAccountExpiration(samlAssertion.getAccountExpiration());
                return accessTokenResponse;
            }
        }

        return null;
    }

    /**
     * Posts the account name and password as a JSON AccountInfo body. processOAuthResponse is told
     * to throw on non-200, so a null assertion comes only from a 200 reply whose body parses to
     * null, or from a transport failure with no root cause.
     */
    protected static SAML2BearerAssertion getSAML2BearerAssertionByAccount(WebResource oAuthService,
                                                                           String oAuthGetBearerTokenPath,
                                                                           AcctCreds acctCreds)
            throws RestApiException {

        String json = GsonMessageBodyHandler.toString(new AccountInfo(acctCreds.getName(), acctCreds.getPassword()));
        try {
            ClientResponse response = oAuthService.path(oAuthGetBearerTokenPath).type(MediaType.APPLICATION_JSON_TYPE)
                    .accept(MediaType.APPLICATION_JSON).post(ClientResponse.class, json);

            SAML2BearerAssertion samlAssertion = processOAuthResponse(response, SAML2BearerAssertion.class, true);
            if (samlAssertion == null) {
                LOGGER.info("Failed to get SAML Assertion from CIS");
            }
            return samlAssertion;
        }  catch(ClientHandlerException che) {
            handleClientHandlerException(che, "getting SAML assertion");
            return null;
        } catch (Exception e) {
            LOGGER.error(FAILED_TO_RETRIEVE_SAML_ASSERTION, e);
            throw handleException(e);
        }
    }

    /**
     * Exchanges a form holding the assertion for a token. Both lifetimes become absolute epoch
     * milliseconds: with expiresIn 3600 and refreshTokenExpiresIn 7200, validUntil is now plus
     * 3,600,000 and refreshTokenValidUntil is now plus 7,200,000. The 1000L literal makes each
     * product long arithmetic.
     */
    private static AccessTokenResponse getOAuthAccessTokenBySAML2Assertion(WebResource oAuthService,
                                                                          AcctCreds acctCreds, Form form, boolean bThrowException) throws RestApiException {
        OAuthUtils.validateOAuthForm(form);
        String basicAuth = OAuthUtils.createBasicAuthValue(acctCreds.getClientId(), acctCreds.getClientSecret());
        try {
            ClientResponse response = oAuthService.path("/idb/oauth2/v1/access_token")
                    .type(MediaType.APPLICATION_FORM_URLENCODED_TYPE).accept(MediaType.APPLICATION_JSON)
                    .header(HttpHeaders.AUTHORIZATION, basicAuth)
                    .post(ClientResponse.class, form);
            AccessTokenResponse acr = processOAuthResponse(response, AccessTokenResponse.class, bThrowException);
            if (acr == null) {
                return null;
            }
            acr.setValidUntil(System.currentTimeMillis() + acr.getExpiresIn() * 1000L);
            acr.setRefreshTokenValidUntil(System.currentTimeMillis() + acr.getRefreshTokenExpiresIn() * 1000L);

            return acr;

        } catch(ClientHandlerException che) {
            handleClientHandlerException(che, "getting access token from SAML assertion");
            return null;
        } catch (Exception e) {
            LOGGER.warn(FAILED_TO_RETRIEVE_SAML_ASSERTION);
            throw handleException(e);
        }
    }

    /**
     * Requests a new access token with grant_type refresh_token. The form is built outside the
     * try, so an empty refreshToken throws invalidInput directly, unwrapped. Unlike the SAML
     * exchange, only validUntil is computed here; refreshTokenValidUntil is not set.
     */
    public static AccessTokenResponse getOAuthAccessTokenByRefreshToken(WebResource oAuthService,  AcctCreds acctCreds,
                                                                  boolean bThrowException, String refreshToken) throws RestApiException {
        Form form = OAuthUtils.getOAuthRefreshTokenRequestForm("refresh_token", refreshToken);
        String basicAuth = OAuthUtils.createBasicAuthValue(acctCreds.getClientId(), acctCreds.getClientSecret());
        try {
            ClientResponse response = oAuthService.path("/idb/oauth2/v1/access_token")
                    .type(MediaType.APPLICATION_FORM_URLENCODED_TYPE).accept(MediaType.APPLICATION_JSON)
                    .header(HttpHeaders.AUTHORIZATION, basicAuth)
                    .post(ClientResponse.class, form);

            AccessTokenResponse acr = processOAuthResponse(response, AccessTokenResponse.class, bThrowException);
            // Null when the status was not 200 and bThrowException is false.
            if (acr == null) {
                return null;
            }
            // With expiresIn 1800, validUntil becomes the current time plus 1,800,000 ms.
            acr.setValidUntil(System.currentTimeMillis() + acr.getExpiresIn() * 1000L);

            LOGGER.info("Access Token was refreshed successfully for clientID: " + acctCreds.getClientId()
                        + "; machine name: "
                        + acctCreds.getName());

            return acr;
        } catch(ClientHandlerException che) {
            handleClientHandlerException(che, "getting access token by refresh token");
            return null;
        } catch (Exception e) {
            LOGGER.warn("Failed to refresh token");
            throw handleException(e);
        }

    }

    /**
     * Reads the body as a String before checking the status, so it is there both for the error log
     * and for parsing an IdentityOAuthError. On 200 the body is parsed into clazz. Otherwise the
     * error type comes from the HTTP status. The message uses the parsed error and description
     * when the body parsed, or a generic text when it did not. With bThrowException false, every
     * non-200 status returns null.
     */
    private static <T extends BaseBean> T processOAuthResponse(ClientResponse response, Class<T> clazz, boolean bThrowException)
            throws RestApiException {
        String output = response.getEntity(String.class);

        if (response.getStatus() == 200) {
            return GsonMessageBodyHandler.toBean(output, clazz);
        } else {
            LOGGER.warn("Failed to get access token. CIS error=" + response.getStatus() + " output=" + output);
            IdentityOAuthError error = null;
            if (output != null) {
                error = GsonMessageBodyHandler.toBean(output,IdentityOAuthError.class);
            }
            if (bThrowException) {
                if (error != null) {
                    throw RestApiExceptionFactory.generateApiException(
                            new RestApiError(ApiErrorType.getApiErrorType(response.getStatus()),
                                    error.getError(), error.getDescription()));
                } else {
                    throw RestApiExceptionFactory.generateApiException(
                            new RestApiError(ApiErrorType.getApiErrorType(response.getStatus()),
                                    "Failed to get access token", "Failed to get access token"));
                }

            }
        }
        return null;
    }

    // Revokes the given access token at CIS.
    public static void deleteAccessToken(WebResource oAuthService, AcctCreds acctCreds,String accessToken)
                                                                        throws RestApiException {


        // The reply status is only logged, never checked, so a non-200 revoke returns normally.
        // Only exceptions raised while posting reach the caller.
        String basicAuth = OAuthUtils.createBasicAuthValue(acctCreds.getClientId(), acctCreds.getClientSecret());
        Form form = new Form();
        form.add("token", accessToken);

        try {
            ClientResponse response = oAuthService.path("/idb/oauth2/v1/revoke")
                    .type(MediaType.APPLICATION_FORM_URLENCODED_TYPE).accept(MediaType.APPLICATION_JSON)
                    .header(HttpHeaders.AUTHORIZATION, basicAuth)
                    .post(ClientResponse.class, form);

            LOGGER.info("Deleted/Revoked access token call status successfully with response: "+response.getStatus());
            // Closing the response releases its connection.
            response.close();
            if(LOGGER.isDebugEnabled()) {
                LOGGER.debug("Deleted/Revoked access token successfully");
            }
        }  catch(ClientHandlerException che) {
            // A timeout becomes a TimeoutRestApiException. Any other ClientHandlerException with a
            // root cause propagates unwrapped, because a throw inside one catch clause is not
            // caught by the sibling catch below.
            handleClientHandlerException(che, "revoking access token by refresh token");
        } catch (Exception e) {
            LOGGER.warn("Failed to delete/revoke token");
            throw handleException(e);
        }

    }

    //If a RestApiException than return as is.  NOTE: RestApiError valiue is not re-set.
    //If an Exception other than RestApiException than set RestApiError accordingly.
    private static RestApiException handleException(Throwable t) {
        // Wrapping keeps the original throwable as the cause. Its simple class name, for example
        // IllegalStateException, becomes the second argument of the RestApiError, and its message
        // becomes the description.
        if (t instanceof RestApiException) {
            return (RestApiException)t;
        } else  {
            return RestApiExceptionFactory.generateApiException(new
                    RestApiError ("unknownError",
                    t.getClass().getSimpleName(), t.getMessage()), t);
        }
    }





}
