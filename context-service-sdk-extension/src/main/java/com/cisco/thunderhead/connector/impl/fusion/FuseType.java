package com.cisco.thunderhead.connector.impl.fusion;

/**
 * The FuseType enum represents the type of all Fuses that exist. Add new types to this enum when needed.
 *
 */
public enum FuseType {

    /**
     * toString returns the short name ("cs_mgmt", "cs_context"), not the constant name, so string
     * conversion yields these.
     */
    CS_MANAGEMENT("cs_mgmt", FuseStatusReportingType.BLACK_BOX),
    CS_CONTEXT("cs_context", FuseStatusReportingType.WHITE_BOX);

    private static final long serialVersionUID = 1923343434251207L;
    private String name;
    private FuseStatusReportingType connectorStatusType;

    FuseType(String name, FuseStatusReportingType connectorStatusType) {
        this.name = name;
        this.connectorStatusType = connectorStatusType;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public FuseStatusReportingType getConnectorStatusType() {
        return connectorStatusType;
    }
}
