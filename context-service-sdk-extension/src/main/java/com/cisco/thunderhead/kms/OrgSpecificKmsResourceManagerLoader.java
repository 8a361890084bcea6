/*
 * Builds an OrgSpecificKmsResourceManager for each cache key on demand for a Guava loading cache.
 * Every manager gets the same workgroup, executor, REST clients and key cache size, captured when
 * this loader is constructed. A manager comes back uninitialized and only contacts KMS on its
 * first key or salt request.
 */
package com.cisco.thunderhead.kms;

import com.cisco.thunderhead.RESTClient;
import com.google.common.cache.CacheLoader;

import java.util.concurrent.ScheduledExecutorService;

public class OrgSpecificKmsResourceManagerLoader extends CacheLoader<String, OrgSpecificKmsResourceManager> {
    
    private RESTClient managementClient = null;
    private RESTClient kmsTransportClient = null;
    private String workgroup = null;
    private ScheduledExecutorService executorService;
    /**
     * Maximum entries of each manager's own KMS key cache, not of the cache this loader fills.
     */
    private long cacheSize;

    public OrgSpecificKmsResourceManagerLoader(String workgroup, 
                                               ScheduledExecutorService executorService, 
                                               RESTClient managementClient,
                                               long cacheSize,
                                               RESTClient kmsTransportClient) {
        this.managementClient = managementClient;
        this.kmsTransportClient = kmsTransportClient;
        this.workgroup = workgroup;
        // When this is null, every loaded manager creates and owns its own two-thread scheduler,
        // which its destroy shuts down; a shared executor is left running.
        this.executorService = executorService;
        this.cacheSize = cacheSize;
    }

    @Override
    public OrgSpecificKmsResourceManager load(String key) throws Exception {
        OrgSpecificKmsResourceManager kmsResourcesObj = new OrgSpecificKmsResourceManager(this.workgroup, 
                                                                                          this.executorService, 
                                                                                          this.managementClient,
                                                                                          this.cacheSize,
                                                                                          this.kmsTransportClient);
        return kmsResourcesObj;
    }

}
