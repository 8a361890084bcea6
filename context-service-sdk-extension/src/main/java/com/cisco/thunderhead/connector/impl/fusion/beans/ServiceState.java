package com.cisco.thunderhead.connector.impl.fusion.beans;

/**
 * Constant names are the serialized values.
 */
public enum ServiceState {
    ok,
    error
}
