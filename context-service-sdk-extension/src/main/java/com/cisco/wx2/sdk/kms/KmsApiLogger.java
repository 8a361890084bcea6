/*
 * Declares a logging callback taking one of five severity levels, with an optional exception
 * overload.
 */
package com.cisco.wx2.sdk.kms;

public interface KmsApiLogger {
    public enum Level {
        DEBUG, VERBOSE, INFO, WARN, ERROR
    }

    public void log(Level level, String message, Exception e);

    public void log(Level level, String message);
}
