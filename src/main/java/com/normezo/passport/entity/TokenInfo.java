package com.normezo.passport.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The tokens of a login: the long-lived login token (ttl seconds) and the app token sent to the
 * app's services (app_ttl seconds). The last-update times (epoch ms) are set on this side when a
 * token is stored.
 */
public class TokenInfo extends Entity {
    @SerializedName("login_token")
    private String loginToken;
    @SerializedName("app_token")
    private String appToken;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("ttl")
    private long ttl;
    @SerializedName("app_ttl")
    private long appTtl;
    @SerializedName("last_update_ttl")
    private long lastUpdateTtl;
    @SerializedName("last_update_app_ttl")
    private long lastUpdateAppTtl;

    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public String getAppToken() {
        return appToken;
    }

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getTtl() {
        return ttl;
    }

    public void setTtl(long ttl) {
        this.ttl = ttl;
    }

    public long getAppTtl() {
        return appTtl;
    }

    public void setAppTtl(long appTtl) {
        this.appTtl = appTtl;
    }

    public long getLastUpdateTtl() {
        return lastUpdateTtl;
    }

    public void setLastUpdateTtl(long lastUpdateTtl) {
        this.lastUpdateTtl = lastUpdateTtl;
    }

    public long getLastUpdateAppTtl() {
        return lastUpdateAppTtl;
    }

    public void setLastUpdateAppTtl(long lastUpdateAppTtl) {
        this.lastUpdateAppTtl = lastUpdateAppTtl;
    }
}
