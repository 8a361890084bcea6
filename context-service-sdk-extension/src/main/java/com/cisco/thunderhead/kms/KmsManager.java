package com.cisco.thunderhead.kms;

import com.cisco.thunderhead.RESTClient;
import com.cisco.thunderhead.client.UserAuthInfo;
import com.cisco.thunderhead.errors.RestApiException;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;
import com.nimbusds.jose.jwk.OctetSequenceKey;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a kms manager class that will hold the handles to all csekms resources this service uses
 * and calls the manager of the kms resources passed to it
 *
 */
public class KmsManager {

    private final static Logger LOGGER = LoggerFactory.getLogger(KmsManager.class);

    public static final long DEFAULT_KMS_MAX_CACHE_SIZE = 1000L;
    public static final String KMS_MAX_CACHE_SIZE = "KMS_MAX_CACHE_SIZE";
    private final static int MAX_THREAD_POOL = 10;
    
    private LoadingCache<String, OrgSpecificKmsResourceManager> orgSpecificKmsResourceManagerCache;
    private ScheduledExecutorService executorService = null;
    private boolean isPrivateExecutorService;
    private long orgSpecificKmsResourceManagerCacheMaxSize = DEFAULT_KMS_MAX_CACHE_SIZE;

    public KmsManager( RESTClient kmsTransportClient, ScheduledExecutorService executorService, RESTClient managementClient,
                      String workgroup, boolean multiTenancy, String orgId, long kmsCacheSize) {

        // The same bound caps this cache and is also handed to each loader.
        this.orgSpecificKmsResourceManagerCacheMaxSize = kmsCacheSize;
        /*
         * An executor passed in by the caller is owned by the caller and is not shut down here.
         */
        if (executorService != null) {
            this.executorService = executorService;
            this.isPrivateExecutorService = false;
        } else {
            // A privately created pool of 10 threads; only this one is shut down in destroy().
            this.executorService = Executors.newScheduledThreadPool(MAX_THREAD_POOL);
            this.isPrivateExecutorService = true ;
        }
        // Every manager leaving the cache, whether evicted for size or invalidated in destroy(),
        // has destroy() called on it.
        orgSpecificKmsResourceManagerCache = CacheBuilder.newBuilder()
                .maximumSize(this.orgSpecificKmsResourceManagerCacheMaxSize)
                .removalListener(new RemovalListener<String, OrgSpecificKmsResourceManager>() {
                    @Override
                    public void onRemoval(RemovalNotification<String, OrgSpecificKmsResourceManager> removalNotification) {
                        removalNotification.getValue().destroy();
                    }
                })
                .build(new OrgSpecificKmsResourceManagerLoader(workgroup, this.executorService,  managementClient,
                                                               this.orgSpecificKmsResourceManagerCacheMaxSize, kmsTransportClient));

        // Single-tenant mode loads the configured org up front and fetches its salt. A load
        // failure is only logged, so construction still succeeds, and Guava retries the load on
        // the next get.
        if (!multiTenancy) {
            try {
                UserAuthInfo userAuthInfo = new UserAuthInfo(orgId, false);
                OrgSpecificKmsResourceManager kmsResourceManagerObject = orgSpecificKmsResourceManagerCache.get(orgId);
                kmsResourceManagerObject.getHashingSalt( userAuthInfo);
                LOGGER.info("no Multitenancy - hashing Salt for default org: "+orgId);
            } catch (ExecutionException e) {
                LOGGER.info("no Multitenancy, Error getting the kms resources for org: "+orgId);
            }
        }
    }

    public void destroy() {
        try {
            // Waits at most 5 seconds for running tasks, then moves on whether or not they
            // finished.
            if (executorService != null && isPrivateExecutorService) {
                executorService.shutdown();
                executorService.awaitTermination(5, TimeUnit.SECONDS);
            }
        } catch (Exception e) {
            LOGGER.error("Unable to terminate executor service.", e);
        }
        // invalidateAll() then cleanUp() runs the removal listener for every entry, so all
        // managers are destroyed before the cache is dropped. No getter may be called after this,
        // because the cache field is null.
        if (orgSpecificKmsResourceManagerCache != null) {
            orgSpecificKmsResourceManagerCache.invalidateAll();
            orgSpecificKmsResourceManagerCache.cleanUp();
            orgSpecificKmsResourceManagerCache = null;
        }
        executorService = null;
    }

    /** Get the encryption key for the org of the current user.
     * @param userAuthInfo object containing details of the current users auth
     * @return the encryption key
     */
    public OctetSequenceKey getEncryptionKeySCR( UserAuthInfo userAuthInfo) throws RestApiException, ExecutionException {

        // The caller's org UUID picks the manager, loading it on first use. Loader failures arrive
        // wrapped in ExecutionException.
        OrgSpecificKmsResourceManager kmsResourceManagerObject = orgSpecificKmsResourceManagerCache.get(userAuthInfo.getOrgUUID());
        return kmsResourceManagerObject.getEncryptionKeySCR( userAuthInfo);
    }

    /** Get the key with the keyId specified. The key used for decryption may not be the
     * default key, so a particular ID needs to be provided to find the relevant key.
     * @param userAuthInfo object containing details of the current users auth
     * @param keyId The keyId to use, in KMS format.
     * @return The key relating to that keyId.
     */
    public OctetSequenceKey getDecryptionKeySCR(UserAuthInfo userAuthInfo, String keyId) throws ExecutionException {
        OrgSpecificKmsResourceManager kmsResourceManagerObject = orgSpecificKmsResourceManagerCache.get(userAuthInfo.getOrgUUID());
        return kmsResourceManagerObject.getDecryptionKeySCR( userAuthInfo, keyId);
    }

    /** Get the hashing salt for the org of the current user.
     * @param userAuthInfo object containing details of the current users auth
     * @return String the hashing salt
     */
    public String getHashingSalt( UserAuthInfo userAuthInfo) throws ExecutionException {
        OrgSpecificKmsResourceManager kmsResourceManagerObject = orgSpecificKmsResourceManagerCache.get(userAuthInfo.getOrgUUID());
        return kmsResourceManagerObject.getHashingSalt( userAuthInfo);
    }

    @VisibleForTesting
    protected LoadingCache<String, OrgSpecificKmsResourceManager> getOrgSpecificKmsResourcesCache() {
        return orgSpecificKmsResourceManagerCache;
    }
}
