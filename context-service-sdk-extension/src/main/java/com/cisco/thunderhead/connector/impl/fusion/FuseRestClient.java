package com.cisco.thunderhead.connector.impl.fusion;

import com.cisco.thunderhead.BaseBean;
import com.cisco.thunderhead.ConnectionData;
import com.cisco.thunderhead.GsonMessageBodyHandler;
import com.cisco.thunderhead.RESTClient;
import com.cisco.thunderhead.client.UserAuthInfo;
import com.cisco.thunderhead.clientoauth.bean.Credentials;
import com.cisco.thunderhead.connector.impl.ConfigUtils;
import com.cisco.thunderhead.connector.impl.clientoauth.OAuthClientFactory;
import com.cisco.thunderhead.connector.impl.clientoauth.bean.AccessTokenResponse;
import com.cisco.thunderhead.connector.impl.fusion.daemon.UnexpectedPasswordUpdateResponse;
import com.cisco.thunderhead.errors.RestApiExceptionFactory;
import com.cisco.thunderhead.errors.RestApiError;
import com.cisco.thunderhead.errors.RestApiException;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.sun.jersey.api.client.WebResource;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Rest Client for interacting with all Fusion APIs
 *
 */
public class FuseRestClient extends RESTClient {

    /** The logger used by this class. */
    private static final Logger LOGGER = LoggerFactory.getLogger(FuseRestClient.class);

    /**
     * The scopes value used with the OAuth token generation for accessing the Fusion Management Service.
     */
    private String scopes;

    /**
     * These defaults apply when no Configuration is given. The four-argument constructor
     * overwrites them from config.
     */
    private boolean labMode = false;

    private int httpConnections = DEFAULT_MAX_PER_ROUTE;

    private int requestTimeout  = CONNECT_AND_REQUEST_TIMEOUT_DEFFAULT;

    private int retries = 1;

    /**
     * Public constructor.
     *
     * @param connectionData the ConnectionData for the FMS connector. This is used to get the FMS hostname and OAuth
     *            credentials.
     */
    public FuseRestClient(final ConnectionData connectionData) {
        // Defaults to the single scope "squared-fusion-mgmt:management".
        this(connectionData, Lists.newArrayList("squared-fusion-mgmt:management"));
    }

    /**
     * Public constructor.
     *
     * @param connectionData the ConnectionData for the FMS connector. This is used to get the FMS hostname and OAuth
     *            credentials.
     * @param scopeList the list of OAuth scopes that should be used with the access tokens used with this client.
     */
    public FuseRestClient(final ConnectionData connectionData, final List<String> scopeList) {
        // Passes no config and no executor, so the field defaults for lab mode, timeout, retries
        // and connections stay.
        this(connectionData, scopeList, null, null);
    }

    /**
     * Public constructor.
     *
     * @param connectionData the ConnectionData for the FMS connector. This is used to get the FMS hostname and OAuth
     *            credentials.
     * @param scopeList the list of OAuth scopes that should be used with the access tokens used with this client.
     * @param config the configuration we used for the connection.
     */
    public FuseRestClient(final ConnectionData connectionData, final List<String> scopeList, final Configuration config) {
        this(connectionData, scopeList, config, null);
    }

    /**
     * Public constructor.
     *
     * @param connectionData the ConnectionData for the FMS connector. This is used to get the FMS hostname and OAuth
     *            credentials.
     * @param scopeList the list of OAuth scopes that should be used with the access tokens used with this client.
     * @param config the configuration we used for the connection.
     * @param executorService the ScheduledExecutorService to be used by the oAuthClient.
     */
    public FuseRestClient(final ConnectionData connectionData, final List<String> scopeList, final Configuration config, ScheduledExecutorService executorService) {
        // Checked first because every later step reads connectionData.
        if (connectionData == null) {
            throw new IllegalArgumentException("ConnectionData is null");
        }

        // Keys absent from config fall back to the same values as the field initializers: 10000, 1
        // and 50.
        if(config != null) {
            this.labMode = ConfigUtils.isLabMode(config);
            this.requestTimeout = config.getInt("REQUEST_TIMEOUT", CONNECT_AND_REQUEST_TIMEOUT_DEFFAULT);
            this.retries = config.getInt("RETRIES", 1);
            this.httpConnections = config.getInt("HTTP_MAX_CONNECTIONS_PER_ROUTE", DEFAULT_MAX_PER_ROUTE);
        }

        // getFmsApiEndPoint throws on a blank FMS URL, so construction fails before any OAuth
        // client exists.
        setupWebResource(getFmsApiEndPoint(connectionData), true, this.requestTimeout, this.httpConnections, this.retries);

        httpScheme = "https://";
        hostName = getFmsApiEndPoint(connectionData);

        // Scopes are joined with single spaces, e.g. ["a", "b"] becomes "a b". Every token request
        // below uses this string.
        scopes = Joiner.on(" ").join(scopeList);

        // Lab mode switches to the separate lab credentials from connectionData.
        Credentials credentials = labMode ?
                connectionData.getCredentialsLabMode() : connectionData.getCredentials();

        // executorService may be null when this is reached through the shorter constructors.
        this.oAuthClient = OAuthClientFactory.getNonBlockingOAuthClient(connectionData.getIdentityBrokerUrl(), credentials, scopeList, 10000, 0, executorService);
        // A token is fetched eagerly so that bad credentials or an unreachable identity broker
        // fail the constructor. The exception is logged and rethrown unchanged.
        try {
            this.oAuthClient.getAccessToken(scopes);
        } catch(RuntimeException e) {
            LOGGER.error("getAccessToken threw in FuseRestClientConstructor: "+e.getMessage());
            throw e;
        }
        LOGGER.info("Fuse REST client obtained oAuthClient <"+this.oAuthClient+"> with scopes: "+scopes);
    }

    @Override
    public void close() {
        // Any exception here is logged, not thrown, so close never fails its caller.
        try {
            super.close();
            // The client is removed from the factory before it is destroyed. The field is nulled
            // so a later close skips this block.
            if (this.oAuthClient != null) {
                OAuthClientFactory.remove(this.oAuthClient);
                this.oAuthClient.destroy();
                this.oAuthClient = null;
            }
        } catch (Exception e) {
            LOGGER.error("Exception while cleaning up Fuse REST client", e);
        }
    }

    /**
     * Adds a bearer header and returns the milliseconds spent obtaining the token.
     */
    @Override
    protected long addOAuthAccessToken(final WebResource.Builder wrb, final String oAuthScopes, final UserAuthInfo userAuthInfo) {

        long then = System.currentTimeMillis();

        if (this.oAuthClient != null) {
            String accessToken = null;
            try {
                // A RestApiException passes through unchanged. Any other exception is wrapped as
                // unAuthorized.invalidToken.
                accessToken = this.oAuthClient.getAccessToken(scopes);
            } catch (RestApiException apie) {
                // throw while getting the accessToken.
                throw apie;
            } catch (Exception e) {
                LOGGER.info(ExceptionUtils.getStackTrace(e));
                throw RestApiExceptionFactory.generateApiException(new RestApiError("unAuthorized.invalidToken", e.getClass().getName(), e.getMessage()), e);
            }
            // With no OAuth client or a blank token, the request goes out without an Authorization
            // header.
            if (!StringUtils.isBlank(accessToken)) {
                wrb.header("Authorization", "Bearer " + accessToken);
            }
        }
        return System.currentTimeMillis() - then;
    }

    /**
     * A null or blank FMS URL is rejected with invalidData.
     */
    protected static String getFmsApiEndPoint(ConnectionData connectionData) {
        if (StringUtils.isBlank(connectionData.getFmsUrl())) {
            throw RestApiExceptionFactory.generateApiException(new RestApiError("invalidData", "connectionData", "missing FMS URL"));
        }
        return connectionData.getFmsUrl();
    }

    /**
     * Returns the access token response for the configured scopes.
     */
    public AccessTokenResponse getAccessTokenResponse() {
        return this.oAuthClient.getAccessTokenResponse(scopes);
    }

    /**
     * Each PATCH uses a fresh default HttpClient, closed in finally whatever the outcome. A 2xx
     * body is parsed into beanType.
     */
    public <T extends BaseBean> T patch(String refUrl, BaseBean bean, Class<T> beanType) throws RestApiException, ParseSuccessResponseException {
        CloseableHttpClient httpClient = null;
        try {
            httpClient = HttpClients.createDefault();
            HttpResponse response = executePatch(httpClient, refUrl, bean);
            String jsonResponse = getSuccessResponse(refUrl, response);
            return GsonMessageBodyHandler.toBean(jsonResponse, beanType);
        } finally {
            closeClient(refUrl, httpClient);
        }
    }

    private HttpResponse executePatch(CloseableHttpClient httpClient, String refUrl, BaseBean bean) {
        AccessTokenResponse tokenResp = getAccessTokenResponse();
        // A null token response throws connector.failedToGetToken before any request is sent.
        if (null == tokenResp) {
            throw RestApiExceptionFactory.generateApiException(new RestApiError("connector.failedToGetToken", "FuseClient patch request failed to get access token.", "FuseClient patch request failed to get access token."));
        }
        HttpPatch httpPatch = new HttpPatch(refUrl);
        httpPatch.addHeader("Content-Type", "application/json");
        httpPatch.addHeader("Authorization", "Bearer " + tokenResp.getAccessToken());
        HttpEntity entity = new ByteArrayEntity(GsonMessageBodyHandler.toString(bean).getBytes());
        httpPatch.setEntity(entity);
        try {
            HttpResponse response = httpClient.execute(httpPatch);
            // Any non-2xx status becomes a RestApiException carrying the response body.
            if (!isSuccess(response)) {
                throw newPatchException(refUrl, response);
            } else {
                return response;
            }
        } catch (ClientProtocolException e) {
            // Transport failures are wrapped as unknownError with the most specific message
            // available.
            throw RestApiExceptionFactory.generateApiException(new RestApiError("unknownError", refUrl, getMessageFromException(e)), e);
        } catch (IOException e) {
            throw RestApiExceptionFactory.generateApiException(new RestApiError("unknownError", refUrl, getMessageFromException(e)), e);
        }
    }

    /**
     * The body is read once and used both as the error detail and in the
     * UnexpectedPasswordUpdateResponse cause. If it can't be read, a fixed message is used with
     * the IOException as cause.
     */
    private static RestApiException newPatchException(String refUrl, HttpResponse httpResponse) {
        try {
            String response = IOUtils.toString(httpResponse.getEntity().getContent());
            return RestApiExceptionFactory.generateApiException(new RestApiError("unknownError", refUrl, response), new UnexpectedPasswordUpdateResponse(response));
        } catch (IOException e) {
            return RestApiExceptionFactory.generateApiException(new RestApiError("unknownError", refUrl, patchLogMessage(refUrl, "exception parsing success error response")), e);
        }
    }

    /**
     * A failure to read a 2xx body becomes the checked ParseSuccessResponseException, so callers
     * can tell it apart from a failed request.
     */
    private static String getSuccessResponse(String refUrl, HttpResponse response) throws ParseSuccessResponseException {
        try {
            return IOUtils.toString(response.getEntity().getContent());
        } catch (IOException e) {
            throw new ParseSuccessResponseException(refUrl, e);
        }
    }

    /**
     * Close failures are logged, not thrown, so they never replace patch's result or exception.
     */
    private static void closeClient(String refUrl, CloseableHttpClient httpClient) {
        if (httpClient != null) {
            try {
                httpClient.close();
            } catch (IOException e) {
                LOGGER.error(patchLogMessage(refUrl, "Failed to close HTTP client connection"), e);
            }
        }
    }

    private static boolean isSuccess(HttpResponse response) {
        // A missing status line counts as failure. Success is 200 through 299 inclusive.
        return response.getStatusLine() != null && response.getStatusLine().getStatusCode() >= 200 && response.getStatusLine().getStatusCode() < 300;
    }

    private static String patchLogMessage(String refUrl, String message) {
        // E.g. ("/v1/connectors", "boom") gives "PATCH[/v1/connectors]: boom".
        return String.format("PATCH[%s]: %s", refUrl, message);
    }

    private static String getMessageFromException(Exception e) {
        // Uses the cause's message when there is a cause, otherwise the exception's own.
        return e.getCause() == null ? e.getMessage() : e.getCause().getMessage();
    }
}
