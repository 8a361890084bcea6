/*
 * Metadata attached to machine account beans, with JSON keys equal to the field names, including
 * the camel-case lastModified and organizationID.
 */
package com.cisco.thunderhead.connector.impl.fusion.beans;

import com.cisco.thunderhead.BaseBean;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MachineAccountMetadata extends BaseBean {
    @Expose
    @SerializedName("created")
    private String created;

    @Expose
    @SerializedName("lastModified")
    private String lastModified;

    @Expose
    @SerializedName("version")
    private String version;

    @Expose
    @SerializedName("location")
    private String location;

    @Expose
    @SerializedName("organizationID")
    private String organizationID;

    /**
     * Used by deserialization, which is the only way created, lastModified and version get values,
     * since the class has no setters.
     */
    public MachineAccountMetadata() {
    }

    /**
     * Builds an instance in code with just location and organizationID. Created, lastModified and
     * version stay null, and Gson's default output skips them.
     */
    public MachineAccountMetadata(String location,
                                  String organizationID) {
        this.location = location;
        this.organizationID = organizationID;
    }

    public String getCreated() {
        return created;
    }

    public String getLastModified() {
        return lastModified;
    }

    public String getVersion() {
        return version;
    }

    public String getLocation() {
        return location;
    }

    public String getOrganizationID() {
        return organizationID;
    }
}
