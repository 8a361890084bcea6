/*
 * Resolves an auth token to its User for a Guava loading cache by calling the management user
 * endpoint with that token.
 */
package com.cisco.thunderhead.kms;

import com.cisco.thunderhead.RESTClient;
import com.cisco.thunderhead.client.UserAuthInfo;
import com.cisco.thunderhead.errors.RestApiExceptionFactory;
import com.cisco.thunderhead.errors.RestApiError;
import com.cisco.thunderhead.user.User;
import com.google.common.cache.CacheLoader;

public class OrgSpecificTokenLoader extends CacheLoader<String, User> {
    
    private RESTClient managementClient = null;

    public OrgSpecificTokenLoader(RESTClient managementClient) {
        this.managementClient = managementClient;
    }

    @Override
    public User load(String token) throws Exception {
        UserAuthInfo userAuthInfo = new UserAuthInfo(token);
        User user = managementClient.get(User.class,"management/user/v1/",userAuthInfo);
        // Guava loaders may not return null, so a missing user becomes an exception; nothing is
        // cached and a later get retries.
        if (user == null) {
            throw RestApiExceptionFactory.generateApiException(new RestApiError("invalidData", "", "User UUID is not valid"));
        }
        return user;
    }
}
