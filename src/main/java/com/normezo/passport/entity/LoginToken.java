package com.normezo.passport.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * A login as the ID server returns it and as it is kept on the phone: the tokens, the user, the
 * region of registration, the ID server that holds the account and the provider used.
 */
public class LoginToken extends Entity {
    @SerializedName("token_info")
    private TokenInfo tokenInfo;
    @SerializedName("user_info")
    private UserInfo userInfo;
    @SerializedName("regist_info")
    private UserInfo.RegistInfo registInfo;
    @SerializedName("domain")
    private Domain domain;
    @SerializedName("provider")
    private String provider;

    public TokenInfo getTokenInfo() {
        return tokenInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public UserInfo.RegistInfo getRegistInfo() {
        return registInfo;
    }

    public Domain getDomain() {
        return domain;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    /**
     * Logged in while a login token is kept.
     */
    public boolean isLogin() {
        return tokenInfo != null && !TextUtils.isEmpty(tokenInfo.getLoginToken());
    }

    @Override
    public String toString() {
        return "LoginToken[provider=" + provider + ", uid=" + (tokenInfo == null ? null : tokenInfo.getUserId())
                + ", errorCode=" + getErrorCode() + ", domain=" + domain + "]";
    }
}
