/*
 * Gson bean holding the error code and description of an OAuth error body. It has getters only, so
 * its fields are filled only by deserialization.
 */
package com.cisco.thunderhead.connector.impl.clientoauth.bean;

import com.cisco.thunderhead.BaseBean;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An OAuth error answer.
 */
public class IdentityOAuthError extends BaseBean {
    @Expose
    private String error;

    /**
     * Filled from the member named error_description.
     */
    @Expose
    @SerializedName("error_description")
    private String description;

    public String getError() {
        return error;
    }

    public String getDescription() {
        return description;
    }
}
