/*
 * Gson bean for an OAuth token response. Exposed fields with a SerializedName use the snake_case
 * member names of the response, while accountExpiration keeps its own field name. validUntil and
 * refreshTokenValidUntil carry no @Expose. A Gson instance that excludes fields without @Expose
 * therefore neither reads nor writes them, and they change only through their setters. Every field
 * has a getter and a setter.
 */
package com.cisco.thunderhead.connector.impl.clientoauth.bean;

import com.cisco.thunderhead.BaseBean;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An OAuth access token answer. Lifetimes are in seconds as received; validUntil and
 * refreshTokenValidUntil are the absolute times in ms worked out from them, and
 * accountExpiration is the days left before the machine account expires.
 */
public class AccessTokenResponse extends BaseBean {
    @Expose
    @SerializedName("access_token")
    private String accessToken;

    @Expose
    @SerializedName("token_type")
    private String tokenType;

    /**
     * A long holding the received lifetime. It stays 0 when the response leaves the member out.
     */
    @Expose
    @SerializedName("expires_in")
    private long expiresIn;

    @Expose
    @SerializedName("refresh_token")
    private String refreshToken;

    /**
     * The refresh token's received lifetime, read from refresh_token_expires_in. It stays 0 when
     * absent.
     */
    @Expose
    @SerializedName("refresh_token_expires_in")
    private long refreshTokenExpiresIn;

    /**
     * Has no SerializedName, so its JSON member is named accountExpiration.
     */
    @Expose
    private int accountExpiration;

    /**
     * Not exposed, so not filled from the response. It keeps 0 until setValidUntil is called.
     */
    private long validUntil;

    /**
     * Like validUntil, it is never filled from JSON and starts at 0.
     */
    private long refreshTokenValidUntil;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public long getRefreshTokenExpiresIn() {
        return refreshTokenExpiresIn;
    }

    public void setRefreshTokenExpiresIn(long refreshTokenExpiresIn) {
        this.refreshTokenExpiresIn = refreshTokenExpiresIn;
    }

    public int getAccountExpiration() {
        return accountExpiration;
    }

    public void setAccountExpiration(int accountExpiration) {
        this.accountExpiration = accountExpiration;
    }

    public long getValidUntil() {
        return validUntil;
    }

    public void setValidUntil(long validUntil) {
        this.validUntil = validUntil;
    }

    public long getRefreshTokenValidUntil() {
        return refreshTokenValidUntil;
    }

    public void setRefreshTokenValidUntil(long refreshTokenValidUntil) {
        this.refreshTokenValidUntil = refreshTokenValidUntil;
    }
}
