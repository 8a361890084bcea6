package com.cisco.thunderhead.connector.impl.clientoauth.bean;

import com.cisco.thunderhead.BaseBean;
import com.google.gson.annotations.Expose;

/**
 * A machine account's name and password, sent to get a bearer token.
 */
public class AccountInfo extends BaseBean {
    @Expose
    private String name;

    @Expose
    private String password;

    public AccountInfo(String name, String password) {
        this.name = name;
        this.password = password;
    }
}
