package com.cisco.thunderhead.kms;

import com.cisco.thunderhead.RESTClient;
import com.cisco.thunderhead.client.UserAuthInfo;
import com.cisco.thunderhead.errors.RestApiExceptionFactory;
import com.cisco.thunderhead.errors.NotFoundRestApiException;
import com.cisco.thunderhead.errors.RestApiError;
import com.cisco.thunderhead.errors.RestApiException;
import com.cisco.thunderhead.metrics.ClientMetricsManager;
import com.cisco.thunderhead.property.Property;
import com.cisco.thunderhead.user.User;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.nimbusds.jose.jwk.OctetSequenceKey;
import com.nimbusds.jose.util.Base64URL;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Encapsulates the logic of managing the encryption key and hashing salt that are used
 * within an organization. It handles initializing the necessary resources and rotating keys as
 * needed.
 * 
 */
public class OrgSpecificKmsResourceManager {
	
	public static final String KMS_KEYS = "kmsKeys";
	
	// The test encryption key comes from the TEST_SCR_ENCRYPTION_KEY system property; without it
	// there is none.
	public static final String TEST_SCR_ENCRYPTION_KEY = System.getProperty("TEST_SCR_ENCRYPTION_KEY");
	public static final String TEST_SCR_ENCRYPTION_KEY_ID = "e55c255a-4eb3-44df-a5a9-b53de84e2fc4";
	
	private static final Logger LOGGER = LoggerFactory.getLogger(OrgSpecificKmsResourceManager.class);

    private static final String USER_URL  = "/management/user/v1";

	private ScheduledExecutorService executorService = null;
	// an internal service to manage encryption keys
	private KmsActor kmsActor = null;
	private RESTClient managementClient = null;
	private RESTClient kmsTransportClient = null;
	private Random random = new Random();
	// a flag to determine if there is a key rotation in progress
	private volatile boolean isRotationInProgress = false;
	// a lock to determine who starts a key rotation
	private final Object keyRotationLock = new Object();
	// a date formatter used when logging key times
	private static final FastDateFormat dateFormat = FastDateFormat.getInstance("dd-MM-yy:HH:mm:ss");
	// a metrics manager to provide key manipulation metrics
	private ClientMetricsManager metricsManager = ClientMetricsManager.getInstance();
	// a value used in synchronized blocks while retrieving keys
	private final Object getAndCacheKeyLock = new Object();
	// a value used in synchronized blocks while retrieving the initial instance of KmsActor
	private final Object initLock = new Object();
	// Time in millis subtracted from a key's lifetime so that it expires early
	private static long fixedBackoffExpiration = 900000;
	// The workgroup whose KMS resource the encryption keys are bound to
	private String workgroup = null;
	// A boolean determines if manager has been initialized successfully or not.
	private volatile boolean initialized = false;
	// The org ID passed on the first initialization request.
	private String orgId = null;
	// Cache of keys fetched from KMS
	private Cache<String, OctetSequenceKey> kmsKeyCache = null;

	// Time in millis at which the current encryption key should be rotated
	private long nextExpirationTime = 0;
	// Lifetime of an encryption key in seconds
	private long keyRotationSecs = 86400;	
	// Maximum size of the key cache
	private long cacheMaxSize = KmsManager.DEFAULT_KMS_MAX_CACHE_SIZE;
	// Converts seconds to milliseconds
	private static long multiplySec = 1000;
	
	// used to cancel the pending key rotation on destroy
	private ScheduledFuture nextFuture = null;
	// true if this instance created its own executor service
	private boolean isPrivateExecutorService;
	// Seconds to wait for the KMS initialization
	
	private int initializationWaitSecs = 20;
	
    // The KMS resource URI of the workgroup
	private URI kmsResourceUri = null;
	// The KMS key URI of the hashing salt
	private URI kmsSaltKeyUri = null;

	// The test encryption key
	private static OctetSequenceKey testScrEncryptionKey = null;
	// The salt value, this does not change whilst the org is still live and so 
	// does not get updated once grabbed.
	private volatile String hashingSalt = null;
	// The encryption key that is currently being used to encrypt data
	private volatile OctetSequenceKey encryptionKeySCR = null;


    static {
        // Set up a test encryption key for dev and test, only where the system property gives one.
        if (TEST_SCR_ENCRYPTION_KEY != null) {
            OctetSequenceKey.Builder navResponseEncryptBuilder = new OctetSequenceKey.Builder(new Base64URL(TEST_SCR_ENCRYPTION_KEY));
            navResponseEncryptBuilder.keyID(TEST_SCR_ENCRYPTION_KEY_ID);
            testScrEncryptionKey = navResponseEncryptBuilder.build();
        }
    }

	/**
	 * Creates a manager for the given workgroup. If no executor service is given, a private one is created.
	 * @param workgroup
	 */
	public OrgSpecificKmsResourceManager(String workgroup, 
	                                     ScheduledExecutorService executorService,
	                                     RESTClient managementClient,
	                                     long totalCacheSize,
	                                     RESTClient kmsTransportClient) {
	    this.workgroup = workgroup;
	    this.executorService = executorService;
	    this.managementClient = managementClient;
	    this.cacheMaxSize = totalCacheSize;
	    this.kmsTransportClient = kmsTransportClient;

	    // An executor passed in is shared and is left running by destroy(). Only one created here
	    // is owned and shut down.
	    if (executorService!=null) {
            this.executorService = executorService;
            isPrivateExecutorService=false;
        } else {
            // This private pool runs the KmsActor setup and the one-second-delayed rotation tasks.
            this.executorService = Executors.newScheduledThreadPool(2);
            isPrivateExecutorService=true;
        }

    }

	
	/**
	 * Sets the time to wait for the KMS initialization, in seconds.
	 * @param initializationWaitSecs
	 */
	public void setInitializationWaitSecs(int initializationWaitSecs) {
		this.initializationWaitSecs = initializationWaitSecs;
	}
	
	/**
	 * Sets the lifetime of an encryption key, in seconds.
	 * @param keyRotationSecs
	 */
	public void setKeyRotationSecs(int keyRotationSecs) {
		this.keyRotationSecs = keyRotationSecs;
	}
	
	/**
	 * Thread safety preserved by using internal lock. Used during the initialization of the orgSpecificResource
	 * @throws RestApiException
	 */
	protected void initIfNeeded(String orgId, RESTClient kmsTransportClient, long initializationWaitMilliSecs, UserAuthInfo userAuthInfo) throws RestApiException {
		// Double-checked initialization. The volatile flag lets callers skip the lock once setup
		// is done, and the second check lets only one thread run setup. If setup fails the flag
		// stays false, so the next caller repeats every step, including creating a new KmsActor.
		if (!this.initialized) {
			synchronized(this.initLock) {
				if (!this.initialized) {
                    LOGGER.info("Initializing orgSpecificResourceManager with orgId: " + orgId + " user UUID: " + userAuthInfo.getUserUUID());

					// The actor of a failed earlier attempt is destroyed before a new one is made.
					if (this.kmsActor != null) {
						this.kmsActor.destroy();
					}
					this.kmsActor = new KmsActor(kmsTransportClient);
					this.kmsActor.init(this.executorService, initializationWaitMilliSecs, userAuthInfo);
					this.orgId = orgId;
					// The cache is capped at cacheMaxSize entries. Evicted keys are fetched again
					// from KMS by getAndCacheKey the next time they are asked for.
					this.kmsKeyCache = CacheBuilder.newBuilder().maximumSize(this.cacheMaxSize)
							.build();
					// load saltKeyUri and kmsResourceUri
					boolean resourcesLoaded = loadResourcesFromManagementApp(userAuthInfo);
					// The && short-circuits, so no key is fetched or generated unless the resources
					// and the salt loaded. The salt is kept once loaded, so a retry only repeats the
					// failed part.
					this.initialized = resourcesLoaded && loadSaltValue(userAuthInfo) && rotateKMSEncryptionKey(userAuthInfo);
					if (!this.initialized) {
						// It has failed somewhere for this orgId
						LOGGER.error("OrgSpecificKmsResources could not be not initialized for org: "
								+ orgId);
						// Failing is ok, because we will attempt to initialize on the next request
					}
				}
			}
		}
	}

    /**
     * Both management lookups run before anything is checked. Returns false when the salt key ID
     * is empty or not a valid URI, or when the workgroup has no valid KMS resource.
     */
    private boolean loadResourcesFromManagementApp(UserAuthInfo authInfo) {
        String saltKeyId = getHashingSaltKeyId(authInfo);
        Map<String, String> userWorkgroups = getWorkgroupResources(authInfo);

        if (StringUtils.isEmpty(saltKeyId)) {
            LOGGER.error("Hashing salt key ID not found for orgId: " + this.orgId);
            return false;
        }
        try {
            this.kmsSaltKeyUri = new URI(saltKeyId);
        } catch (URISyntaxException e) {
            LOGGER.error("Unable to convert key ID to URI: " + saltKeyId + " orgId: " + this.orgId, e);
            return false;
        }

        // Null when this workgroup is not among the user's workgroups. isEmpty treats null and ""
        // alike.
        String resourceURIStr = userWorkgroups.get(this.workgroup);
        if (StringUtils.isEmpty(resourceURIStr)) {
            LOGGER.error(String.format("KMS resource is null for workgroup %s.", this.workgroup));
            return false;
        }

        try {
            this.kmsResourceUri = new URI(resourceURIStr);
        } catch (URISyntaxException e) {
            LOGGER.error(String.format("KMS resource was invalid for workgroup %s.", this.workgroup), e);
            return false;
        }
        return true;
    }

    /**
	 * Attempts to load the value of the hashing salt from KMS, unless it has already been loaded.
	 * 
	 * @return True if the salt is available. False otherwise.
	 */
	private boolean loadSaltValue(UserAuthInfo userAuthInfo) {
		// The salt never changes for a live org, so once set it is never fetched again.
		if (this.hashingSalt != null) {
			return true;
		}
		
		try {
			OctetSequenceKey saltKey = this.kmsActor.getKey(this.kmsSaltKeyUri, userAuthInfo);
			// The salt is held as the Base64URL text of the key value, not as raw bytes.
			this.hashingSalt = saltKey.getKeyValue().toString();
			LOGGER.info("Successfully loaded the hashing salt from key " + this.kmsSaltKeyUri);
			return true;
		} catch (Exception e) {
			LOGGER.warn("Unable to load hashing salt key " + this.kmsSaltKeyUri, e);
			return false;
		}
	}
	
	/**
	 * Looks up the latest encryption key of this workgroup in the property table and, if it
	 * has not expired yet, loads it and records its expiration time.
	 * 
	 * @return The latest encryption key, or null if it does not exist or has expired.
	 */
	private OctetSequenceKey checkForLatestValidKey(UserAuthInfo authInfo) {
		try {

            Property currentKeyIdproperty  = null;
            String propertyUrl = "management/property/v1/user/propertyName/" + String.format("workgroup.%s.scr.encryption.latest.key.org.%s", this.workgroup, this.orgId);
            currentKeyIdproperty = this.managementClient.get(Property.class,propertyUrl,authInfo);

            long currentTime = System.currentTimeMillis();
            // The key's age is measured from when its property was last updated, that is, when the
            // key pointer was written.
            long currentKeyTime = currentKeyIdproperty.getLastUpdated().getDate().getTime();
            LOGGER.info("currentKeyTime is: " + dateFormat.format(currentKeyTime) + " keyUrl is: " + currentKeyIdproperty.getValue());
			
			long keyExpirationTime = calculateKeyExpiration(currentKeyTime);
			// A null return makes rotateKMSEncryptionKey generate and bind a new key.
			if (currentTime >= keyExpirationTime) {
				// Return null in order to cause a new update to occur
				return null;
			}
			
			// This is set only when the stored key is reused, so the scheduled rotation fires at
			// that key's own expiry.
			this.nextExpirationTime = keyExpirationTime;
			return this.getAndCacheKey(currentKeyIdproperty.getValue(), authInfo);
        } catch (NotFoundRestApiException e) {
            LOGGER.info("Going to generate a new kms key " + String.format("workgroup.%s.scr.encryption.latest.key.org.%s", this.workgroup,orgId) + " because the key does not exist yet in property table.");
		}
		return null;
	}
	
	/**
	 * Retrieves a new or existing key from KMS and caches it in its key cache. If
	 * the key is already in the cache, it is simply returned.
	 * 
	 * @param keyUrl The key Uri
	 * @return The OctetSequenceKey whose keyValue contains the actual key information or
	 * null if there was a problem retrieving that key.
	 */
	private OctetSequenceKey getAndCacheKey(final String keyUrl, UserAuthInfo userAuthInfo) {
		// The test key ID, when a test key is set, is served from memory and never touches KMS or
		// the cache.
		if (testScrEncryptionKey != null && TEST_SCR_ENCRYPTION_KEY_ID.equals(keyUrl)) {
			return testScrEncryptionKey;
		}
		
		// This lookup is lock-free. The lock below only serializes the KMS fetches.
		OctetSequenceKey key = this.kmsKeyCache.getIfPresent(keyUrl);
		if (key == null) {
			// Not in Cache, so go fetch it
			synchronized (this.getAndCacheKeyLock) {
				try {
					key = this.kmsActor.getKey(new URI(keyUrl), userAuthInfo);
					// The cache key is the exact string given, so later lookups must spell the key
					// URL the same way.
					this.kmsKeyCache.put(keyUrl, key);
				} catch (URISyntaxException e) {
					// An unparsable keyUrl leaves key null, and the null is returned to the
					// caller.
					LOGGER.warn("Unable to load key [" + keyUrl + "]", e);
				} 
			}
		}
		
		return key;
	}
	
	/**
	 * Calculates the time at which a key should expire based on when it was created.
	 * 
	 * @param keyTime The time when the key was created
	 * @return The time at which the key should expire
	 */
	private long calculateKeyExpiration(long keyTime) {
		// Example with keyRotationSecs = 86400: 86,400,000 ms minus the 900,000 ms backoff minus 0
		// to 1,799,000 ms of random jitter. The key expires between about 23h15m and 23h45m after
		// keyTime.
		return keyTime + (this.keyRotationSecs * multiplySec) - fixedBackoffExpiration - (this.random.nextInt(1800) * multiplySec);
	}

	/**
	 * Retrieves the existing encryption key if it still exists and has not expired or
	 * creates a new key and binds it to the workgroup. The decrypt keys cache also gets
	 * updated in this method when a new key is created.
	 * @return True if key was successfully retrieved or generated. False otherwise.
	 */
	protected boolean rotateKMSEncryptionKey(UserAuthInfo authInfo) {
	    
	    long operationStartTime = System.currentTimeMillis();
		OctetSequenceKey updatedKey = checkForLatestValidKey(authInfo);
		boolean status = false;
		// Reusing a stored key emits no metric. Only generation records success or failure.
		if (updatedKey != null) {
			this.encryptionKeySCR = updatedKey;
			status = true;
		} else {
			LOGGER.info("Generating new encryption key");
			// On success, encryptionKeySCR is always set before the return, so the log line below
			// can read its key ID.
			status = generateNewEncryptionKey(authInfo);
			if (status) {
	            LOGGER.info("Rotated key for  orgId: " + this.orgId + " using user UUID: " + authInfo.getUserUUID() + " encryptionKeySCR: " + this.encryptionKeySCR.getKeyID());
                metricsManager.addMetricEventBeanToQueue("success","RotateEncryptionKey", metricsManager.operationTotalTime(operationStartTime), "java-api", authInfo );
            } else {
				LOGGER.info("Key rotation failed for orgId: " + this.orgId);
	            metricsManager.addErrorCounterMetric("failed","RotateEncryptionKey","","java-api", authInfo );
            }
		}
		return status;
	}

	/**
	 * Checks the current key expiration time and schedules a new encryption key to be generated
	 * if it's expired.
	 */
	private void checkAndScheduleKeyRotation(UserAuthInfo authInfo) {
		// If nextExpirationTime was never set (still 0), every call schedules a rotation.
		long currentTime = System.currentTimeMillis();
		// Use a double-checked lock to make sure we don't kick off multiple threads
		// for key rotation at the same time. Reading isRotationInProgress is ok outside 
		// the lock because inside the synchronized block, the code reads it again. Clearing
		// the flag outside the lock is ok because the flag is volatile.
		if (currentTime > this.nextExpirationTime && isRotationInProgress == false ) {
			LOGGER.info("Scheduling RotateEncryptionKey ");
			synchronized (this.keyRotationLock) {
				if (isRotationInProgress == false) {
					// The flag is set under the lock and cleared only in the task's finally block,
					// so at most one rotation is queued at a time.
					isRotationInProgress = true;
					// Schedule the new key generation for one second later
					nextFuture = executorService.schedule(new RotateEncryptionKey(authInfo), 1, TimeUnit.SECONDS);
				}
			}
		}
	}

	/**
	 * Generates a new encryption key, binds it to this workgroup's resource store,
	 * and updates the encryption key property to point to the new key.
	 * 
	 * @return True if a key was successfully created and bound. False otherwise.
	 */
	private boolean generateNewEncryptionKey(UserAuthInfo authInfo) {
		URI newKeyUri = null;
		try {
			// Generate a new unbound key
			Map<URI, OctetSequenceKey> newKeysMap = this.kmsActor.createUnboundKeys(1, authInfo);
			newKeyUri = newKeysMap.keySet().iterator().next();
			
			// Bind it to this workgroup's resource
			Integer bindStatus = this.kmsActor.bindKey(newKeyUri, this.kmsResourceUri, authInfo);
			// Any status other than 200 is treated as failure. The new key is then dropped and the
			// current key stays in use.
			if (bindStatus != 200) {
				LOGGER.warn("Unable to bind new SCR encryption key " + newKeyUri + " to workgroup resource " + kmsResourceUri + ": status = " + bindStatus);
				return false;
			}
			
			// Add it to the key cache and update the canonical key
			OctetSequenceKey newKey = newKeysMap.get(newKeyUri);
			// The key becomes the encryption key only after binding succeeds.
			this.kmsKeyCache.put(newKeyUri.toString(), newKey);
			this.encryptionKeySCR = newKey;
			// The expiry is counted from now, the moment the new key was generated.
			this.nextExpirationTime = calculateKeyExpiration(System.currentTimeMillis());
			
			LOGGER.info("Successfully generated and bound a new SCR encryption key " + newKeyUri.getPath() + 
			        " to workgroup resource " + this.kmsResourceUri +
			        " nextExpirationTime: " + dateFormat.format(nextExpirationTime));

		} 
		catch (RestApiException e) {
		    LOGGER.error(ExceptionUtils.getStackTrace(e));
			LOGGER.error("Unable to generate new SCR encryption key, e=" + e.getMessage());
			return false;
		}
		
		if (newKeyUri != null) {
		    try {
                // Update the property with the location of the latest key so it can be retrieved later across requests
                Property property = new Property("workgroup." + this.workgroup + ".scr.encryption.latest.key.org." + this.orgId , newKeyUri.toString());
                managementClient.create("management/property/v1/",property,authInfo).close();
            }
            catch (RestApiException e) {
                LOGGER.error(ExceptionUtils.getStackTrace(e));
                LOGGER.error("Unable to update encryption key property, e=" + e.getMessage());
                // We continue to return success because, even if the property wasn't set, we'll
                // just re-generate the key on demand.
            }
        }
		return true;
	}

	/**
	 * Expose a method to get a key to encrypt a SCR object with
	 * @param authInfo
	 * @return an OctetSequenceKey
	 * @throws RestApiException
	 */
	public OctetSequenceKey getEncryptionKeySCR(UserAuthInfo authInfo) throws RestApiException {
	    // 20 seconds becomes 20,000 ms. Initialization must come first, because the rotation check
	    // reads nextExpirationTime. The rotation runs asynchronously, so this call still returns
	    // the current key even if that key has expired.
	    initIfNeeded(authInfo.getOrgUUID(), this.kmsTransportClient, initializationWaitSecs * multiplySec, authInfo);
		checkAndScheduleKeyRotation(authInfo);
		// Throwing here leaves initialized false, so the next call retries initialization.
		if (!this.initialized) {
			LOGGER.warn("Unable to retrieve hashing salt because KmsManager is still not initialized yet.");
			throw RestApiExceptionFactory.generateApiException(new RestApiError("kmsError.failedRequest", "", "Unable to access KMS in order to load SCR encryption keys."));
		}
		
		if (this.encryptionKeySCR == null) {
			LOGGER.warn("Unable to generate new SCR encryption key because the operation resulted in a null encryptionKeySCR!");
			throw RestApiExceptionFactory.generateApiException(new RestApiError("invalidData", KMS_KEYS, "At least one KMS key is required for for workgroup %s."));
		}

		return this.encryptionKeySCR;
	}
	
	/**
	 * Get keys from a cache for SCR decryption.
	 */
	public OctetSequenceKey getDecryptionKeySCR(UserAuthInfo userAuthInfo, String keyId) {
		
		initIfNeeded(userAuthInfo.getOrgUUID(), this.kmsTransportClient, initializationWaitSecs * multiplySec, userAuthInfo);
		
		if (!this.initialized) {
			LOGGER.warn("Unable to retrieve hashing salt because KmsManager is still not initialized yet.");
			throw RestApiExceptionFactory.generateApiException(new RestApiError("kmsError.failedRequest", "", "Unable to access KMS in order to load SCR encryption keys."));
		}
		// This may return null when keyId is not a valid URI.
		OctetSequenceKey decryptionKey = getAndCacheKey(keyId, userAuthInfo);
		
        return decryptionKey;
	}
	
	/**
	 * Exposes a method to get a salt stored in KMS for hashing data for this orgId
	 * @return hashing salt
	 * @throws RestApiException
	 */
	public String getHashingSalt(UserAuthInfo userAuthInfo) {
		initIfNeeded(userAuthInfo.getOrgUUID(), this.kmsTransportClient, initializationWaitSecs * multiplySec, userAuthInfo);
		
		if (!this.initialized) {
			LOGGER.warn("Unable to retrieve hashing salt because KmsManager is still not initialized yet.");
			throw RestApiExceptionFactory.generateApiException(new RestApiError("kmsError.failedRequest", "", "Unable to access KMS in order to load SCR encryption keys."));
		}
		return this.hashingSalt;
	}

    private String getHashingSaltKeyId(UserAuthInfo authInfo) {
        String hashingSaltPropertyUrl = "management/property/v1/user/propertyName/org.search.hash.salt";
        return this.managementClient.get(Property.class,hashingSaltPropertyUrl,authInfo).getValue();
    }

	private Map<String, String> getWorkgroupResources(UserAuthInfo authInfo) {
        Map<String, String> workgroupResources = new HashMap<>();
        // The user's workgroups are listed first, then each one costs a separate property request.
        User user = this.managementClient.get(User.class,USER_URL);
        for (String workgroupName : user.getWorkgroups()) {
            String workgroupKmsResourcePropertyUrl = "management/property/v1/user/propertyName/" + String.format("workgroup.%s.scr.encryption.keys", workgroupName);
            String workgroupKmsResourceId = this.managementClient.get(Property.class,workgroupKmsResourcePropertyUrl,authInfo).getValue();

            workgroupResources.put(workgroupName, workgroupKmsResourceId);
        }
        return workgroupResources;
    }

	/**
	 * Run this on the executor to rotate the encryption key
	 */
	private class RotateEncryptionKey implements Runnable {
	    UserAuthInfo authInfo = null;

		public RotateEncryptionKey(UserAuthInfo authInfo) {
		    this.authInfo = authInfo;
		}

		/**
		 * Run this code on a background thread. Attempt to refresh the key, then allow
		 * a new rotation to be scheduled.
		 */
		@Override
		public void run() {
			try {
				rotateKMSEncryptionKey(this.authInfo);
			} finally {
				// The flag is cleared even when rotation fails or throws. Otherwise no further
				// rotation could ever be scheduled.
				isRotationInProgress = false;
			}
		}
	}

    public void destroy() {

        // shutdown the newScheduledThread pool
        try {
            // A shared executor is not shut down, since other managers still use it.
            if (this.executorService != null && isPrivateExecutorService) {
                // stop accepting new tasks
                this.executorService.shutdown(); 
                // wait up to 5 seconds for running tasks to finish
                this.executorService.awaitTermination(5, TimeUnit.SECONDS);
                this.executorService = null;
                
            }
        } catch (Exception e) {
            LOGGER.error("Unable to terminate executor service.", e);
        }
        if (this.kmsActor != null) {
            this.kmsActor.destroy();
        }
		if (this.nextFuture != null) {
			// Passing true interrupts the rotation task if it is already running.
			this.nextFuture.cancel(true);
		}

		// release the retrieved keys and cleanup
		if (this.kmsKeyCache != null) {
			this.kmsKeyCache.invalidateAll();
			this.kmsKeyCache.cleanUp();
		}
		
	}
	
	

}
