package com.normezo.passport.entity;

import com.normezo.passport.ErrorCode;

/**
 * What callers get for the current login: the app token (as access token), the uid and the
 * provider, or the error that stopped it.
 */
public class Token extends Entity {
    private String accessToken;
    private String provider;
    private String uid;
    private ErrorCode error;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setError(ErrorCode error) {
        this.error = error;
    }

    @Override
    public String toString() {
        return "Token[provider=" + provider + ", uid=" + uid + ", result=" + getResult() + ", error=" + error + "]";
    }
}
