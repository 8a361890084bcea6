/*
 * Pairs each application constant with a service-name string. getName instead lowercases the
 * constant's own name, so for CONTEXT the two differ: "context" versus "context-service".
 */
package com.cisco.thunderhead;

/**
 * Enum of application types...
 */
public enum Applications {
    DISCOVERY("discovery"),
    CONTEXT( "context-service" ),
    DICTIONARY( "dictionary" ),
    CUSTOMER( "customer" ),
    EVENTING( "eventing" ),
    MANAGEMENT( "management" ),
    KMS("kms");

    private String serviceName;

    Applications( String name ) {
        this.serviceName = name;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getName() {
        return name().toLowerCase();
    }
}
