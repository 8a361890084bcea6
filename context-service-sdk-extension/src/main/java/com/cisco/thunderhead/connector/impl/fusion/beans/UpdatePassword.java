package com.cisco.thunderhead.connector.impl.fusion.beans;

import com.cisco.thunderhead.BaseBean;
import com.google.gson.annotations.Expose;

/**
 * The body that sets a machine account's new password.
 */
public class UpdatePassword extends BaseBean {
    @Expose
    private String password;

    public UpdatePassword(String password) {
        this.password = password;
    }
}
