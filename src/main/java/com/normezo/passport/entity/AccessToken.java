package com.normezo.passport.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The third-party token that the account search hands back for the login that follows.
 */
public class AccessToken {
    @SerializedName("token")
    private String token;
    @SerializedName("token_id")
    private String tokenId;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTokenId() {
        return tokenId;
    }
}
