package com.cisco.thunderhead.connector.impl.clientoauth;

/**
 * Base type for the tasks run on the OAuth client's executor service.
 */

public abstract class OAuthTask implements Runnable {


}
