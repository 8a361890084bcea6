/*
 * Read-only bean for a machine account response: Gson fills id, schemas, name, roles and the
 * nested meta object through the implicit no-arg constructor, and the class offers only getters.
 * Its fields and JSON keys match PasswordResetResponse exactly.
 */
package com.cisco.thunderhead.connector.impl.fusion.beans;

import com.cisco.thunderhead.BaseBean;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetMachineAccount extends BaseBean {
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

    /**
     * Nested metadata object; it stays null when the meta key is absent.
     */
    @Expose
    @SerializedName("meta")
    private MachineAccountMetadata meta;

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
