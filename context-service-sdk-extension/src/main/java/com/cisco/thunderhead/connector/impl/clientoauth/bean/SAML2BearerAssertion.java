/*
 * Gson bean carrying a bearer token and an account expiration, serialized under the JSON names set
 * by its annotations; toString prints both values.
 */
package com.cisco.thunderhead.connector.impl.clientoauth.bean;

import com.cisco.thunderhead.BaseBean;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SAML2BearerAssertion extends BaseBean {

    @Expose @SerializedName("BearerToken")
    private String bearerToken;

    @Expose @SerializedName("AccountExpiration")
    private int accountExpiration;

    public SAML2BearerAssertion() {
        // Starts at -1, so a bean built from JSON that lacks AccountExpiration keeps -1 rather
        // than 0.
        accountExpiration = -1;
    }
    
    public String getBearerToken() {
        return bearerToken;
    }

    public void setBearerToken(String bearerToken) {
        this.bearerToken = bearerToken;
    }

    public int getAccountExpiration() {
        return accountExpiration;
    }

    public void setAccountExpiration(int accountExpiration) {
        this.accountExpiration = accountExpiration;
    }

    @Override
    public String toString() {
        return "AccountExpiration=" + accountExpiration + " BearerToken=" + bearerToken;
    }
}
