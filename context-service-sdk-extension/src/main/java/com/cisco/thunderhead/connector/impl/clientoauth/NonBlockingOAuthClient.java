package com.cisco.thunderhead.connector.impl.clientoauth;

import com.cisco.thunderhead.clientoauth.bean.Credentials;
import com.cisco.thunderhead.connector.impl.clientoauth.bean.AccessTokenResponse;
import com.cisco.thunderhead.errors.RestApiExceptionFactory;
import com.cisco.thunderhead.errors.RestApiError;
import com.cisco.thunderhead.errors.RestApiException;
import com.cisco.thunderhead.util.HttpClientUtils;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.representation.Form;
import com.sun.jersey.client.apache4.ApacheHttpClient4Handler;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.HttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps one OAuth access token per configured scope. A new token is requested on first use, and
 * tokens are refreshed in the background once half their lifetime has passed.
 */
public class NonBlockingOAuthClient {


    /**
     * Thread pool size used when no scheduled executor service is supplied
     */
    private static final int DEFAULT_FALLBACK_THREAD_POOL_SIZE = 8;

    /**
     * In seconds. This is how long shutdown waits for the executor's threads to stop.
     */
    private static final int DEFAULT_DESTROY_THREAD_TERMINATION_TIMEOUT = 10;

    private static final Logger LOGGER = LoggerFactory.getLogger(NonBlockingOAuthClient.class);
    private final String cisHostname;
    private final Credentials credentials;
    private final List<String> scopes;
    private int requestTimeout;
    private int maxRetries;
    private ScheduledExecutorService executorService;
    private boolean usingDefaultExecutorService = false;

    /**
     * Map of scopes (keys) and their current access tokens (value).
     * This object should only be accessed in a synchronized lock
     */
    private final Map<String, AccessTokenResponse> scopeToTokenCache;

    /**
     * Set of all scopes that have a refresh task running/scheduled
     */
    private Set<String> refreshingScopes;

    /**
     * Map of all scopes that have a new token request
     * This should be synchronized when being used.
     */
    private Map<String, RequestNewTokenTask> newTokenRequestTasks;

    private final WebResource oAuthWebResource;
    private final ScheduledFuture<?> scheduledFuture;

    private final String getSamlAssertionPath;

    /**
     * Shared lock to use for all working with scopeToTokenCache, newTokenRequestTasks, and refreshingScopes
     */
    private static final Object lock = new Object();

    protected NonBlockingOAuthClient(String cisHostname, Credentials credentials, List<String> scopes, int requestTimeout, int maxRetries, ScheduledExecutorService mainScheduledExecutorService) {

        this.cisHostname = StringUtils.isEmpty(cisHostname) ? "" : cisHostname;

        if (credentials == null) {
            throw new IllegalArgumentException("Invalid Credentials");
        }

        if (!credentials.isValid()) {
            throw new IllegalArgumentException("Invalid Credentials");
        }

        this.credentials = credentials;
        this.scopes = scopes;
        this.requestTimeout = requestTimeout;
        this.maxRetries = maxRetries;

        // The scopes list must not be null, because its size sets the initial capacity of both
        // maps.
        scopeToTokenCache = new ConcurrentHashMap<>(scopes.size());
        newTokenRequestTasks = new ConcurrentHashMap<>(scopes.size());
        refreshingScopes = new ConcurrentSkipListSet<>();
        // The org id fills the %s placeholder, for example
        // "/idb/token/<orgId>/v2/actions/GetBearerToken/invoke".
        getSamlAssertionPath = String.format(OAuthConstants.OAUTH_GET_SAML_ASSERTION_PATH, credentials.getOrgId());
        executorService = mainScheduledExecutorService != null ? mainScheduledExecutorService : createScheduledExecutorService();

        oAuthWebResource = createWebResourceService();

        checkToSeeIfAnyTokensNeedToBeRefreshed();
        //check every minute whether any tokens need to be refreshed
        scheduledFuture = executorService.scheduleWithFixedDelay(new Runnable() {
            public void run() {
                checkToSeeIfAnyTokensNeedToBeRefreshed();
            }
        }, 1, 1, TimeUnit.MINUTES);

    }

    /**
     * Cancels the periodic refresh check and shuts down the executor service if it was created by this client.
     */
    public void destroy() {
        // cancel(true) interrupts a check that is running at this moment.
        if (scheduledFuture != null) {
            scheduledFuture.cancel(true);
        }

        // An executor passed in by the caller is left running. Only the fallback executor created
        // here is shut down.
        if (usingDefaultExecutorService) {
            shutdownExecutorService();
        }
    }

    private void shutdownExecutorService() {

        if (executorService == null) {
            return;
        }

        LOGGER.info("About to shutdown executor service for oAuth client " + "<" + executorService + ">");

        try {

            // shutdownNow interrupts running tasks and drops queued ones. The code then waits up
            // to 10 seconds for the threads to end.
            executorService.shutdownNow();
            if (!executorService.awaitTermination(DEFAULT_DESTROY_THREAD_TERMINATION_TIMEOUT, TimeUnit.SECONDS)) {
                LOGGER.info("Executor service for oAuth client could not be terminated." + "  This will cause a thread/memory leak.");
            } else {

                LOGGER.info("Executor service for oAuth client terminated by force.");
            }

        } catch (InterruptedException ie) {
            LOGGER.error("Interrupted exception occurred while shutting down executor service for oauth client", ie);

        } catch (Exception e) {
            LOGGER.error("Unexpected exception occurred while shutting down executor service for oauth client", e);

        } finally {
            // Set to null in every outcome, so a second call returns early.
            executorService = null;
        }

    }


    private WebResource createWebResourceService() {

        HttpClient httpClient = HttpClientUtils.createHttpClient(1, maxRetries);
        Client client = new Client(new ApacheHttpClient4Handler(httpClient, null, Boolean.FALSE));
        // Both timeouts are in milliseconds and use the same requestTimeout value.
        client.setConnectTimeout(requestTimeout);
        client.setReadTimeout(requestTimeout);

        // Adds the https scheme only when the host does not already start with it.
        String url = this.cisHostname.startsWith("https://") ? cisHostname : "https://" + cisHostname;
        return client.resource(url);
    }

    /**
     * Gets the access token from the existing token for the given scopes. Will return null
     * if there is no access token for the given scope.
     *
     * @param scopes List of scopes associated with the requested access token.
     * @return Access token as a String. Null if no token exists for the scopes.
     */
    public String getAccessToken(String scopes) throws RestApiException {
        AccessTokenResponse accessTokenResponse = getAccessTokenResponse(scopes);
        return accessTokenResponse == null ? null : accessTokenResponse.getAccessToken();
    }

    /**
     * Gets the access token response from the existing token for the given scope. Will return null
     * if there is no access token response for the given scope.
     *
     * @param scope Scope associated with the requested access token response.
     * @return Access token response. Null if no token response exists for the scope.
     */
    public AccessTokenResponse getAccessTokenResponse(String scope) {

        waitForNewTokenRequestToFinish(scope);
        boolean expiredToken = false;
        long validUntil = 0;
        long currentTime = 0;
        AccessTokenResponse cachedAccessToken;
        synchronized (lock) {
            cachedAccessToken = scopeToTokenCache.get(scope);
            if (cachedAccessToken != null) {
                // Time the token is valid until
                validUntil = cachedAccessToken.getValidUntil();
                // Current time
                currentTime = System.currentTimeMillis();
                //Throw exception when an expired token was sent in request and the cached token can not be refreshed
                if (currentTime >= validUntil) {
                    // Remove the expired token from the cache.
                    scopeToTokenCache.remove(scope);
                    expiredToken = true;
                }
            }
        }
        if (expiredToken) {
            LOGGER.error("NonBlockingOAuthClient found an expired token when requested.");
            LOGGER.info("validUntil:" + validUntil + " currentTime:" + currentTime);
            throw RestApiExceptionFactory.generateApiException(new RestApiError("unAuthorized", "NonBlockingOAuthClient expired token",
                    "Oauth token has expired and could not be refreshed. \n\nExpired token removed from Cache!"));
        }
        return cachedAccessToken;
    }

    /**
     * Ensures at most one new-token request per scope is in flight. Concurrent callers share that
     * request's latch.
     */
    private void waitForNewTokenRequestToFinish(String scope) {
        /*
         * Look at the core token cache and the token request tasks
         *
         * If we have a token, nothing to wait for.
         *
         * If there is a token request task, register the latch
         *
         * If there is neither, launch a new request task, register the latch
         *
         * Wait
         */
        CountDownLatch newTokenRequestLatch = null;

        // The check and the task registration happen under one lock, so two callers cannot both
        // start a request for the same scope.
        synchronized (lock) {
            AccessTokenResponse cachedAccessToken = scopeToTokenCache.get(scope);
            RequestNewTokenTask task = newTokenRequestTasks.get(scope);

            if (task != null) {
                newTokenRequestLatch = task.getPendingLatch();
            } else if (cachedAccessToken == null) {
                RequestNewTokenTask requestNewTokenTask = new RequestNewTokenTask(this, scope);
                newTokenRequestLatch = requestNewTokenTask.getPendingLatch();

                executorService.submit(requestNewTokenTask);
                newTokenRequestTasks.put(scope, requestNewTokenTask);
            }

        }


        if (newTokenRequestLatch != null) {
            try {
                /*
                 * Don't wait indefinitely.
                 *
                 * multiply max numTries by request timeout and it will have MORE than enough time to complete retries
                 */
                newTokenRequestLatch.await((long) requestTimeout * (1 + maxRetries), TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                LOGGER.warn("Interrupted waiting for new token request to complete", e);
                // keep the interrupt for the caller
                Thread.currentThread().interrupt();
            }
        }

        // This is a plain read, because scopeToTokenCache is a ConcurrentHashMap. It only logs;
        // the caller still gets null.
        if (null == scopeToTokenCache.get(scope)) {
            LOGGER.error("Could not get token from CI.");
        }

    }

    private void checkToSeeIfAnyTokensNeedToBeRefreshed() {
        /*
         * For each scope, see whether the cached access token
         * needs to be refreshed.
         */
        for (String scope : scopes) {
            checkAndScheduleRefreshForScope(scope);
        }


    }

    /**
     * Schedules at most one refresh per scope, tracked in refreshingScopes. The entry is cleared
     * by refreshTaskCompletedForScope.
     */
    private void checkAndScheduleRefreshForScope(String scope) {

        synchronized (lock) {
            AccessTokenResponse cachedAccessToken = scopeToTokenCache.get(scope);

            if (cachedAccessToken != null) {
                long validUntil = cachedAccessToken.getValidUntil();
                long refreshValidUntil = cachedAccessToken.getRefreshTokenValidUntil();
                //get the current time
                long currentTime = System.currentTimeMillis();

                if (refreshValidUntil > currentTime) {
                    // Refresh starts once half the lifetime has passed. For example, with
                    // expiresIn = 3600 the refresh is due when now > validUntil - 1,800,000 ms.
                    if (currentTime > validUntil - (cachedAccessToken.getExpiresIn() * 1000L / 2L) &&
                            !refreshingScopes.contains(scope)) {
                            executorService.submit(new RefreshTokenTask(this, scope));
                            refreshingScopes.add(scope);
                    }
                } else {
                    //the refresh token has expired, so drop the cached token
                    scopeToTokenCache.remove(scope);
                }
            }
        }

    }

    /**
     * The HTTP call is made outside the lock. Only the cache write is synchronized, so other
     * scopes are not held up by the network.
     */
    protected void requestNewTokenForScope(String scope) {
        Form form = OAuthUtils.getOAuthRequestForm(OAuthConstants.OAUTH_GRANT_TYPE_SAML2_BEARER, scope);
        AccessTokenResponse tokenResponse = OAuthTokenFetcherUtils.retrieveAccessTokenBySamlAssertion(oAuthWebResource, getSamlAssertionPath, credentials, form);
        synchronized (lock) {
            scopeToTokenCache.put(scope, tokenResponse);
        }
    }


    /**
     * Precondition: a token is already cached for the scope. The refresh call is made outside the
     * lock, and the merged result replaces the entry.
     */
    protected void refreshScope( String scope) {

        AccessTokenResponse cachedAccessToken = scopeToTokenCache.get(scope);
        if (cachedAccessToken == null) {
            return;
        }
        String refreshToken = cachedAccessToken.getRefreshToken();
        AccessTokenResponse refreshResponse = OAuthTokenFetcherUtils.getOAuthAccessTokenByRefreshToken(
                oAuthWebResource, credentials, true, refreshToken);

        synchronized (lock) {
            // Replaces only the token that was refreshed, so a token deleted meanwhile stays deleted.
            scopeToTokenCache.replace(scope, cachedAccessToken, mergeRefreshTokenWithOriginalToken(cachedAccessToken, refreshResponse));
        }

    }

    /**
     * On a refresh of the access token, the refresh token is not always returned as part of the accessTokenResponse.
     * In that case the refresh token of the original token is kept.
     */
    private AccessTokenResponse mergeRefreshTokenWithOriginalToken(AccessTokenResponse originalToken, AccessTokenResponse refreshResponse) {
        final long currentTime = System.currentTimeMillis();

        AccessTokenResponse mergedResponse = new AccessTokenResponse();
        // The token type is kept from the original token
        mergedResponse.setTokenType(originalToken.getTokenType());
        mergedResponse.setExpiresIn(refreshResponse.getExpiresIn()); // Set the correct 'expires_in' field
        mergedResponse.setAccountExpiration(refreshResponse.getAccountExpiration());
        mergedResponse.setAccessToken(refreshResponse.getAccessToken());

        // The new refresh token is used only if it is non-empty and has a positive lifetime.
        // Otherwise the original token's refresh token and expiry are carried over.
        if (StringUtils.isNotEmpty(refreshResponse.getRefreshToken()) && refreshResponse.getRefreshTokenExpiresIn() > 0) {
            LOGGER.info("mergeRefreshTokenWithOriginalToken: RefreshResponse has new refresh token.");
            mergedResponse.setRefreshToken(refreshResponse.getRefreshToken());
            mergedResponse.setRefreshTokenExpiresIn(refreshResponse.getRefreshTokenExpiresIn());
            // Worked example: with refreshTokenExpiresIn = 7200, validity ends now + 7,200,000 ms.
            mergedResponse.setRefreshTokenValidUntil(currentTime + refreshResponse.getRefreshTokenExpiresIn() * 1000L);
        } else {
            LOGGER.info("mergeRefreshTokenWithOriginalToken: There is no new refresh token and use the refresh token from the original token.");
            mergedResponse.setRefreshToken(originalToken.getRefreshToken());
            mergedResponse.setRefreshTokenExpiresIn(originalToken.getRefreshTokenExpiresIn());
            mergedResponse.setRefreshTokenValidUntil(originalToken.getRefreshTokenValidUntil());
        }

        // Set the new 'valid_until' time
        mergedResponse.setValidUntil(currentTime + refreshResponse.getExpiresIn() * 1000L);

        return mergedResponse;
    }


    /**
     * After this, the periodic check can schedule a new refresh for the scope.
     */
    protected void refreshTaskCompletedForScope(String scope) {
        //if scope was part of refreshing list, we just want to remove it from that list
        synchronized (lock) {
            refreshingScopes.remove(scope);
        }
    }

    /**
     * After this, the next caller that finds no cached token starts a new request.
     */
    protected void newRequestTaskCompletedForScope(String scope) {
        //if scope was part of requesting list, we just want to remove it from that list
        synchronized (lock) {
            newTokenRequestTasks.remove(scope);
        }
    }

    /*
     * Fallback executor with daemon threads that use the caller's context class loader.
     */
    private ScheduledExecutorService createScheduledExecutorService() {

        // Marks the executor as owned here, so destroy shuts it down.
        usingDefaultExecutorService = true;
        final ClassLoader appClassLoader = Thread.currentThread().getContextClassLoader();
        ThreadFactory threadFactory = new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r);
                // Daemon threads do not keep the JVM alive. The constructing thread's context
                // class loader is reused by every pool thread.
                thread.setDaemon(true);
                thread.setContextClassLoader(appClassLoader);
                return thread;
            }
        };

        LOGGER.info("Creating executor with thread pool size: " + DEFAULT_FALLBACK_THREAD_POOL_SIZE);
        ScheduledThreadPoolExecutor es = new ScheduledThreadPoolExecutor(DEFAULT_FALLBACK_THREAD_POOL_SIZE, threadFactory);

        //make sure that the tasks don't keep running after cancel or shutdown
        es.setRemoveOnCancelPolicy(true);
        // After shutdown, delayed and periodic tasks that are still queued are dropped instead of
        // run.
        es.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
        es.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);

        return es;
    }

    /**
     * The cache entry is removed under the lock. The remote delete is made outside it, and only if
     * a token was cached.
     */
    protected void deleteScope(String scope) {
        AccessTokenResponse cachedAccessToken;

        synchronized (lock) {
            cachedAccessToken = scopeToTokenCache.get(scope);
            this.scopeToTokenCache.remove(scope);
        }

        if (cachedAccessToken != null) {
            OAuthTokenFetcherUtils.deleteAccessToken(this.oAuthWebResource, this.credentials, cachedAccessToken.getAccessToken());
        }

    }

    /**
     * Returns before any delete finishes. Each configured scope gets its own DeleteTokenTask on
     * the executor.
     */
    public void deleteAccessTokensForAllScopes() {

        //stop any scheduled refresh tasks
        scheduledFuture.cancel(true);

        synchronized (lock) {
            for (String scope : scopes) {
                DeleteTokenTask task = new DeleteTokenTask(this, scope);
                executorService.submit(task);
            }
        }

    }

    public List<String> getoAuthScopes() {
        return scopes;
    }

    /**
     * Null and empty strings compare equal. The host is compared against the stored hostname,
     * which is "" when it was given as null or empty.
     */
    public boolean isMatchingCredentials(String host, Credentials credentials) {
        if (credentials == null || this.credentials == null) {
            return false;
        }

        return compareCredentialString(this.credentials.getClientId(), credentials.getClientId()) &&
                compareCredentialString(this.credentials.getName(), credentials.getName()) &&
                compareCredentialString(this.credentials.getOrgId(), credentials.getOrgId()) &&
                compareCredentialString(this.cisHostname, host);
    }

    private boolean compareCredentialString(String s1, String s2) {
        return StringUtils.equals(emptyNullStr(s1), emptyNullStr(s2));
    }

    private String emptyNullStr(String str) {
        if (null != str) {
            return str;
        }
        return "";
    }

    /**
     * Never returns null; it returns "" when there are no credentials or no UUID.
     */
    public String getAccountUuid() {

        if (credentials == null) {
            return "";
        }
        return emptyNullStr(credentials.getCisUuid());
    }

}
