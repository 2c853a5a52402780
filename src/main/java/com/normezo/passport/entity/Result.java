package com.normezo.passport.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The account search's reply: the ID server of the account and the token to log in with.
 */
public class Result extends Entity {
    @SerializedName("domain")
    private Domain domain;
    @SerializedName("access_token")
    private AccessToken accessToken;

    public Domain getDomain() {
        return domain;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
