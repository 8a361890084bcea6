/*
 * Severity levels as lowercase constants, which Gson writes by their exact names.
 */
package com.cisco.thunderhead.connector.impl.fusion.beans;

public enum AlarmSeverity {
    severity,
    critical,
    error,
    warning,
    alert
}
