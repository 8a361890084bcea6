/*
 * Holds one connector's provisioning entry as a Gson bean: a type, a display name, a version and a
 * package object. It is filled either by deserialization through the no-arg constructor or by the
 * four-argument constructor. Gson reads the JSON keys connector_type, display_name, version and
 * package.
 */
package com.cisco.thunderhead.connector.impl.fusion.beans;

import com.cisco.thunderhead.BaseBean;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ConnectorProvisioning extends BaseBean {
    @Expose
    @SerializedName("connector_type")
    String connectorType;
    @Expose
    @SerializedName("display_name")
    String displayName;
    @Expose
    String version;
    @SerializedName("package")
    UpdatePackage updatePackage;

    /**
     * Used for deserialization; it leaves every field null.
     */
    public ConnectorProvisioning() {

    }

    public ConnectorProvisioning(String connectorType,
                                 String displayName,
                                 String version,
                                 UpdatePackage updatePackage) {
        this.connectorType = connectorType;
        this.displayName = displayName;
        this.version = version;
        this.updatePackage = updatePackage;
    }

    public String getConnectorType() {
        return connectorType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getVersion() {
        return version;
    }

    public UpdatePackage getUpdatePackage() {
        return updatePackage;
    }

    public void setConnectorType(String connectorType) {
        this.connectorType = connectorType;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setUpdatePackage(UpdatePackage updatePackage) {
        this.updatePackage = updatePackage;
    }
}
