/*
 * Deletes one scope's token on the OAuth client's executor: the client drops its cached token and,
 * if one was cached, asks the server to delete it. Any failure is only logged.
 */
package com.cisco.thunderhead.connector.impl.clientoauth;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteTokenTask extends OAuthTask {
    private static final Logger LOGGER = LoggerFactory.getLogger(DeleteTokenTask.class);

    private NonBlockingOAuthClient nonBlockingOAuthClient;
    private String scope;

    public DeleteTokenTask(NonBlockingOAuthClient nonBlockingOAuthClient, String scope) {
        this.nonBlockingOAuthClient = nonBlockingOAuthClient;
        this.scope = scope;
    }

    @Override
    public void run() {
        try {
            this.nonBlockingOAuthClient.deleteScope(scope);
            LOGGER.info("Deleted token");
        } catch (Exception e) { // don't care .. just want to delete the token
            LOGGER.error("Error deleting token", e);
        } finally {
            // This runs whether or not the delete threw, so the scope is always taken out of the
            // client's set of scopes with a refresh in progress.
            this.nonBlockingOAuthClient.refreshTaskCompletedForScope(scope);
        }
    }
}
