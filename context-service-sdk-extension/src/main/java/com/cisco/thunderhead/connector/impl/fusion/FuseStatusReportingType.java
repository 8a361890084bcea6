package com.cisco.thunderhead.connector.impl.fusion;

/**
 * The FuseStatusReportingType enum represents the type of status reporting used by a connector.
 */
public enum FuseStatusReportingType {
    /**
     * Each FuseType binds exactly one of these values in its constructor.
     */
    BLACK_BOX,
    WHITE_BOX
}
