/*
 * Acts as the client connector for a context service. On start it reads timeouts and retries from
 * the connection configuration and checks them. It then sets up credentials and an OAuth client
 * and asks a discovery service for application endpoints. From those endpoints it builds REST
 * clients, a KMS manager, an encryption client and a map from bean class to the service object
 * that handles that class. Public create, update, patch, get, search and delete calls look up the
 * service for the bean's class, wrap the work in a callable and run it on the executor under the
 * request timeout, recording metrics and turning failures into API exceptions. startConnector must
 * succeed before these calls can find a service, and stopConnector closes and clears everything
 * that start built.
 */
package com.cisco.thunderhead.client;

import com.cisco.thunderhead.Applications;
import com.cisco.thunderhead.BaseDbBean;
import com.cisco.thunderhead.ConnectionData;
import com.cisco.thunderhead.ContextObject;
import com.cisco.thunderhead.GsonMessageBodyHandler;
import com.cisco.thunderhead.RESTClient;
import com.cisco.thunderhead.access.AccessToken;
import com.cisco.thunderhead.clientoauth.bean.Credentials;
import com.cisco.thunderhead.connector.impl.ConnectorImpl;
import com.cisco.thunderhead.connector.impl.clientoauth.NonBlockingOAuthClient;
import com.cisco.thunderhead.connector.impl.clientoauth.OAuthClientFactory;
import com.cisco.thunderhead.connector.impl.clientoauth.bean.AccessTokenResponse;
import com.cisco.thunderhead.connector.impl.fusion.FuseType;
import com.cisco.thunderhead.connector.impl.fusion.daemon.SdkPollingDaemon;
import com.cisco.thunderhead.connector.impl.serviceability.GenericStatus;
import com.cisco.thunderhead.connector.impl.serviceability.StatusProvider;
import com.cisco.thunderhead.connector.impl.serviceability.beans.ConnectorConfig;
import com.cisco.thunderhead.connector.impl.serviceability.beans.ServiceabilityBean;
import com.cisco.thunderhead.connector.impl.serviceability.beans.StatusDetails;
import com.cisco.thunderhead.connector.states.ConnectorState;
import com.cisco.thunderhead.customer.Customer;
import com.cisco.thunderhead.dictionary.Field;
import com.cisco.thunderhead.dictionary.FieldSet;
import com.cisco.thunderhead.discovery.Application;
import com.cisco.thunderhead.discovery.Endpoint;
import com.cisco.thunderhead.errors.ApiException;
import com.cisco.thunderhead.errors.RestApiExceptionFactory;
import com.cisco.thunderhead.errors.RestApiError;
import com.cisco.thunderhead.errors.RestApiException;
import com.cisco.thunderhead.feature.Feature;
import com.cisco.thunderhead.kms.KmsManager;
import com.cisco.thunderhead.kms.OrgSpecificTokenLoader;
import com.cisco.thunderhead.metrics.ClientMetricsManager;
import com.cisco.thunderhead.pod.Pod;
import com.cisco.thunderhead.property.Property;
import com.cisco.thunderhead.request.Request;
import com.cisco.thunderhead.rest.FlushStatusBean;
import com.cisco.thunderhead.user.User;
import com.cisco.thunderhead.util.RFC3339Date;
import com.cisco.thunderhead.util.Utils;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.LoadingCache;
import com.google.common.util.concurrent.UncheckedExecutionException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the functionality contained in {@link ContextServiceClient}.
 */

@SuppressWarnings({ "rawtypes", "unchecked" })
public class ContextServiceClientImpl extends ConnectorImpl implements ContextServiceClient {

	// Format for timeout messages: the first %s takes the operation name and the second the bean
	// type, as passed to executeWithTimeout.
	private static final String TIMEOUT_MESSAGE = "Method: %s on Class: %s";
	// Shared suffix for all three checks in validateParams, including the RETRIES check, so each
	// message reads "<key> cannot be negative. Found: <value>".
	private static final String TIMEOUT_VALIDATION_MESSAGE = " cannot be negative. Found: ";
	// Class-wide logger; also used from the worker thread through ContextCallable and
	// commonCatchHandler.
	private static final Logger LOGGER = LoggerFactory.getLogger(ContextServiceClientImpl.class);

	// Maps the exact runtime class of a bean to its service, filled by
	// initializeClientsContextClients. Lookups use bean.getClass() or the given Class, so a
	// subclass of a registered class finds no entry. Pod, Request, Customer and ContextObject all
	// map to one shared ContextEncryptionService instance.
	private Map<Class<?>, BaseEncryptionService> clients = new HashMap<>();
	// Built in initServices after discovery succeeds and handed to every service object, so it
	// must exist before initializeClientsContextClients runs.
	private ContextServiceEncryptionClient encryptionClient;
	private NonBlockingOAuthClient oAuthClient;
	// Stays null until discovery returns at least one application; closeRestClients destroys it
	// and sets it back to null.
	private KmsManager kmsManager = null;

	// Filled from connectionConfig in initServices and checked by validateParams, where negative
	// values are rejected and zero is allowed.
	private int tcpTimeout;
	// Request timeout, read in milliseconds by executeWithTimeout, which waits on the Future for
	// up to this long.
	private int methodTimeout;
	private int retries;
	private boolean labMode;
	private int dictionaryCacheTimeout;
	// Passed to Thread.sleep in stopConnector, so it is in milliseconds.
	private int shutdownDelay;

	// Each REST client below is null until initServices builds it from the discovery results, and
	// null again after closeRestClients.
	private RESTClient restClientManagement = null;
	private RESTClient dictionaryClient = null;
	private RESTClient eventingClient = null;
	private RESTClient kmsTransportClient = null;
	private RESTClient restClientDiscovery = null;

	// Org-level auth info built from the credentials' org id. The overloads that take no
	// UserAuthInfo pass this value; the delete overloads without auth info pass null instead.
	private UserAuthInfo defaultUserAuthInfo = null;

	private Credentials credentials;
	// Maps an access token to its User, loaded through OrgSpecificTokenLoader on a miss.
	// getUserAuthInfo uses it to fill in the org and user UUIDs.
	private LoadingCache<String, User> orgSpecificTokenCache;
	
	// Entries expire after 120 minutes without access, and the cache holds at most 1000; both
	// values are read only when the cache is built in initServices.
	private long cacheEntryExpiryTimeInMinutes = 120;
	private long cacheMaxSize = 1000;

    /**
	 * Get the Credentials and initialize the services map.
	 *
	 * @param identityBrokerUrl   identity broker URL
	 * @param discoveryUrl        discovery service URL
	 * @param credentialsToSet    the {@link Credentials} to use
	 */
	private void initServices(String identityBrokerUrl, String discoveryUrl, Credentials credentialsToSet) {

		// Each setting falls back to a default when its key is absent; for example, RETRIES
		// defaults to 1.
		labMode = connectionConfig.getBoolean("LAB_MODE", false);
		tcpTimeout = connectionConfig.getInt("TCP_TIMEOUT", ContextServiceClientConstantsExtension.TCP_TIMEOUT_DEFAULT);
		methodTimeout = connectionConfig.getInt("REQUEST_TIMEOUT", RESTClient.CONNECT_AND_REQUEST_TIMEOUT_DEFFAULT);
		retries = connectionConfig.getInt("RETRIES", 1);
		dictionaryCacheTimeout = connectionConfig.getInt("DICTIONARY_CACHE_TIMEOUT", ContextServiceClientConstantsExtension.DICTIONARY_CACHE_TIMEOUT_DEFAULT);
		shutdownDelay = connectionConfig.getInt("SHUTDOWN_DELAY", ContextServiceClientConstantsExtension.SHUTDOWN_DELAY_DEFAULT);
		// Chosen once from LAB_MODE and passed to the KMS manager, the encryption client and the
		// missing-credentials message.
		String workgroup = labMode ? "lab" : "production";

		LOGGER.info("Initializing system with params.  " +
				"Timeouts: "
				+ tcpTimeout
				+ " Retries: "
				+ retries
				+ " Lab Mode: "
				+ labMode);

		// Scopes are space separated, so each group is a single string holding several scopes.
		String contextServiceScopes = "contact-center-context:pod_read" + " "
				+ "contact-center-context:pod_write";
		String kmsScopes = "webex-squared:kms_read" + " "
				+ "webex-squared:kms_write" + " "
				+ "webex-squared:kms_bind";

		// Runs after the fields above are read and before any network client is built, so a
		// negative timeout fails fast with IllegalArgumentException.
		validateParams();

		// setting up credentials
		setupCredentials(credentialsToSet, workgroup);
		// The combined string joins all three scope groups. authScopes then holds four entries:
		// each group on its own, plus the combined string.
		String allScopes = StringUtils.join(new String[] { contextServiceScopes,
				kmsScopes,
				"spark:kms" }, " ");

		List<String> authScopes = Arrays.asList(new String[] { contextServiceScopes,
				kmsScopes,
				"spark:kms",
				allScopes });

		// Metrics get the SDK version and credentials before the OAuth client or any REST call
		// exists.
		ClientMetricsManager.getInstance().setInitData(getVersion(), credentials);

		// creating OAuth client
		oAuthClient = OAuthClientFactory.getNonBlockingOAuthClient(identityBrokerUrl, credentials, authScopes,
				tcpTimeout, retries, executorService);

		// These properties are set on connectionConfig before any RESTClient is built from it, so
		// every client created below receives a config that already carries them.
		connectionConfig.setProperty("AUTH_CLIENT", oAuthClient);
		connectionConfig.setProperty("SCOPES", authScopes);
		connectionConfig.setProperty("CREDENTIALS", credentials);
		connectionConfig.setProperty("javaSDKVersion", getVersion());

		try {
			// A construction failure is converted by handleException and thrown, so initServices
			// stops before discovery is contacted.
			restClientDiscovery = new RESTClient(discoveryUrl, connectionConfig);
		} catch (Exception e) {
			throw handleException(e);
		}

		// Start time used only to measure the discovery call for the metrics event below.
		long operationStartTime = System.currentTimeMillis();

		// The returned applications drive everything that follows. An empty or null list falls to
		// the else branch and aborts start-up.
		List<Application> apps = restClientDiscovery.getList("/discovery/apps/v1", Application.class);
		ClientMetricsManager.getInstance().addMetricEventBeanToQueue("DiscoveryGetList",
				Application.class.getSimpleName(),
				ClientMetricsManager.getInstance().operationTotalTime(operationStartTime), "java-api", null);

		// From here on, each client, manager and cache depends on the discovery results. The order
		// matters: features and the management client come first, then the other clients, the KMS
		// manager and the encryption client, and only then the service objects that use them.
		if (CollectionUtils.isNotEmpty(apps)) {
			LOGGER.info("Found Endpoints:");
			for (Application app : apps) {
				// Logs only the first endpoint of each application.
				LOGGER.info(app.getService() + ": " + app.getEndpoints().get(0));
			}

			// default user auth info for org checks
			defaultUserAuthInfo = new UserAuthInfo(credentials.getOrgId(),
					false);
			// getServiceClient returns null when no discovered application has this service name,
			// and that null is then handed on to the calls that follow.
			restClientManagement = getServiceClient("management", apps, connectionConfig);

			// Enabled features are fetched once here and shared with the service objects and the
			// polling daemon.
			List<Feature> featuresEnabled = Utils.getEnabledFeatures(restClientManagement, defaultUserAuthInfo,
					true);

			dictionaryClient = getServiceClient("dictionary", apps, connectionConfig);
			eventingClient = getServiceClient("eventing", apps, connectionConfig);
			kmsTransportClient = getServiceClient("kms", apps, connectionConfig);
			LOGGER.info("Init ClientServer Manager .");
			// The metrics manager starts sending through the eventing client only from this point
			// on.
			ClientMetricsManager.getInstance().init(eventingClient, executorService);

			boolean multiTenancy = connectionConfig.getBoolean("MULTI_TENANCY", false);

			// Cache size for the KMS manager, defaulting to 1000 when KMS_MAX_CACHE_SIZE is
			// absent.
			long kmsCacheSize = connectionConfig.getLong("KMS_MAX_CACHE_SIZE", 1000);
			kmsManager = new KmsManager(kmsTransportClient, executorService,
					restClientManagement,
					workgroup,
					multiTenancy, 
					credentials.getOrgId(), kmsCacheSize);

			// The encryption client is also registered as the "kms" status provider, so getStatus
			// reports it alongside the other services.
			encryptionClient = new ContextServiceEncryptionClient(dictionaryClient, workgroup,
					dictionaryCacheTimeout, kmsManager);
			// Service objects are built right after this and take encryptionClient, which is why
			// it is created first.
			serviceStatus.put("kms", encryptionClient);

			// Initialize the Context Service Clients
			initializeClientsContextClients(featuresEnabled, apps, dictionaryClient, kmsManager, restClientManagement);

			// Set the service status map with the service info from discovery and
			// the endpoint for the ping
			serviceStatus.put("discovery", new GenericStatus("discovery", restClientDiscovery.getHostName(),
					"https://" + connectionData.getDiscoveryUrl() + "/discovery/v1/ping" ));

			// The same host lookup builds both the name and the ping URL of the "ccfs" status
			// entry.
			serviceStatus.put("ccfs", new GenericStatus("ccfs", getRegistrationHost("registration.example"),
					"https://" + getRegistrationHost("registration.example") + "/v1/ping"));

			serviceStatus.put("ci", new GenericStatus("ci", connectionData.getIdentityBrokerUrl(),
					"https://" + connectionData.getIdentityBrokerUrl() + "/idb/HealthCheck.jsp"));

			// start the daemon that will poll the SDK service
			int sdkPollingInterval = connectionConfig.getInt("SDK_POLLING_INTERVAL_SECONDS",
					ContextServiceClientConstantsExtension.SDK_POLLING_INTERVAL_SECONDS_DEFAULT);
			// The daemon gets the same features, applications and clients as the service objects,
			// along with the default auth info.
			SdkPollingDaemon sdkPollingDaemon = new SdkPollingDaemon(featuresEnabled, apps, 
					restClientManagement, restClientDiscovery, sdkPollingInterval,
					defaultUserAuthInfo);
			// The token cache is built after the daemon starts and is the last step of a
			// successful discovery.
			startDaemonThread(sdkPollingDaemon);

			// Initialize the cache to validate the access token
			orgSpecificTokenCache = CacheBuilder.newBuilder()
					.maximumSize(cacheMaxSize)
					// Expire after expiry time
					.expireAfterAccess(cacheEntryExpiryTimeInMinutes, TimeUnit.MINUTES)
					.build(new OrgSpecificTokenLoader(restClientManagement));

		} else {
			LOGGER.info("Discovery API is not configured.");
			// No endpoints means no usable client; start-up fails with an unknownError API
			// exception, and the fields set above stay as they are.
			throw RestApiExceptionFactory.generateApiException(
					new RestApiError("unknownError",
							"null",
							"Discovery API is not configured"));
		}

		LOGGER.info("**** Context Service Client Initialization Complete. **** ");

	}

	/**
	 * It is used for getting the orgID and userID.
	 *
	 * @param userAuthInfo          UserAuthInfo object(organization ID, user ID, and access token)
	 * @return UserAuthInfo         UserAuthInfo object(organization ID, user ID, access token, and user UUID)
	 * @throws ExecutionException
	 */
	private UserAuthInfo getUserAuthInfo(UserAuthInfo userAuthInfo) throws ExecutionException {
		// Null auth info passes straight through, and executeWithTimeout then runs the call with
		// null. If the org UUID is already set, the object is returned without a lookup.
		if (userAuthInfo == null) {
			return null;
		}
		String userAuthOrgId = userAuthInfo.getOrgUUID();
		if (StringUtils.isEmpty(userAuthOrgId)) {
			String accessToken = userAuthInfo.getAccessToken();
			
			// An object with neither an org UUID nor an access token is rejected. This exception
			// is not an ExecutionException, so it escapes executeWithTimeout before anything is
			// submitted.
			if (StringUtils.isEmpty(accessToken)) {
				throw RestApiExceptionFactory.generateApiException(
						new RestApiError("invalidData",
								"",
								"User Authentication Info object is not valid"));
			}
			// The loader runs only on a cache miss. A checked failure in it arrives as
			// ExecutionException, which executeWithTimeout logs before carrying on.
			User user = orgSpecificTokenCache.get(accessToken);
			// Changes the caller's own object, so later calls with the same instance already have
			// an org UUID and skip the lookup.
			userAuthInfo.setOrgUUID(user.getOrgId());
			userAuthInfo.setUserUUID(user.getUuid());

		}
		return userAuthInfo;
	}

	private void validateParams() {
		// Zero passes each check; only values below zero are rejected.
		if (tcpTimeout < 0) {
			throw new IllegalArgumentException("TCP_TIMEOUT" + TIMEOUT_VALIDATION_MESSAGE 
					+ tcpTimeout);
		}
		if (methodTimeout < 0) {
			throw new IllegalArgumentException("REQUEST_TIMEOUT" + TIMEOUT_VALIDATION_MESSAGE 
					+ methodTimeout);
		}
		if (retries < 0) {
			throw new IllegalArgumentException("RETRIES" + TIMEOUT_VALIDATION_MESSAGE 
					+ retries);
		}
	}

	/**
	 * Start connector will attempt to register
	 */
	@Override
	protected void startConnector(ConnectionData connectionData, Configuration connectionConfig) {
		// Worked out before initServices, but used only after initServices returns without
		// throwing.
		boolean needManagementConnector = needManagementConnector(connectionConfig);

		// Register with fusion
		Credentials credentialsToSet;
		// When the config is null, or LAB_MODE is false or absent, the production credentials are
		// used.
		if ((connectionConfig != null) && (connectionConfig.getBoolean("LAB_MODE", false))) {
			// Lab mode credentials
			credentialsToSet = connectionData.getCredentialsLabMode();
		} else {
			// Register using Production only credentials
			credentialsToSet = connectionData.getCredentials();
		}

		initServices(connectionData.getIdentityBrokerUrl(), connectionData.getDiscoveryUrl(),
				credentialsToSet);
		// Fusion heartbeats start only after initServices has finished; an exception there means
		// they never start.
		if (needManagementConnector) {
			startFusionHeartbeats(connectionData);
		}
	}

	/**
	 * Sets up the credentials for the rest of the class; fails if none are given
	 *
	 * @param credentialsToSet
	 * @param workgroup
	 */
	private void setupCredentials(Credentials credentialsToSet, String workgroup) {
		// Null credentials fail with a fieldRequired error that names the mode, for example
		// "Credentials missing.  Mode: lab".
		if (credentialsToSet == null) {
			throw RestApiExceptionFactory.generateApiException(
					new RestApiError("invalidInput.fieldRequired",
							"credentials",
							"Credentials missing.  Mode: " + workgroup));
		} else {
			credentials = credentialsToSet;
		}
	}

	// Matches each discovered application against three known service names and ignores the rest.
	// If one service appears twice, the later entries overwrite the earlier ones in clients and
	// serviceStatus. The status map gets separate service instances, not the ones stored in
	// clients.
	private void initializeClientsContextClients(List<Feature> featuresEnabled, List<Application> apps,
			RESTClient dictionaryClient, KmsManager kmsManager, RESTClient managementClient) {
		for (Application app : apps) {
			if (app.getService().equals(Applications.CONTEXT.getName())) {
				ContextEncryptionService service = new ContextEncryptionService(app.getEndpoints(),
						dictionaryClient, dictionaryCacheTimeout, encryptionClient, connectionConfig, kmsManager);
				// Features reach the context service and, below, the Field and FieldSet services;
				// the Property and User services built in this method do not have
				// setFeaturesEnabled called here.
				service.setFeaturesEnabled(featuresEnabled);
				clients.put(Pod.class, service);
				clients.put(Request.class, service);
				clients.put(Customer.class, service);
				clients.put(ContextObject.class, service);
				serviceStatus.put("context", new ContextEncryptionService<>(app.getEndpoints(), dictionaryClient, 
						dictionaryCacheTimeout, encryptionClient, connectionConfig, kmsManager));
			} else if (app.getService().equals(Applications.DICTIONARY.getName())) {
				clients.put(Field.class, new FieldDictionaryService(dictionaryClient, app.getEndpoints(),
						encryptionClient));
				clients.put(FieldSet.class, new FieldSetDictionaryService(dictionaryClient, app.getEndpoints(),
						encryptionClient));
				clients.get(Field.class).setFeaturesEnabled(featuresEnabled);
				clients.get(FieldSet.class).setFeaturesEnabled(featuresEnabled);
				serviceStatus.put("dictionary", new FieldSetDictionaryService(dictionaryClient, app.getEndpoints(),
						encryptionClient));
			} else if (app.getService().equals(Applications.MANAGEMENT.getName())) {
				clients.put(Property.class, new PropertyManagementService(managementClient, app.getEndpoints(),
						encryptionClient));
				clients.put(User.class, new UserManagementService(managementClient, app.getEndpoints(),
						encryptionClient));
			}
		}

	}

	// Stops at the first application whose service name matches exactly and returns null if none
	// matches.
	private RESTClient getServiceClient(String serviceName, List<Application> apps, Configuration internalConfig) {
		RESTClient serviceClient = null;
		// Build a client for the first application matching the service name
		for (Application app : apps) {
			if (app.getService().equals(serviceName)) {
				List<Endpoint> endpoints = app.getEndpoints();
				// The host comes from the endpoint list through
				// BaseEncryptionService.getServiceHost, with the argument 1 passed as shown.
				String serviceHost = BaseEncryptionService.getServiceHost(endpoints, 1);
				LOGGER.info("ContextServiceEncryptionClient: " + serviceName + " host found "
						+ serviceHost);
				serviceClient = new RESTClient(serviceHost, internalConfig);
				break;
			}
		}
		return serviceClient;
	}

	/** 
	 * {@inheritDoc}
	 * @exception com.cisco.thunderhead.errors.ApiException  Thrown when it is unable to create the object
	 */	
	public <T extends BaseDbBean> ClientResponse create(T bean) {
		// Uses the org-level default auth info, which is null until discovery has succeeded.
		return create(bean, defaultUserAuthInfo);
	}

	/** 
	 * {@inheritDoc}
	 * @exception com.cisco.thunderhead.errors.ApiException  Thrown when create is unsuccessful.
	 */	
	public <T extends BaseDbBean> ClientResponse create(T bean, UserAuthInfo userAuthInfo) {

		// Checks registration first. The service is then found by the bean's exact runtime class;
		// with no match, no work is submitted and an unknownError is thrown.
		verifyConnectorIsRegistered();
		final String type = Utils.getBeanType(bean);

		final BaseEncryptionService<T> service = clients.get(bean.getClass());
		if (service != null) {
			Callable<ClientResponse> callable = new Callable<ClientResponse>() {

				@Override
				public ClientResponse call() throws Exception {
					// The callable holds the caller's userAuthInfo object, so the org and user
					// UUIDs that getUserAuthInfo fills in are visible here.
					return service.encryptAndCreate(bean, userAuthInfo);
				}

			};

			// Runs on the executor under methodTimeout; "Create" is the label used for metrics and
			// timeout messages.
			return executeWithTimeout(callable, "Create", type, userAuthInfo);	
		}
		throw RestApiExceptionFactory.generateApiException(
				new RestApiError("unknownError",
						type,
						"System not initialized correctly"));
	}

	/** 
	 * {@inheritDoc} 
	 * @exception com.cisco.thunderhead.errors.ApiException  Thrown when update is unsuccessful
	 */	
	public <T extends BaseDbBean> ClientResponse update(T bean) {
		return update(bean, defaultUserAuthInfo);
	}

	/** 
	 * {@inheritDoc}
	 * @exception com.cisco.thunderhead.errors.ApiException  Thrown when update is unsuccessful
	 */	
	public <T extends BaseDbBean> ClientResponse update(T bean, UserAuthInfo userAuthInfo) {
		// Will use this throughout the stack
		final BaseEncryptionService<T> service = getServiceByBean(bean);
		// getServiceByBean has already checked registration and thrown if no service matches, so
		// update needs no null check of its own.
		final String type = Utils.getBeanType(bean);

		Callable<ClientResponse> callable = new Callable<ClientResponse>() {

			@Override
			public ClientResponse call() throws Exception {
				return service.encryptAndUpdate(bean, userAuthInfo);
			}

		};

		return executeWithTimeout(callable, "Update", type, userAuthInfo);
	}

	/** 
	 * {@inheritDoc} 
	 * @exception com.cisco.thunderhead.errors.ApiException  Thrown when patch is unsuccessful. 
	 */	
	public <T extends BaseDbBean> T patch(T bean) {
		// Unlike create and update, patch returns the bean produced by the service rather than a
		// ClientResponse.
		return patch(bean, defaultUserAuthInfo);
	}

	/** 
	 * {@inheritDoc} 
	 * @exception com.cisco.thunderhead.errors.ApiException  Thrown when patch is unsuccessful. 
	 */	
	public <T extends BaseDbBean> T patch(T bean,UserAuthInfo userAuthInfo) {
		final BaseEncryptionService<T> service = getServiceByBean(bean);
		final String type = Utils.getBeanType(bean);

		Callable<T> callable = new Callable<T>() {

			@Override
			public T call() throws Exception {
				return service.encryptAndPatch(bean,userAuthInfo);
			}

		};

		// Uses the lowercase label "patch", unlike the capitalised labels of the other operations.
		return executeWithTimeout(callable, "patch", type, userAuthInfo);
	}

	/** 
	 * {@inheritDoc} 
	 * @exception com.cisco.thunderhead.errors.ApiException  Thrown when retrieval is unsuccessful.
	 */	
	public <T extends BaseDbBean> T get(Class<T> classType, String locationUrl) {
		return get(classType, locationUrl, defaultUserAuthInfo);
	}

	/** 
	 * {@inheritDoc}
	 * @exception com.cisco.thunderhead.errors.ApiException  Thrown when retrieval is unsuccessful.
	 */	
	public <T extends BaseDbBean> T get(Class<T> classType, String locationUrl, UserAuthInfo userAuthInfo) {	
		// For ContextObject and its subclasses the type is parsed from the URL; for other classes
		// it comes from the class.
		final String type = getTypeFromClassTypeAndUrl(classType, locationUrl);

		return getInternal(classType, type, locationUrl, userAuthInfo);
	}

	/** 
	 * {@inheritDoc} 
	 * @exception com.cisco.thunderhead.errors.ApiException  Thrown when retrieval is unsuccessful.
	 */	
	public ContextObject getContextObject(String type, String locationUrl) {
		return getContextObject(type, locationUrl, defaultUserAuthInfo);
	}

	/** 
	 * {@inheritDoc}
	 * @exception com.cisco.thunderhead.errors.ApiException  Thrown when retrieval is unsuccessful.
	 */	
	public ContextObject getContextObject(String type, String locationUrl, UserAuthInfo userAuthInfo) {

		// The caller's type string is checked by Utils.validateContextObjectType before it is used
		// as the type.
		return getInternal(ContextObject.class, Utils.validateContextObjectType(type), locationUrl, userAuthInfo);
	}

	// Shared by get and getContextObject. The service is looked up by the given class, not by a
	// bean instance.
	private <T extends BaseDbBean> T getInternal(Class<T> classType, String type, String locationUrl, 
			final UserAuthInfo userAuthInfo) {
		verifyConnectorIsRegistered();

		final BaseEncryptionService<T> service = clients.get(classType);
		if (service != null) {
			Callable<T> callable = new Callable<T>() {

				@Override
				public T call() throws Exception {
					return service.getAndDecrypt(classType, type, locationUrl, userAuthInfo);
				}
			};

			return executeWithTimeout(callable, "Get", type, userAuthInfo);	
		}

		throw RestApiExceptionFactory.generateApiException(
				new RestApiError("unknownError",
						type,
						"System not initialized correctly"));
	}

	/** 
	 * {@inheritDoc} 
	 * @exception com.cisco.thunderhead.errors.ApiException  Thrown when search is unsuccessful.
	 */	
	public <T extends BaseDbBean> List<T> search(Class<T> classType, SearchParameters searchParams, Operation op) {
		return search(classType, searchParams, op, defaultUserAuthInfo);
	}

	/** 
	 * {@inheritDoc} 
	 * @exception com.cisco.thunderhead.errors.ApiException  Thrown when search is unsuccessful.
	 */	
	public <T extends BaseDbBean> List<T> search(Class<T> classType, SearchParameters searchParams, Operation op, 
			final UserAuthInfo userAuthInfo) {
		verifyConnectorIsRegistered();
		// Rejects null parameters, or any null value list, before the type is worked out or a
		// service is looked up.
		validateSearchParams(searchParams);

		// The type here depends on both the class and the search parameters, so two searches on
		// one class can carry different labels.
		final String type = Utils.getBeanTypeForSearch(classType, searchParams);

		final BaseEncryptionService<T> service = clients.get(classType);
		if (service != null) {
			Callable<List<T>> callable = new Callable<List<T>>() {

				@Override
				public List<T> call() throws Exception {
					return service.searchAndDecrypt(classType, searchParams, op, userAuthInfo);
				}

			};

			return executeWithTimeout(callable, "Search", type, userAuthInfo);			
		}
		throw RestApiExceptionFactory.generateApiException(
				new RestApiError("unknownError",
						type,
						"System not initialized correctly"));
	}

	/**
	 * Hands on to {@link #search(Class, SearchParameters, Operation)}.
	 */
	public <T extends BaseDbBean> List<T> search(Class<T> classType, Map<String, String> queryParams, Operation op) {
		// Wraps the map in SearchParameters and uses the default auth info through the
		// four-argument overload.
		return search(classType, new SearchParameters(queryParams), op);
	}

	/**
	 * Hands on to {@link #search(Class, SearchParameters, Operation, UserAuthInfo)}.
	 */
	public <T extends BaseDbBean> List<T> search(Class<T> classType, Map<String, String> queryParams, Operation op,
			UserAuthInfo userAuthInfo) {
		return search(classType, new SearchParameters(queryParams), op, userAuthInfo);
	}

	// Each deprecated method forwards to its current counterpart with the default auth info.
	@Deprecated
	public <T extends BaseDbBean> List<T> searchAndDecrypt(Class<T> classType, Map<String, String> queryParams, Operation op) {
		return search(classType, queryParams, op);
	}

	@Deprecated
	public <T extends BaseDbBean> ClientResponse encryptAndCreate(T bean) {
		return create(bean);
	}

	@Deprecated
	public <T extends BaseDbBean> ClientResponse encryptAndUpdate(T bean) {
		return update(bean);
	}

	@Deprecated
	public <T extends BaseDbBean> T getAndDecrypt(Class<T> classType, String locationUrl) {
		return get(classType, locationUrl);
	}

	/** 
	 * {@inheritDoc} 
	 * @exception com.cisco.thunderhead.errors.ApiException  Thrown when delete is unsuccessful.
	 */	
	public <T extends BaseDbBean> void delete(T bean) {
		delete(bean, defaultUserAuthInfo);
	}

	/** 
	 * {@inheritDoc} 
	 * @exception com.cisco.thunderhead.errors.ApiException  Thrown when delete is unsuccessful.
	 */	
	public <T extends BaseDbBean> void delete(T bean, UserAuthInfo userAuthInfo) {
		// Deletes the resource at the bean's own reference URL, with the type taken from the bean.
		deleteInternal(bean.getClass(), Utils.getBeanType(bean), bean.getRefURL(), userAuthInfo);
	}

	/** 
	 * {@inheritDoc} 
	 * @exception com.cisco.thunderhead.errors.ApiException  Thrown when delete is unsuccessful.
	 */	
	public <T extends BaseDbBean> void delete(Class<T> classType, String locationUrl) throws RestApiException {
		// Passes null auth info, not defaultUserAuthInfo, so the call runs with no auth info at
		// all.
		delete(classType, locationUrl, null);
	}

	public <T extends BaseDbBean> void delete(Class<T> classType, String locationUrl, 
			UserAuthInfo userAuthInfo) throws RestApiException {	
		String type = getTypeFromClassTypeAndUrl(classType, locationUrl);
		deleteInternal(classType, type, locationUrl, userAuthInfo);
	}

	/** 
	 * {@inheritDoc} 
	 * @exception com.cisco.thunderhead.errors.ApiException  Thrown when delete is unsuccessful.
	 */	
	public void deleteContextObject(String type, String locationUrl) {
		// As with delete(Class, String), null auth info is passed rather than the default.
		deleteContextObject(type, locationUrl, null);
	}

	/** 
	 * {@inheritDoc} 
	 * @exception com.cisco.thunderhead.errors.ApiException  Thrown when delete is unsuccessful.
	 */	
	public void deleteContextObject(String type, String locationUrl, UserAuthInfo userAuthInfo) {
		deleteInternal(ContextObject.class, Utils.validateContextObjectType(type), locationUrl, userAuthInfo);
	}

	/**
	 * The base class for all delete methods
	 * @param classType      	class of bean
	 * @param type				type of bean
	 * @param locationUrl		location url of bean
	 * @param userAuthInfo		contains auth info and organization id
	 * @throws RestApiException
	 */
	private <T extends BaseDbBean> void deleteInternal(Class<T> classType, String type, String locationUrl, 
			UserAuthInfo userAuthInfo) throws RestApiException {	

		verifyConnectorIsRegistered();

		final BaseEncryptionService<T> service = clients.get(classType);
		if (service != null) {
			Callable<Void> callable = new Callable<Void>() {

				@Override
				public Void call() {
					// The callable returns null only to satisfy Callable<Void>; a failure in
					// service.delete surfaces through executeWithTimeout.
					service.delete(type, locationUrl, userAuthInfo);
					return null;
				}

			};

			executeWithTimeout(callable, "Delete", type, userAuthInfo);
			return;
		}
		throw RestApiExceptionFactory.generateApiException(
				new RestApiError("unknownError",
						type,
						"System not initialized correctly"));
	}

	/** 
	 * {@inheritDoc} 
	 * @exception com.cisco.thunderhead.errors.ApiException  Thrown when flush is unsuccessful.
	 */	
	public <T extends BaseDbBean> void flush(Class<T> classType) {
		flush(classType, defaultUserAuthInfo);
	}

	/** 
	 * {@inheritDoc} 
	 * @exception com.cisco.thunderhead.errors.ApiException  Thrown when flush is unsuccessful.
	 */	
	public void flush(String type) {
		flush(type, defaultUserAuthInfo);
	}

	/** 
	 * {@inheritDoc} 
	 * @exception com.cisco.thunderhead.errors.ApiException  Thrown when flush is unsuccessful.
	 */	
	public <T extends BaseDbBean> void flush(Class<T> classType, UserAuthInfo userAuthInfo) {
		// The type is the class's simple name in lowercase; for example, Pod gives "pod".
		flush(classType, classType.getSimpleName().toLowerCase(), userAuthInfo);
	}

	/** 
	 * {@inheritDoc} 
	 * @exception com.cisco.thunderhead.errors.ApiException  Thrown when flush is unsuccessful.
	 */	
	public void flush(String type, UserAuthInfo userAuthInfo) {
		// Flushing by type string always goes through the service registered for ContextObject.
		flush(ContextObject.class, type, userAuthInfo);
	}

	/**
	 * Base flush method. All flush methods shuold use this
	 * @param classType          class type of inputs
	 * @param type               type of data flushed
	 * @param userAuthInfo       contains auth info and organization id
	 */
	private <T extends BaseDbBean> void flush(Class<T> classType, String type, UserAuthInfo userAuthInfo) {
		// Unlike CRUD calls, flush runs on the caller's thread. It has no method timeout, records
		// no metrics and does not resolve auth info. A missing service yields an
		// unsupportedOperation error.
		verifyConnectorIsRegistered();

		final BaseEncryptionService<T> service = clients.get(classType);
		if (service != null) {
			service.flush(userAuthInfo, type);
			return;
		}

		// Lab mode only
		throw RestApiExceptionFactory.generateApiException(
				new RestApiError("unsupportedOperation",
						"",
						"Object is in non-lab group. Unsupported operation"));
	}

	/**
	 * {@inheritDoc} 
	 */
	public <T extends BaseDbBean> FlushStatusBean waitForFlushComplete(Class<T> classType, int waitSeconds) {
		return waitForFlushComplete(classType, waitSeconds, defaultUserAuthInfo);
	}

	/**
	 * {@inheritDoc} 
	 */
	public FlushStatusBean waitForFlushComplete(String type, int waitSeconds) {
		return waitForFlushComplete(type, waitSeconds, defaultUserAuthInfo);
	}

	/**
	 * {@inheritDoc} 
	 */
	public <T extends BaseDbBean> FlushStatusBean waitForFlushComplete(Class<T> classType, int waitSeconds, 
			UserAuthInfo userAuthInfo) {
		// Uses the same lowercase simple-name rule as flush(Class, UserAuthInfo).
		return waitForFlushComplete(classType, classType.getSimpleName().toLowerCase(), waitSeconds, userAuthInfo);
	}

	/**
	 * {@inheritDoc} 
	 */
	public FlushStatusBean waitForFlushComplete(String type, int waitSeconds, UserAuthInfo userAuthInfo) {
		return waitForFlushComplete(ContextObject.class, type, waitSeconds, userAuthInfo);
	}

	/**
	 * The base method for waitForFlushComplete.  The other methods of this just use
	 * a different method for finding the type parameter.  This method uses it directly
	 * @param classType
	 * @param type
	 * @param waitSeconds
	 * @param userAuthInfo
	 * @return
	 */
	private <T extends BaseDbBean> FlushStatusBean waitForFlushComplete(Class<T> classType, String type, 
			int waitSeconds, UserAuthInfo userAuthInfo) {
		// The first status is fetched before the deadline is computed. With waitSeconds 3, polling
		// repeats about every 500 ms until completion or 3000 ms later, so roughly six more polls;
		// zero or a negative value returns the first status. 1000L keeps the product in long
		// range.
		FlushStatusBean flushStat = getFlushRequestStatus(classType, type, userAuthInfo);
		long tiredOfWaiting = new Date().getTime() + (waitSeconds * 1000L);
		long now = new Date().getTime();

		while (!flushStat.isCompleted() && now < tiredOfWaiting) {
			try {
				synchronized (this) {
					// A timed wait on this object's monitor serves as a 500 ms pause between
					// polls.
					this.wait(500);
				}
			} catch (InterruptedException e) {
				// An interrupt ends polling early and returns the last status fetched; catching
				// InterruptedException leaves the thread's interrupt flag cleared.
				break;
			}
			flushStat = getFlushRequestStatus(classType, type, userAuthInfo);
			now = new Date().getTime();
		}

		return flushStat;
	}

	/**
	 * getFlushRequestStatus uses the classType to find its implementation
	 * @param classType
	 * @param type
	 * @param userAuthInfo
	 * @return
	 */
	private <T extends BaseDbBean> FlushStatusBean getFlushRequestStatus(Class<T> classType, String type, 
			UserAuthInfo userAuthInfo) {
		// Called for every poll, so each iteration checks registration again.
		verifyConnectorIsRegistered();

		final BaseEncryptionService<T> service = clients.get(classType);
		if (service != null) {
			return service.flushRequestStatus(userAuthInfo, type);
		}

		// Lab mode only
		throw RestApiExceptionFactory.generateApiException(
				new RestApiError("unsupportedOperation",
						"",
						"Object is in non-lab group. Unsupported operation"));
	}

	// Matches by exact runtime class, like the other lookups, and throws unknownError with the
	// bean's type when nothing is registered.
	private <T extends BaseDbBean> BaseEncryptionService<T> getServiceByBean(T bean) {
		verifyConnectorIsRegistered();

		BaseEncryptionService<T> service = clients.get(bean.getClass());

		if (null == service) {
			throw RestApiExceptionFactory.generateApiException(
					new RestApiError("unknownError",
							Utils.getBeanType(bean),
							"System not initialized correctly"));
		}

		return service;
	}

	// Chooses between parsing the type from the URL and deriving it from the class, using the
	// ContextObject assignability check.
	private String getTypeFromClassTypeAndUrl(Class classType, String locationUrl) {
		if (ContextObject.class.isAssignableFrom(classType)) {
			return ContextEncryptionService.getTypeFromUrl(locationUrl);
		} else {
			return Utils.getBeanTypeFromClass(classType);
		}
	}
	
	// Runs on the worker thread for any exception a wrapped callable throws. The error type is the
	// exception's simple name, such as "IllegalStateException", unless a RestApiException can be
	// found, directly or as the cause of an ExecutionException or UncheckedExecutionException.
	// RestApiExceptions are returned as they are; others go through handleException.
	private Exception commonCatchHandler(Exception e, String type, String operationName) {
		LOGGER.error(ExceptionUtils.getStackTrace(e));
		String errorType = e.getClass().getSimpleName();
		if ((e instanceof UncheckedExecutionException || e instanceof ExecutionException) 
				&& e.getCause() instanceof RestApiException) {
			errorType = ((RestApiException)e.getCause()).getError().getErrorType();
		} else if (e instanceof RestApiException) {
			errorType = ((RestApiException)e).getError().getErrorType();
		}
		ClientMetricsManager.getInstance().addErrorCounterMetric(operationName, type, errorType,
				"java-api", null);	
		ClientMetricsManager.getInstance().addLogReporting(operationName, type, errorType, 
				ExceptionUtils.getStackTrace(e), "java-api", null);
		if (e instanceof RestApiException) {
			return e;
		} else {
			return handleException(e);
		}
	}
	
	/**
	 * 
	 * {@inheritDoc}
	 */
	@Override
	protected void stopConnector() {

		// Shuts down in a fixed order: wait, stop metrics, close the service objects, close the
		// REST clients, then drop credentials, the token cache, the OAuth client and the status
		// entries.
		LOGGER.info("STARTING stopConnector CONTEXT CLIENT. Connector state is " + getState());

		// Pause so pending api calls can finish up
		try {
			// A zero delay returns at once; a negative one makes Thread.sleep throw
			// IllegalArgumentException, which is caught here and logged.
			Thread.sleep(shutdownDelay);
		} catch (Exception e) {
			LOGGER.error("Error delaying shutdown: "+ ExceptionUtils.getFullStackTrace(e));
		}

		LOGGER.info("ContextServiceClient close.  Delay: " + shutdownDelay
				+ " to let requests finish processing");

		if (ClientMetricsManager.getInstance() != null) {
			ClientMetricsManager.getInstance().destroy();
			ClientMetricsManager.destroyInstance();
		}
		
		// close all REST clients sockets first
		if (clients != null) {
			// Service objects are closed before the REST clients they were built with. Clearing
			// the map makes later calls fail with "System not initialized correctly" once they
			// pass the registration check.
			for (BaseEncryptionService service : clients.values()) {
				service.close();
			}

			clients.clear();
		}
		// close normal rest clients
		closeRestClients();

		credentials = null;

		if (orgSpecificTokenCache != null) {
			orgSpecificTokenCache.invalidateAll();
			orgSpecificTokenCache.cleanUp();
			orgSpecificTokenCache = null;
		}

		// The client is removed from the factory before it is destroyed, and the field is set to
		// null so a second stop skips this step.
		if (oAuthClient != null) {
			OAuthClientFactory.remove(oAuthClient);
			oAuthClient.destroy();
			oAuthClient = null;
		}
		if (serviceStatus != null) {
			serviceStatus.clear();
		}

		LOGGER.info("DONE stopConnector CONTEXT CLIENT. Connector state is " + getState());
	}

	/**
	 * Closes all REST clients
	 */
	private void closeRestClients() {

		// Each step checks for null and then sets the field to null, so running this twice is
		// harmless. The KMS manager is destroyed before the transport client it was built with is
		// closed.
		if (encryptionClient != null) {
			encryptionClient.close();
			encryptionClient = null;
		}

		if (kmsManager != null) {
			kmsManager.destroy();
			kmsManager = null;
		}

		if (kmsTransportClient != null) {
			kmsTransportClient.close();
			kmsTransportClient = null;
		}

		if (eventingClient != null) {
			eventingClient.close();
			eventingClient = null;
		}

		if (dictionaryClient != null) {
			dictionaryClient.close();
			dictionaryClient = null;
		}

		if (restClientManagement != null) {
			restClientManagement.close();
			restClientManagement = null;
		}

		if (restClientDiscovery != null) {
			restClientDiscovery.close();
			restClientDiscovery = null;
		}
	}

	// An empty parameter map passes; only a null object or a null value list for a key is
	// rejected.
	private void validateSearchParams(SearchParameters searchParams) {
		if (searchParams == null) {
			throw RestApiExceptionFactory.generateApiException(
					new RestApiError("invalidInput.fieldRequired",
							"searchParams",
							"Search string parameter is required"));
		}

		for (Map.Entry<String, List<String>> searchParam : searchParams.entrySet()) {
			if (searchParam.getValue() == null) {
				throw RestApiExceptionFactory.generateApiException(
						new RestApiError("invalidInput.fieldRequired",
								"searchParams.value",
								"Search string parameter is required"));
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public AccessToken getAccessToken(String scope) {

		// Checks registration, then rejects a blank scope before touching the OAuth client.
		verifyConnectorIsRegistered();

		// validate scopes.
		if (StringUtils.isBlank(scope)) {
			throw RestApiExceptionFactory.generateApiException(new RestApiError("invalidInput",
					"Invalid Input", "scope is null"));
		}

		// Either field being null means start-up has not completed, and the call fails with
		// invalidRequest.
		if (oAuthClient == null || connectionData == null) {
			throw RestApiExceptionFactory
					.generateApiException(new RestApiError("invalidRequest",
							"Initialization Error", "Connector is not initialized"));
		}

		AccessTokenResponse accessTokenResponse = oAuthClient.getAccessTokenResponse(scope);

		// A null response is reported as an unsupported scope, with the requested scope in the
		// message.
		if (accessTokenResponse == null) {
			throw RestApiExceptionFactory.generateApiException(new RestApiError("invalidInput",
					"Invalid Input", "Unsupported scopes requested :" + scope));
		}

		// We return the token type and access token. Token type is the openID
		// specified vaue which
		// is usually bearer
		String token = StringUtils.join(new String[] { accessTokenResponse.getTokenType(),
				accessTokenResponse.getAccessToken() }, " ");

		// The metadata map holds the org id, the expiry instant as a decimal string, the client id
		// and secret, and the lab-mode flag.
		Map<String, String> metaDataMap = new HashMap<String, String>();
		metaDataMap.put("orgId", credentials.getOrgId());
		metaDataMap.put("validUntil", Long.toString(accessTokenResponse.getValidUntil()));

		metaDataMap.put("clientId", credentials.getClientId());
		metaDataMap.put("clientSecret", credentials.getClientSecret());
		metaDataMap.put("labMode", Boolean.toString(labMode));

		// The token string is the token type and the token joined by one space, for example
		// "Bearer abc".
		return new AccessToken(token, scope,
				accessTokenResponse.getExpiresIn(), connectionData.getDiscoveryUrl(), metaDataMap);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public FuseType getConnectorType() {
		return FuseType.CS_CONTEXT;
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public String getStatus() {


		// Builds the serviceability report as JSON. Its detail list depends on the connector
		// state: only ccfs when unregistered, every status provider when registered, and empty
		// otherwise.
		ServiceabilityBean serviceabilityBean = new ServiceabilityBean();
		List<StatusDetails> statusDetailsList = new ArrayList<StatusDetails>();

		//First fill in the serviceabilityBean with an overall, best known status
		//Populate ConnectorConfig [org Id, uuid, current cluster, proxy, state, static sdk version,
		// extension sdk version, apptype, feature toggles (and what they're toggling) "labMode, tcpTimeout,
		// requestTimeout, maxRetries]
		serviceabilityBean.setStatus(getOverallStatus());
		// The connector config is filled in full only when registered; otherwise it carries just
		// proxy, versions and state.
		serviceabilityBean.setConnectorConfig(getContextConnectorConfig());

		// If the state is UNREGISTERED, only provide a summary of the connector state and the Connector status 
		if (getState().equals(ConnectorState.UNREGISTERED)) {

			// Adding CCFS - the only service we'll try to get when not registered 
			GenericStatus genericStatus = new GenericStatus("ccfs", 
					getRegistrationHost("registration.example"),
					"https://" + getRegistrationHost("registration.example") + "/v1/ping");
			// While unregistered, a fresh ccfs status entry replaces any stored one, and only that
			// entry is reported.
			serviceStatus.put("ccfs", genericStatus);

			statusDetailsList.add(serviceStatus.get("ccfs").getStatus());			
		}
		// For any connector in a REGISTERED state, populate the DETAILED STATUS bean
		// by retrieving the status from each service
		else if (getState().equals(ConnectorState.REGISTERED) && connectionData != null) {

			// Asks every registered provider for its status, including the kms, context and
			// dictionary entries added during start-up.
			for (Map.Entry<String, StatusProvider> entry : serviceStatus.entrySet()) {
				statusDetailsList.add(entry.getValue().getStatus());				
			}
		}

		serviceabilityBean.setStatusDetailsList(statusDetailsList);
		serviceabilityBean.setTimeStamp(new RFC3339Date());

		return GsonMessageBodyHandler.toString(serviceabilityBean);
	}

	/**
	 * Returns all valuable client connector relevant settings to be reported back
	 * 
	 * @return
	 */
	private ConnectorConfig getContextConnectorConfig() {
		// The org, feature and timeout details need both connectionData and the REGISTERED state;
		// without them only the fields set after the if block are filled.
		ConnectorConfig connectorConfig = new ConnectorConfig();

		if (connectionData != null && getState() == ConnectorState.REGISTERED) {
			connectorConfig.setAppType(connectionData.getApplicationType());
			connectorConfig.setOrgId(connectionData.getCredentials().getOrgId());
			connectorConfig.setUuid(connectionData.getCredentials().getCisUuid());
			connectorConfig.setType(getConnectorType().toString());

			// Enabled features are fetched live from the management service each time status is
			// requested, not taken from the list cached at start-up.
			connectorConfig.setEnabledFeatures(
					Utils.getEnabledFeatures(restClientManagement, 
							defaultUserAuthInfo, 
							true));

			connectorConfig.setLabMode(connectionConfig.getBoolean("LAB_MODE", false));
			connectorConfig.setReqeustTimeout(connectionConfig.getInteger("REQUEST_TIMEOUT", RESTClient.CONNECT_AND_REQUEST_TIMEOUT_DEFFAULT));
			connectorConfig.setTcpTimeout(connectionConfig.getInteger("TCP_TIMEOUT", ContextServiceClientConstantsExtension.TCP_TIMEOUT_DEFAULT));
			connectorConfig.setMaxRetries(connectionConfig.getInt("RETRIES", 1));

			connectorConfig.setClusterConfig(connectionData.getClusterConfig());
		}
		connectorConfig.setProxy(System.getProperty("contextservice.proxyURL"));
		connectorConfig.setStaticSdkVersion(getStaticSdkVersion());
		connectorConfig.setExtensionSdkVersion(getVersion());
		connectorConfig.setState(getState());

		return connectorConfig;
	}
	
	// Never returns normally. cancel(false) does not interrupt a task that is already running. A
	// RestApiException or ApiException cause is thrown again unchanged, with no extra metric,
	// since commonCatchHandler already counted it on the worker thread. Anything else is counted
	// and becomes an unknownError.
	private <T> void executeWithTimeoutErrorProcessing(Future<T> handler, Exception e, String exceptionType, String operation, 
			String type, UserAuthInfo userAuthInfo) {
		
		if (handler != null) {
			handler.cancel(false);
		}
		

		if (e.getCause() instanceof RestApiException) {
			throw (RestApiException)e.getCause();
		}
		if (e.getCause() instanceof ApiException) {
			throw (ApiException)e.getCause();
		}

		ClientMetricsManager.getInstance().addErrorCounterMetric(operation, type, exceptionType, 
				"java-api", userAuthInfo);
		LOGGER.error(exceptionType, e);
		throw RestApiExceptionFactory.generateApiException(
				new RestApiError("unknownError", "client", exceptionType + " on " + operation));
	}

	private <T> T executeWithTimeout(Callable<T> callable, String operation, 
			String type, UserAuthInfo authInfo) {	
		UserAuthInfo userAuthInfo = null;
		try {
			// Failure to resolve auth info leaves only the local copy null, and that copy is used
			// only for metrics. The callable still holds the caller's original object.
			userAuthInfo = getUserAuthInfo(authInfo);
		} catch (ExecutionException e) {
			// We want to carry on with a null checked auth info
		LOGGER.error("Exception when getting user from management service: ", e);
		}
		// The start time is taken just before submission, so the remaining wait is close to the
		// full methodTimeout. For example, with 10000 ms, about 10000 ms remain, and Math.max
		// keeps the value from going negative.
		long start = System.currentTimeMillis();

		ContextCallable<T> contextCallable = new ContextCallable<T>(callable, type, operation);

		Future<T> handler = executorService.submit(contextCallable);

		ClientMetricsManager metrics = ClientMetricsManager.getInstance();
		T result = null;
		try {
			// Waits on the caller's thread; the work itself runs on the shared executor.
			result = handler.get(Math.max(0, methodTimeout - (System.currentTimeMillis() - start)),
					TimeUnit.MILLISECONDS);
			
		} catch (TimeoutException e) {
			handler.cancel(false);
			// If the task never began, for example because it was still queued behind others, the
			// timeout is labelled "timeoutRequestNoExecution" rather than "timeoutRequest".
			String errorType = (contextCallable.executionStarted) ? "timeoutRequest" : "timeoutRequestNoExecution";
			String messageOnTimeout = String.format(TIMEOUT_MESSAGE, operation, type);
			
			metrics.addErrorCounterMetric(operation, type, errorType,
					"java-api", userAuthInfo);
			metrics.addLogReporting(operation, type, errorType, 
					String.format("Timeout occurred. Timeout: %s %s %b", methodTimeout, messageOnTimeout, 
							contextCallable.executionStarted), "java-api", userAuthInfo);
			LOGGER.error(String.format("Timeout occurred. Timeout: %s %s %b", methodTimeout, messageOnTimeout, 
					contextCallable.executionStarted), e);
			RestApiError restApiError = new RestApiError("timeoutRequest", "client", 
					messageOnTimeout); 
			// Timeouts always reach the caller as a timeoutRequest API exception, whichever label
			// the metrics used.
			throw RestApiExceptionFactory.generateApiException(restApiError);
		} catch (InterruptedException e) {
			// Both catch branches end in a throw from the helper, so the lines after this try run
			// only when the call succeeded.
			executeWithTimeoutErrorProcessing(handler, e, "InterruptedException", operation, type, userAuthInfo);
		} catch (ExecutionException e) {
			executeWithTimeoutErrorProcessing(handler, e, "ExecutionException", operation, type, userAuthInfo);
		}
		
		// A ContextObject result reports its own type in the success metric instead of the type
		// worked out before the call.
		String actualType = ((result instanceof ContextObject)) 
								? ((ContextObject)result).getType() : type;
		metrics.addMetricEventBeanToQueue(operation, actualType, metrics.operationTotalTime(start),
				"java-api", userAuthInfo);
		return result;
	}

	/**
	 *  Wrapper class for callable to be executed. Used to maintain track of whether the execution
	 *  started or not
	 *
	 * @param <T>
	 */
	private class ContextCallable<T> implements Callable<T> {

		/**
		 * Written by the worker thread and read by the waiting thread after a timeout, hence
		 * volatile.
		 */
		volatile boolean executionStarted = false;

		private Callable<T> wrappedCallable;
		private String type;
		private String operationName;
		
		ContextCallable(Callable<T> wrappedCallable, String type, String operationName) {
			this.wrappedCallable = wrappedCallable;
			this.type = type;
			this.operationName = operationName;
		}
		
		public T call() throws Exception {
			// Set before the wrapped call runs, so a timeout that comes after this point counts as
			// started even if the call never returns.
			executionStarted = true;
			try {
				return wrappedCallable.call();
			} catch (Exception e) {
				// Records metrics on the worker thread; the exception then reaches the caller
				// wrapped in an ExecutionException from Future.get, and
				// executeWithTimeoutErrorProcessing unwraps it.
				throw commonCatchHandler(e, type, operationName);			
			}

		}
	}
}
