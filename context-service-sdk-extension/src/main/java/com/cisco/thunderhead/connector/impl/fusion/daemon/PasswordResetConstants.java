/*
 * Shared numbers for password rotation: seconds per day, default threshold days, and password
 * prefix.
 */
package com.cisco.thunderhead.connector.impl.fusion.daemon;

public class PasswordResetConstants {
    public static final long SECONDS_IN_DAY = 86400L;
    public static final long PWRESET_THRESHOLD_DAYS = 45L;
    public static final String PWRESET_PREFIX = "aaBB12$";

    private PasswordResetConstants() {
    }
}
