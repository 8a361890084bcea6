package com.cisco.thunderhead;

import com.cisco.thunderhead.client.ContextServiceClientConstantsExtension;
import com.cisco.thunderhead.client.UserAuthInfo;
import com.cisco.thunderhead.clientoauth.bean.Credentials;
import com.cisco.thunderhead.connector.impl.clientoauth.NonBlockingOAuthClient;
import com.cisco.thunderhead.connector.impl.clientoauth.OAuthClientFactory;
import com.cisco.thunderhead.errors.ApiErrorType;
import com.cisco.thunderhead.errors.RestApiExceptionFactory;
import com.cisco.thunderhead.errors.RestApiError;
import com.cisco.thunderhead.errors.RestApiException;
import com.cisco.thunderhead.errors.TimeoutRestApiException;
import com.cisco.thunderhead.util.HttpClientUtils;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.UniformInterfaceException;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.client.apache4.ApacheHttpClient4Handler;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * base http client with OAuth support.  Can be used as a base for a REST client.
 */
public class RESTClient {
    /**
     * These are labels for error logs. CREATE and UPDATE are not HTTP verbs, while PATCH is also
     * passed as the real method name in patch.
     */
    private static final String GET = "GET";
    private static final String CREATE = "CREATE";
    private static final String UPDATE = "UPDATE";
    private static final String PATCH = "PATCH";
    private static final String DELETE = "DELETE";

    private static final Logger LOGGER = LoggerFactory.getLogger(RESTClient.class);
    private static final String ERROR_HTTP_STATUS_EQUALS = "ERROR HTTP STATUS = ";

	public static final int DEFAULT_MAX_PER_ROUTE = 50;
	public static final int MIMINUM_MAX_RETRIES = 0;
	public static final String HOST_NAME_IS_NULL = "Host name is null";

	public static final int CONNECT_AND_REQUEST_TIMEOUT_DEFFAULT = 10000;

	static final String USER_AGENT_NAME = "CSJavaSDK";
	static final String USER_AGENT_SEPARATOR = "/";

	static final String TRACKING_ID_HEADER = "TrackingID";
	static final String TRACKING_ID_SEPARATOR = "_";
	static final String TRACKING_ID_PROP_SEPARATOR = ":";
	static final String TRACKING_ID_VERSION_PROP = "version";

	/**
	 * Replaced in the constructor by the first SCOPES entry; the no-arg constructor keeps this
	 * value.
	 */
	private String scopes = "contact-center-context:pod_read contact-center-context:pod_write";

	private String javaSDKVersion = null;
    private boolean labMode = false;

	private String userAgent = null;
	
	/**
     * The underlying jersey http client. It is best practice to use a single
     * Client for your application so that you can take advantage of jersey's
     * configuration, resources, and handlers. Clients allocate and potentially
     * pool client and server connections for network communication.
     */
	protected Client client = null;

    /**
     * httpScheme, hostName and client are set only by setupWebResource. The no-arg constructor
     * leaves them null until a subclass calls it.
     */
    protected String httpScheme;
    protected String hostName;
	protected NonBlockingOAuthClient oAuthClient;
	private final Object synchObjectClient = new Object();

	/**
	 * constructor - We allow for the option to just create and setup the web
	 * resource with no default credentials (assume
	 * users will set these later).
	 * 
	 */
	public RESTClient() {
		//   Set up default user-agent header value
		updateUserAgent();
	}

	/**
     * constructor - We allow for the option to just create and setup the web
     * resource with an initial host name and a connection configuration.
     * <p>
     * The configuration provided in the connection configuration includes
     * the credentials used to connect to the auth server.
     * </p>
	 * 
     * @param hostName the host used for the connection
     * @param connectionConfig the connection configuration.
	 */
	public RESTClient(String hostName, Configuration connectionConfig) {
		//   Set up default user-agent header value
		updateUserAgent();
		
		if (StringUtils.isBlank(hostName))
		{
			throw new IllegalArgumentException(HOST_NAME_IS_NULL);			
		}

		if (connectionConfig == null)
		{
			throw new IllegalArgumentException("Connection configuration is null");
		}
		
		// The same value is used as both the connect and the read timeout, in milliseconds; the
		// default is 10000.
		int requestTimeout = connectionConfig.getInt("TCP_TIMEOUT", CONNECT_AND_REQUEST_TIMEOUT_DEFFAULT);		
		// The default is MIMINUM_MAX_RETRIES + 1, which is one retry.
		int retries = connectionConfig.getInt("RETRIES", MIMINUM_MAX_RETRIES + 1);
		int httpMaxConnectionsPerRoute = connectionConfig.getInt("HTTP_MAX_CONNECTIONS_PER_ROUTE", DEFAULT_MAX_PER_ROUTE);
		
		// This constructor always uses https.
		setupWebResource(hostName, true, requestTimeout, httpMaxConnectionsPerRoute, retries);	
		
		Credentials oAuthCredentials = null;
		// A CREDENTIALS value of any other type is ignored and treated as absent.
		if (connectionConfig.getProperty("CREDENTIALS") != null && connectionConfig.getProperty("CREDENTIALS") instanceof Credentials)
		{
			oAuthCredentials = (Credentials)connectionConfig.getProperty("CREDENTIALS");			
		}
		
		NonBlockingOAuthClient authClient = null;
		if (connectionConfig.getProperty("AUTH_CLIENT") != null && connectionConfig.getProperty("AUTH_CLIENT") instanceof NonBlockingOAuthClient)
		{
			authClient = (NonBlockingOAuthClient)connectionConfig.getProperty("AUTH_CLIENT");			
		}

        setLabMode(connectionConfig.getBoolean("LAB_MODE", false));

		// Missing means null, which leaves the user agent as "CSJavaSDK" and omits the version
		// header.
		setJavaSDKVersion(connectionConfig.getString("javaSDKVersion"));

		boolean unauthenticated = connectionConfig.getBoolean("UNAUTHENTICATED", false);
		
		// At least one way to authenticate is required unless UNAUTHENTICATED is set. This check
		// runs before the branch below, which relies on it.
		if (!unauthenticated && oAuthCredentials == null && authClient == null)
		{
			throw new IllegalArgumentException("Credentials or auth client must be specifed.");				
		}
		
		@SuppressWarnings("unchecked")
		List<String> authScopes = (List) connectionConfig.getList("SCOPES", ContextServiceClientConstantsExtension.getDefaultScopes());
		// Only the first entry becomes the default scope string for later token requests, while
		// the whole list goes to the OAuth client factory. An empty SCOPES list throws
		// IndexOutOfBoundsException here.
		scopes = authScopes.get(0);				
		 
		// A supplied auth client takes precedence over credentials when both are present. In
		// unauthenticated mode oAuthClient may stay null, and addOAuthAccessToken then adds no
		// token.
		if (authClient != null || unauthenticated)
		{
			//It is safe to pass a null auth client if unauthenticated is true
			oAuthClient = authClient;
		}
		else
		{
			//We have credentials towards the OAuth client
			if (oAuthCredentials == null || !oAuthCredentials.isValid())
			{
				throw new IllegalArgumentException("Invalid Credentials");
			}
			
			//The hostname is either specified or we use the preset which is idbroker
			String oAuthHostName = connectionConfig.getString("AUTH_HOST", "idbroker.webex.com");
			// The token client gets the full scope list and the same timeout and retry count as
			// the REST client.
			oAuthClient = OAuthClientFactory.getNonBlockingOAuthClient(oAuthHostName, oAuthCredentials, authScopes, requestTimeout, retries, null);			
		}	
	}
	
	/**
	 * setup the web resource which also sets up the underlying client
	 * 
	 * @param hostName the name of the host to send requests to
	 * @param enableSSL the ssl flag
	 * @param requestTimeout the request (connect) timeout
	 * @param httpMaxConnectionsPerRoute the maximum number of connections per route
	 * @param maxRetries the number of retries
	 */
	protected void setupWebResource(String hostName, boolean enableSSL, int requestTimeout, int httpMaxConnectionsPerRoute, int maxRetries) {
		// Shares the lock with close and getAccessToken so the client is not replaced while being
		// destroyed.
		synchronized(synchObjectClient) {
			this.hostName = hostName;

            CloseableHttpClient httpClient;

            if (enableSSL) {
                httpScheme = "https://";
				httpClient = HttpClientUtils.createHttpClient(httpMaxConnectionsPerRoute, maxRetries);
			}
			else
			{
				httpScheme = "http://";
				// The plain http path ignores the per-route pool size and retry count.
				httpClient = HttpClients.createDefault();
			}
	        //Build a client with the retry handler set.
	        client = new Client(new ApacheHttpClient4Handler(httpClient, null, false));
			client.setConnectTimeout(requestTimeout);
			client.setReadTimeout(requestTimeout);
		}
	}

	public String getHostName()
	{
		return hostName;
	}
	
	/**
	 * Gets an object of the specified type with the specified url
	 * 
	 * @param <T> the generic type of the returned object
	 * @param beanType the bean class
	 * @param refURL the object reference
	 * @return a new instance of type <T>
     * @throws RestApiException a connection problem.
	 */
	public <T extends BaseBean> T get(Class<T> beanType, String refURL) throws RestApiException {
        return get(beanType, refURL, null);
	}

    public <T extends BaseBean> T get(Class<T> beanType, String refURL, UserAuthInfo userAuthInfo) throws RestApiException {
        return get(beanType, refURL, userAuthInfo, null);
    }

    public <T extends BaseBean> T get(Class<T> beanType, String refURL, UserAuthInfo userAuthInfo, Map<String, String> additionalHeaders) throws RestApiException {
        return GsonMessageBodyHandler.toBean(this.get(refURL, new MultivaluedMapImpl(), userAuthInfo, additionalHeaders).getEntity(String.class), beanType);
    }

	/**
	 * Deletes a RestObject from the cloud.
	 * 
	 * @param refURL
	 *            the URL string of the bean: /v1/folder/{folderId}
	 * @throws RestApiException a connection problem.
	 */
	public ClientResponse delete(String refURL) throws RestApiException {
        return delete(refURL, null);
	}

    /**
     * Deletes a RestObject from the cloud.
     *
     * @param refURL
     *            the URL string of the bean: /v1/folder/{folderId}
     * @param userAuthInfo the user auth info
     * @throws RestApiException a connection problem.
     */
    public ClientResponse delete(String refURL, UserAuthInfo userAuthInfo) throws RestApiException {
        String uri = "";
        try {
            WebResource wr = client.resource(httpScheme + hostName).path(refURL);
            // The URI is captured before sending so error logs show the full URL. It stays an
            // empty string if building the resource itself failed.
            uri = wr.getURI().toString();
            WebResource.Builder wrb = wr.getRequestBuilder();

            addOAuthAccessToken(wrb, null, userAuthInfo);
            // Set user agent and tracking ID
            processAnyAdditionalHeader(wrb, null);

            ClientResponse response = wrb.delete(ClientResponse.class);

            // Any status below 400 counts as success here, 3xx included. get accepts only 200, and
            // create and update accept a fixed list.
            if (response.getStatus() >= 400) {
                LOGGER.info(ERROR_HTTP_STATUS_EQUALS + response.getStatus());
                // throwApiException never returns normally, so the return below is reached only on
                // an accepted status.
                throwApiException(response.getStatus(), response.getEntityInputStream());
            }

            return response;
        } catch (RestApiException apie) {
            logURIOnError(DELETE, uri, apie);
            throw apie;
        } catch (ClientHandlerException che) {
            logURIOnError(DELETE, uri, null);
            throw mapClientExceptionToApiException(refURL, che);
        } catch (Exception e) {
            logURIOnError(DELETE, uri, null);
            throw mapErrorToApiException(e);
        }
    }

	public String get(String path, MultivaluedMap<String, String> params) throws RestApiException
    {
        return get(path, params, null, null).getEntity(String.class);
    }

    public String get(String path, MultivaluedMap<String, String> paramInput, UserAuthInfo userAuthInfo) throws RestApiException
    {
        return get(path, paramInput, userAuthInfo, null).getEntity(String.class);
    }

	public ClientResponse get(String path, MultivaluedMap<String, String> paramInput, UserAuthInfo userAuthInfo, Map<String, String> additionalHeaders) throws RestApiException
    {
        MultivaluedMap<String, String> params = paramInput;
        // A null map is replaced so queryParams always gets a map.
        if (params == null)
        {
            params = new MultivaluedMapImpl();
        }
        String uri = "";
        try
        {
            WebResource r = client.resource(httpScheme + hostName).path(path).queryParams(params);
            uri = r.getURI().toString();
            WebResource.Builder wrb = r.accept(MediaType.APPLICATION_JSON);

            addOAuthAccessToken(wrb, null, userAuthInfo);
            // Set user agent and tracking ID
            processAnyAdditionalHeader(wrb, additionalHeaders);

            ClientResponse response = wrb.get(ClientResponse.class);

            // Only 200 succeeds. A 204 or other 2xx is thrown as an error, with "No body in
            // return" when the body is empty.
            if (response.getStatus() != 200)
            {
                throwApiException(response.getStatus(), response.getEntityInputStream());
            }

            return response;
        }
        catch (RestApiException apie)
        {
            logURIOnError(GET, uri, apie);
            throw apie;
        }
        catch (ClientHandlerException che)
        {
            logURIOnError(GET, uri, null);
            throw mapClientExceptionToApiException(path, che);
        }
        catch (Exception e)
        {
            logURIOnError(GET, uri, null);
            throw mapErrorToApiException(e);
        }
    }

	public <T> List<T> getList(String path, Class<T> beanType) throws RestApiException {
        return getList(path, beanType, new MultivaluedMapImpl());
	}

	public <T> List<T> getList(String path, Class<T> beanType, MultivaluedMap<String, String> params) throws RestApiException {
        return getList(path, beanType, params, null);
	}

    public <T> List<T> getList(String path, Class<T> beanType, MultivaluedMap<String, String> params, UserAuthInfo userAuthInfo) throws RestApiException {
        return getList(path, beanType, params, userAuthInfo, null);
    }

    public <T> List<T> getList(String path, Class<T> beanType, MultivaluedMap<String, String> params, UserAuthInfo userAuthInfo, Map<String, String> additionalHeaders) throws RestApiException {
        String jsonString = this.get(path, params, userAuthInfo, additionalHeaders).getEntity(String.class);
        // An empty body yields an empty list without parsing.
        if (StringUtils.isNotEmpty(jsonString)) {
            return GsonMessageBodyHandler.toBeanList(jsonString, beanType);
        } else {
            return new ArrayList<T>();
        }
    }

	public ClientResponse create(String path, String json) throws RestApiException
    {
        return create(path, json, new HashMap<String, String>());
    }

    public ClientResponse create(String path, String json, Map<String, String> additionalHeaders)
            throws RestApiException {
        return create(path, json, additionalHeaders, null, null);
    }

	public ClientResponse create(String path, String json, Map<String, String> additionalHeaders, String oAuthScopes)
        throws RestApiException {
        return create(path, json, additionalHeaders, oAuthScopes, null);
    }

    public ClientResponse create(String path, String json, Map<String, String> additionalHeaders, String oAuthScopes,
            UserAuthInfo userAuthInfo) throws RestApiException
    {
        return create(path, json, null, additionalHeaders, oAuthScopes, userAuthInfo);
    }

    public ClientResponse create(String path, String json, MultivaluedMap<String, String> params,
            Map<String, String> additionalHeaders, String oAuthScopes, UserAuthInfo userAuthInfo)
            throws RestApiException {
        String uri = "";
        try {
            WebResource wr = client.resource(httpScheme + hostName).path(path);
            if (params != null) {
                wr = wr.queryParams(params);
            }
            uri = wr.getURI().toString();
            WebResource.Builder wrb = wr.type(MediaType.APPLICATION_JSON);
            addOAuthAccessToken(wrb, oAuthScopes, userAuthInfo);

            // Set user agent and tracking ID
            processAnyAdditionalHeader(wrb, additionalHeaders);
            ClientResponse response = wrb.post(ClientResponse.class, json);

            // A 410 is returned to the caller as a normal response rather than thrown.
            if (response.getStatus() != 200 &&
                    response.getStatus() != 201 &&
                    response.getStatus() != 202 &&
                    response.getStatus() != 410) {
                LOGGER.info(ERROR_HTTP_STATUS_EQUALS + response.getStatus());
                throwApiException(response.getStatus(), response.getEntityInputStream());
            }
            return response;
        } catch (RestApiException apie) {
            logURIOnError(CREATE, uri, apie);
            throw apie;
        } catch (ClientHandlerException che) {
            logURIOnError(CREATE, uri, null);
            throw mapClientExceptionToApiException(path, che);
        } catch (RuntimeException e) {
            logURIOnError(CREATE, uri, null);
            throw mapErrorToApiException(e);
        }
    }

	private void processAnyAdditionalHeader(WebResource.Builder wrb, Map<String, String> additionalHeaders)
    {
		String newuserAgent = null;
		String newTrackingId = null;

		if (additionalHeaders != null)
        {
			for (Map.Entry<String, String> header : additionalHeaders.entrySet())
			{
				String key = header.getKey();
				String value = header.getValue();

				// User-Agent is matched case-sensitively, but TrackingID is matched in any case. A
				// user agent key in other casing falls through to the else branch and is sent
				// unchanged, alongside the SDK one.
				if (key.equals(HttpHeaders.USER_AGENT))
				{
					newuserAgent = value;
				}
				else if (key.equalsIgnoreCase(TRACKING_ID_HEADER))
				{
					newTrackingId = value;
				}
				else
				{
					wrb.header(header.getKey(), header.getValue());
				}
			}
		}

		// These run after the loop so the caller's values are merged rather than sent raw: the
		// user agent is appended, the tracking ID is rewritten, and the lab mode header is always
		// added.
		setUserAgentHeader(wrb, newuserAgent);
		setTrackingIdHeader(wrb, newTrackingId);
		setLabModeHeader(wrb);
	}

	public <T extends BaseBean> ClientResponse create(String path, T bean) throws RestApiException
    {
        return create(path, bean, null);
    }

	public <T extends BaseBean> ClientResponse create(String path, T bean, UserAuthInfo userAuthInfo) throws RestApiException
    {
		return create(path, GsonMessageBodyHandler.toString(bean), null, null, userAuthInfo);
	}

	public <T extends BaseBean> ClientResponse create(String path, Collection<T> collectionBeans) throws RestApiException
    {
        return create(path, collectionBeans, null);
    }

    public <T extends BaseBean> ClientResponse create(String path, Collection<T> collectionBeans, UserAuthInfo userAuthInfo) throws RestApiException
    {
		return create(path, GsonMessageBodyHandler.toString(collectionBeans), null, null, userAuthInfo);
	}

	public <T extends BaseBean> String createAndGet(String path, T bean) throws RestApiException
    {
        return createAndGet(path, bean, null);
    }

    public <T extends BaseBean> String createAndGet(String path, T bean, UserAuthInfo userAuthInfo) throws RestApiException
    {
        ClientResponse response = create(path, bean, userAuthInfo);
        // Without a Location header this returns null; otherwise it returns only the path part of
        // the URI. Closing the response releases its connection.
        URI uri = response.getLocation();
        response.close();
        if (uri == null) {
            return null;
        } else {
            return uri.getPath();
        }
	}

	public <T extends BaseBean> T createAndGetBean(String path, T bean) throws RestApiException
    {
        return createAndGetBean(path, bean, null);
    }

	public <T extends BaseBean> T createAndGetBean(String path, T bean, UserAuthInfo userAuthInfo) throws RestApiException
    {
		// The runtime class is used so the re-read bean has the same concrete type as the one
		// posted.
		@SuppressWarnings("unchecked")
		Class<T> infoType = (Class<T>) bean.getClass();

		// This makes two requests: a POST, then a GET on the returned location.
		return get(infoType, createAndGet(path, bean, userAuthInfo), userAuthInfo);
	}

    @SuppressWarnings("unchecked")
    public <T extends BaseDbBean> T patch(T bean, UserAuthInfo userAuthInfo)
            throws RestApiException {
        String refUrl = bean.getRefURL();
        String uri = "";
        try {
            WebResource r = client.resource(httpScheme + hostName).path(refUrl);
            uri = r.getURI().toString();
            WebResource.Builder wrb = r.type(MediaType.APPLICATION_JSON);

            addOAuthAccessToken(wrb, null, userAuthInfo);
            // Set user agent and tracking ID
            processAnyAdditionalHeader(wrb, null);
            // Jersey throws UniformInterfaceException for a status of 300 or more when the
            // response type is String rather than ClientResponse. So a failed PATCH reaches the
            // RuntimeException branch and is converted by generateUriApiException, not by
            // throwApiException.
            String responseJson = wrb.method(PATCH, String.class, GsonMessageBodyHandler.toString(bean));
            return GsonMessageBodyHandler.toBean(responseJson, (Class<T>) bean.getClass());
        } catch (RestApiException apie) {
            logURIOnError(PATCH, uri, apie);
            throw apie;
        } catch (ClientHandlerException che) {
            logURIOnError(PATCH, uri, null);
            throw mapClientExceptionToApiException(refUrl, che);
        } catch (RuntimeException e) {
            logURIOnError(PATCH, uri, null);
            throw mapErrorToApiException(e);
        }
    }

    public ClientResponse update(String refUrl, String json) throws RestApiException
    {
        return update(refUrl, json, null);
    }

	public ClientResponse update(String refUrl, String json, UserAuthInfo userAuthInfo) throws RestApiException
    {
        // A null scope means the default scopes are used.
        return update(null, refUrl, json, userAuthInfo);
    }

	private ClientResponse update(String oAuthScopes, String refUrl, String json, UserAuthInfo userAuthInfo) throws RestApiException
    {
        String uri = "";
		try
        {
            WebResource r = client.resource(httpScheme + hostName)
                    .path(refUrl);
            uri = r.getURI().toString();
            WebResource.Builder wrb = r.type(MediaType.APPLICATION_JSON);

            addOAuthAccessToken(wrb, oAuthScopes, userAuthInfo);
            // Set user agent and tracking ID
            processAnyAdditionalHeader(wrb, null);
            ClientResponse response = wrb.put(ClientResponse.class, json);

            if (response.getStatus() != 200 &&
                    response.getStatus() != 201 &&
                    response.getStatus() != 202) {
                LOGGER.info(ERROR_HTTP_STATUS_EQUALS + response.getStatus());
                throwApiException(response.getStatus(), response.getEntityInputStream());
            }
            return response;
        } catch (RestApiException apie) {
            logURIOnError(UPDATE, uri, apie);
            throw apie;
        } catch (ClientHandlerException che) {
            logURIOnError(UPDATE, uri, null);
            throw mapClientExceptionToApiException(refUrl, che);
        } catch (RuntimeException e) {
            logURIOnError(UPDATE, uri, null);
            throw mapErrorToApiException(e);
        }
	}

	public ClientResponse update(BaseDbBean bean) throws RestApiException
    {
        return update(bean, null);
    }

	public ClientResponse update(BaseDbBean bean, UserAuthInfo userAuthInfo) throws RestApiException
    {
        return update(bean.getRefURL(), GsonMessageBodyHandler.toString(bean), userAuthInfo);
    }

    public ClientResponse updateList(List<? extends BaseBean> beanList, String url) throws RestApiException
    {
        return updateList(beanList, url, null);
    }

	public ClientResponse updateList(List<? extends BaseBean> beanList, String url, UserAuthInfo userAuthInfo) throws RestApiException
    {
        return update(url, GsonMessageBodyHandler.toString(beanList), userAuthInfo);
    }

	@SuppressWarnings("unchecked")
	public <T extends BaseDbBean> T updateAndGetBean(T bean) throws RestApiException
    {
		return updateAndGetBean(bean, null);
	}

	@SuppressWarnings("unchecked")
	public <T extends BaseDbBean> T updateAndGetBean(T bean, UserAuthInfo userAuthInfo) throws RestApiException
    {
        // The returned bean comes from a second GET, not from the PUT response.
        update(bean, userAuthInfo).close();
		return (T) get(bean.getClass(), bean.getRefURL(), userAuthInfo);
	}

	@SuppressWarnings("unchecked")
	public <T extends BaseBean> List<T> updateAndGetBeanList(List<? extends BaseBean> beanList, String url, Class<? extends BaseBean> beanType) throws RestApiException
    {
        return updateAndGetBeanList(beanList, url, beanType, null);
	}

	@SuppressWarnings("unchecked")
	public <T extends BaseBean> List<T> updateAndGetBeanList(List<? extends BaseBean> beanList, String url, Class<? extends BaseBean> beanType, UserAuthInfo userAuthInfo) throws RestApiException
    {
        updateList(beanList, url, userAuthInfo).close();
		// Null params are replaced by an empty map in get.
		return  (List<T>) this.getList(url, beanType, null, userAuthInfo);
	}

	/**
	 * closes all connections used by the web resource web driver.
	 */
	public void close()
	{
		synchronized (synchObjectClient)
		{
			if (client != null)
			{
				//Clients are pooled internally which means that the connections will remain open and ready for subsequent requests.
				//Destroying the client releases the underlying connections and their file descriptors.
				client.destroy();
				// Nulling the client makes a second close a no-op. Requests after close fail, and
				// the catch blocks map that failure.
				client = null;
			}
		}
	}

	/**
	 * Gets the OAuth token for the credentials specifed in the connection
	 * configuration
	 * 
	 * @return a String if exists, null if not
	 */
	public String getAccessToken(String oAuthScopes) throws RestApiException
	{
		synchronized (synchObjectClient)
		{
			if (oAuthClient != null)
			{
				return oAuthClient.getAccessToken(oAuthScopes);
			}
	
			return null;
		}
	}

	private String errorStreamToString(InputStream errorStream) throws RestApiException {
		String errorString = null;
		
		try {
			// Reads the whole body as a string for parsing; a read failure becomes an ioError API
			// exception.
			errorString = IOUtils.toString(errorStream);
		} catch (IOException e2) {
			LOGGER.info(ExceptionUtils.getStackTrace(e2));
			
			throw RestApiExceptionFactory.generateApiException(new RestApiError("ioError", "InputStream", e2.getMessage()), e2);
		}
		
		return errorString;
	}

	private RestApiException createExceptionFromErrorString(int status, String errorString) {
		RestApiException apiException = null;

		// With no body the error type is derived from the HTTP status alone.
		if (StringUtils.isEmpty(errorString))
		{
			// assume error, fail
			apiException = RestApiExceptionFactory.generateApiException(new RestApiError(ApiErrorType.getApiErrorType(status), "Error", "No body in return"));			
		}
		else
		{
			RestApiError error = GsonMessageBodyHandler.toBean(errorString, RestApiError.class);
			
			// A body that does not parse into RestApiError falls back to a status-based error that
			// carries the raw body.
			if (error != null)
			{
				apiException = RestApiExceptionFactory.generateApiException(error, new Exception(errorString));
			}
			else
			{
				// 502 always maps to badGateway rather than a status lookup.
				if (status == 502)
				{
					apiException = RestApiExceptionFactory.generateApiException(new RestApiError("badGateway", "Unable to deserialize bean", errorString));
				}
				else
				{
					apiException = RestApiExceptionFactory.generateApiException(new RestApiError(ApiErrorType.getApiErrorType(status), "Unable to deserialize bean", errorString));
				}
			}
		}
		
		return apiException;
	}

	/**
	 * This always throws and never returns normally.
	 */
	private void throwApiException(int status, InputStream errorStream) throws RestApiException
    {
		String errorString = errorStreamToString(errorStream);
		
		throw createExceptionFromErrorString(status, errorString);
	}

	protected RestApiException mapClientExceptionToApiException(String path, ClientHandlerException che)
	{
		// If no root cause is found, che itself is wrapped.
		Throwable cause = ExceptionUtils.getRootCause(che);
		
		if (cause != null)
		{
			if (cause instanceof SocketTimeoutException)
			{
				RestApiError restApiError = new RestApiError("timeoutRequest",
						"path: " + path, String.format("Request timed out: %s", ExceptionUtils.getStackTrace(che)));

				// The cast requires the factory to return a TimeoutRestApiException for the
				// "timeoutRequest" type; any other type would throw ClassCastException here.
				TimeoutRestApiException timeoutApiException = ((TimeoutRestApiException) RestApiExceptionFactory.generateApiException(restApiError, cause));
				
				LOGGER.error("Attempt to connect failed: type:" + restApiError.getErrorType() + 
						", data: " + restApiError.getErrorData() + 
						", message: " + restApiError.getErrorMessage());

				return timeoutApiException;
			}
			
			LOGGER.error("Attempt to connect <" + path + "> failed: " + cause + ": " + cause);

			RestApiError restApiError = apiErrorForUnexpectedException(path, che);
			return RestApiExceptionFactory.generateApiException(restApiError, cause);
		}

		LOGGER.error("Error: Exception trying to connect <" + path + "> =" + che);
		return RestApiExceptionFactory.generateApiException(che);
	}

    private RestApiError apiErrorForUnexpectedException(String path, ClientHandlerException e) {
        // This is reached only when a root cause exists, so getCause() is non-null. The check and
        // the message use the direct cause, which can differ from the root cause.
        String unknownErrorType = e.getCause() instanceof UnknownHostException ? "unknownHostError" : "unknownError";
        return new RestApiError(unknownErrorType, path, e.getCause().getMessage());
    }

    protected RestApiException mapErrorToApiException(Exception e)
    {
        RestApiException toThrow;
        if (e instanceof UniformInterfaceException)
        {
            UniformInterfaceException uie = (UniformInterfaceException)e;
            toThrow = generateUriApiException(uie);
        }
        else if (e instanceof RestApiException)
        {
            // Already-converted exceptions pass through unchanged.
            toThrow = (RestApiException)e;
        }
        else
        {
            LOGGER.info("handleErrors: Unknown Error: " + ExceptionUtils.getStackTrace(e));
            toThrow = RestApiExceptionFactory.generateApiException(e);
        }

		return toThrow;
    }

    public static RestApiException generateUriApiException(UniformInterfaceException ue)
    {
        try
        {
            // Any failure to read or parse the body is ignored, and the status-based error below
            // is used instead.
            RestApiError error = GsonMessageBodyHandler.toBean(IOUtils.toString(ue.getResponse().getEntityInputStream()), RestApiError.class);
            if (error != null)
                return RestApiExceptionFactory.generateApiException(error);
        }
        catch(Exception e)
        {
            // Do nothing as we will use normal error handling below
        }
        ClientResponse resp = ue.getResponse();
        RestApiError error = new RestApiError(ApiErrorType.getApiErrorType(resp.getStatus()), "", ue.getMessage());
        return RestApiExceptionFactory.generateApiException(error, ue);
    }

    /**
     * Gets and adds the OAuth access token if available from the clientoauth.
     *
     * @param wrb the web resource builder
     * @return the time in milliseconds spent adding the headers
     */
    protected long addOAuthAccessToken(WebResource.Builder wrb) {
        return addOAuthAccessToken(wrb, null, null);
    }

	/**
	 * Gets and adds the OAuth access token if available from the clientoauth,
	 * or the caller's own access token if one is given in the user auth info.
	 *
	 * @param wrb
	 *            the web resource builder
	 * @return the time in milliseconds spent adding the headers
	 */
	protected long addOAuthAccessToken(WebResource.Builder wrb,
			String oAuthScopes, UserAuthInfo userAuthInfo)
    {
		long then = System.currentTimeMillis();

        if (userAuthInfo != null && userAuthInfo.isOnBehalfOf()) {
            // The on-behalf-of org header is added whichever token source is used.
            wrb.header("Cisco-for-org", userAuthInfo.getOrgUUID());
        }

        // A token in userAuthInfo takes precedence over the client's own token. With neither, no
        // Authorization header is sent, which is the unauthenticated mode.
        if (userAuthInfo != null && userAuthInfo.getAccessToken() != null) {
            wrb.header(HttpHeaders.AUTHORIZATION, "Bearer " + userAuthInfo.getAccessToken());
		} else if (oAuthClient != null) {
			addAuthHeader(wrb, oAuthScopes);
		}

		//	Version is taken from the JavaSDKVersion property
		if (javaSDKVersion != null)
		{
			//	The version is in a custom header
			wrb.header("x-cisco-java-sdk-version", javaSDKVersion);
		}

        // The elapsed time includes any token fetch done by the OAuth client.
        return System.currentTimeMillis() - then;
    }

	private void addAuthHeader(WebResource.Builder wrb, String oAuthScopes) {
		String accessToken = null;

		try {
			// Blank scopes fall back to the default scope string set in the constructor.
			if (StringUtils.isBlank(oAuthScopes)) {
				accessToken = oAuthClient.getAccessToken(scopes);
			} 
			else {
				accessToken = oAuthClient.getAccessToken(oAuthScopes);
			}
		}
		catch (RestApiException apie) {
			// Rethrown as is so errors from the OAuth client keep their type, and only other
			// exceptions become unAuthorized.invalidToken.
			throw apie;
		}
		catch (Exception e) {		
			//	Any exceptions hit are converted to an unauthorized response code but we keep the same message string
			
			LOGGER.info(ExceptionUtils.getStackTrace(e));
			
			throw RestApiExceptionFactory.generateApiException(
					new RestApiError("unAuthorized.invalidToken",
						e.getClass().getName(), e.getMessage()), e);
		}
		
		// A blank token stops the request before it is sent, raising a forbidden error instead of
		// sending no Authorization header.
		if (!StringUtils.isBlank(accessToken))
		{
			wrb.header(HttpHeaders.AUTHORIZATION, "Bearer " + accessToken);
		}
		else
		{
			throw RestApiExceptionFactory.generateApiException(
					new RestApiError("forbidden",
							"unAuthorized.noTokenAvailable",
							"Failed to obtain an access token"));
		}
	}

    public String getAccountUuid() {
        if(oAuthClient == null) {
            // An empty string, not null, is returned when there is no OAuth client.
            return "";
        }
        return oAuthClient.getAccountUuid();
    }

	public String getJavaSDKVersion() {
		return javaSDKVersion;
	}

	public void setJavaSDKVersion(String javaSDKVersion) {
		this.javaSDKVersion = javaSDKVersion;

		// The user agent is rebuilt on every version change; for example, "2.0.1" gives
		// "CSJavaSDK/2.0.1".
		updateUserAgent();
	}

    public void setLabMode(boolean labMode) {
        this.labMode = labMode;
    }

    public boolean getLabMode() {
        return this.labMode;
    }

    private void logURIOnError(String methodType, String uri, RestApiException apie) {
        if (apie == null) {
            LOGGER.info("Error on " + methodType + ": " + uri);
        } else {
            LOGGER.info("Error on " + methodType + ": " + uri, apie);
        }
    }

	/**
	 * Generate a tracking ID < SDK name > _ < UUID> _ < version properties > ,
	 * for example "CSJavaSDK_924ae2dc-80c5-4236-b9f8-c445da74a2c1_version:10"
	 *
	 * @return tracking ID
	 */
	private String generateTrackingId() {
		String versionString = getJavaSDKVersion();

		String versionProp = null;
		if (StringUtils.isNotBlank(versionString)) {
			// Dots are removed, so "2.0.1" gives "version:201" and an ID like
			// "CSJavaSDK_<uuid>_version:201". With no version, the result is "CSJavaSDK_<uuid>".
			versionString = versionString.replace(".", "");
			versionProp = join(TRACKING_ID_PROP_SEPARATOR, TRACKING_ID_VERSION_PROP,
					versionString);
		}

		return join(TRACKING_ID_SEPARATOR, USER_AGENT_NAME, UUID.randomUUID()
				.toString(), versionProp);
	}

	/**
	 * Joins non-blank strings, omitting blank or null strings. Trims leading
	 * and trailing whitespace.
	 *
	 * @param delimiter
	 *            Separator between substrings
	 * @param strings
	 *            Substrings to join
	 * @return joined string
	 */
	static String join(String delimiter, String... strings) {
		StringBuilder builder = new StringBuilder();

		int appended = 0;
		for (int i = 0; i < strings.length; ++i) {
			String string = strings[i];
			// Blank and null parts are skipped without leaving extra separators, so join("_", "a",
			// null, " b ") gives "a_b".
			if (StringUtils.isNotBlank(string)) {
				if (appended > 0) {
					builder.append(delimiter);
				}

				builder.append(string.trim());
				++appended;
			}
		}
		return builder.toString();
	}

	String getUserAgent() {
		return userAgent;
	}

	/**
	 * Generate user agent value.
	 */
	private void updateUserAgent() {
		userAgent = join(USER_AGENT_SEPARATOR, USER_AGENT_NAME, getJavaSDKVersion());
	}

	/**
	 * Set User-Agent header on webResourceBuilder.
	 *
	 * We encourage the T-Head SDK users to set User-Agent in the format
	 * "<specific> interface Name>/<vendor-version>
	 *	( <comments> )". Same as in
	 *	http://www.w3.org/Protocols/rfc2616/rfc2616-sec14.html
	 *	Section 14.43
	 *
	 * @param wrb webResourceBuilder to set header
	 * @param callerUserAgent the user agent requested by caller
	 */
	void setUserAgentHeader(WebResource.Builder wrb, String callerUserAgent) {
		// The caller's agent follows the SDK one, as in "CSJavaSDK/2.0.1 MyApp/1.0". With none,
		// only the SDK value is sent.
		String newUserAgent =
				join(" ", getUserAgent(), callerUserAgent);

		wrb.header(HttpHeaders.USER_AGENT, newUserAgent);
	}

    /**
     * Set cisco-context-labmode header on webResourceBuilder.
     *
     * @param wrb webResourceBuilder
     */
    void setLabModeHeader(WebResource.Builder wrb) {
        // Always sent, as "true" or "false".
        wrb.header("cisco-context-labmode", Boolean.toString(getLabMode()));
    }

	/**
	 * Set TrackingID header on webResourceBuilder as {@link #TRACKING_ID_HEADER}.
	 *
	 * We encourage the T-Head SDK users to set tracking ID of format "CSJavaSDK_<uuid>_version:<version of SDK> for
	 * better traceability.
	 *
	 * If the caller requested tracking ID contains a separator, its prefix is replaced by the SDK name and it is
	 * used as {@value TRACKING_ID_HEADER}. Otherwise, one is auto generated using uuid.
	 *
	 * @param wrb webResourceBuilder to set header
	 * @param callerTrackingID the tracking ID requested by caller
	 */
	void setTrackingIdHeader(WebResource.Builder wrb, String callerTrackingID) {
		String newTrackingID = null;

		// If caller tracking ID is provided, parse it.
		if (StringUtils.isNotBlank(callerTrackingID)) {
			// A caller tracking ID without a separator is not accepted.
			int separatorIndex = callerTrackingID.indexOf(TRACKING_ID_SEPARATOR);
			// The caller's prefix before the first underscore is replaced by the SDK name, so
			// "app_123_x" becomes "CSJavaSDK_123_x". A non-blank value with no underscore is
			// dropped and a new ID is generated.
			if (separatorIndex != -1) {
				// Keep everything from the first separator on, behind the SDK name.
				newTrackingID = USER_AGENT_NAME +
						callerTrackingID.substring(separatorIndex);
			}
		}

		// Generate one if caller did not provide one.
		if (newTrackingID == null) {
			newTrackingID = generateTrackingId();
		}

		wrb.header(TRACKING_ID_HEADER, newTrackingID);
	}
}
