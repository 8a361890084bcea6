/*
 * Keeps one process-wide list of NonBlockingOAuthClient instances. It hands back an existing
 * client when the host, credentials and scopes match, and otherwise builds and registers a new
 * one. Lookup and creation both run under the class lock, so concurrent callers with the same
 * valid arguments share one client. Clients stay listed until remove is called.
 */
package com.cisco.thunderhead.connector.impl.clientoauth;

import com.cisco.thunderhead.clientoauth.bean.Credentials;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class OAuthClientFactory {

    private static List<NonBlockingOAuthClient> nonBlockingOAuthClientList = Collections.synchronizedList(new ArrayList<NonBlockingOAuthClient>());

    private OAuthClientFactory() {
    }

    public static synchronized NonBlockingOAuthClient getNonBlockingOAuthClient(String oAuthHost, Credentials credentials, List<String> scopes, int requestTimeout, int maxRetries, ScheduledExecutorService mainScheduledExecutorService) {

        NonBlockingOAuthClient oAuthClient = findNonBlockingClient(oAuthHost, credentials, scopes);

        //if we don't already have the client, we need to create one and return it
        if (oAuthClient == null) {
            oAuthClient = new NonBlockingOAuthClient(oAuthHost, credentials, scopes, requestTimeout, maxRetries, mainScheduledExecutorService);
            // The constructor throws IllegalArgumentException for null or invalid credentials
            // before this line runs, so a failed build leaves the list unchanged.
            nonBlockingOAuthClientList.add(oAuthClient);
        }

        return oAuthClient;
    }


    public static synchronized void remove(NonBlockingOAuthClient oAuthClient) {
        nonBlockingOAuthClientList.remove(oAuthClient);
    }

    private static synchronized NonBlockingOAuthClient findNonBlockingClient(String oAuthHost, Credentials credentials, List<String> scopes) {

        // An empty host or null credentials never matches, so every such call builds and lists a
        // new client.
        if (StringUtils.isEmpty(oAuthHost) || credentials == null) {
            //do not return something for those params.  Treat it like an error
            return null;
        }

        for (NonBlockingOAuthClient client : nonBlockingOAuthClientList) {
            boolean matchingCredentials = isNonBlockingClientMatchingCredential(oAuthHost, credentials, client);

            // Scopes are compared as multisets that ignore order. For example, [read, write]
            // matches [write, read], but [read, read] does not match [read].
            if (matchingCredentials &&
                    CollectionUtils.isEqualCollection(client.getoAuthScopes(), scopes)) {
                return client;
            }
        }

        return null;
    }

    private static boolean isNonBlockingClientMatchingCredential(String oAuthHost, Credentials credentials, NonBlockingOAuthClient client) {
        // Only the client id, name, org id and host are compared, with null treated as equal to
        // empty.
        return client.isMatchingCredentials(oAuthHost, credentials);
    }

    private static void resetCache() {
        nonBlockingOAuthClientList.clear();
    }

}
