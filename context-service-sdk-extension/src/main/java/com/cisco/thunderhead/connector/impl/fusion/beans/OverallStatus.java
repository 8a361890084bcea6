package com.cisco.thunderhead.connector.impl.fusion.beans;

/**
 * Constant names are the wire values, lowercase with underscores, so renaming one breaks parsing.
 */
public enum OverallStatus {
    not_installed,
    uninstalling,
    downloading,
    installing,
    not_configured,
    disabled,
    running,
    stopped
}
