/*
 * Same shape as GetMachineAccount: id, schemas, name, roles and a MachineAccountMetadata under
 * identical keys, all read through getters only.
 */
package com.cisco.thunderhead.connector.impl.fusion.beans;

import com.cisco.thunderhead.BaseBean;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PasswordResetResponse extends BaseBean {
    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("schemas")
    private List<String> schemas;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("roles")
    private List<String> roles;

    @Expose
    @SerializedName("meta")
    private MachineAccountMetadata meta;

    /**
     * For Gson deserialization, which fills whichever keys the JSON carries.
     */
    public PasswordResetResponse() {
    }

    /**
     * Builds an instance with only name and meta. Id, schemas and roles remain null, so Gson's
     * default output omits them.
     */
    public PasswordResetResponse(String name, MachineAccountMetadata meta) {
        this.name = name;
        this.meta = meta;
    }

    public String getId() {
        return id;
    }

    public List<String> getSchemas() {
        return schemas;
    }

    public String getName() {
        return name;
    }

    public List<String> getRoles() {
        return roles;
    }

    public MachineAccountMetadata getMeta() {
        return meta;
    }
}
