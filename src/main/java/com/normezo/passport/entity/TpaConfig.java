package com.normezo.passport.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * How the app signs in with one third-party provider: the name the ID server knows it by, the app's
 * id with the provider, the scopes to ask for and, for Xiaomi, the redirect and confirm settings.
 */
public class TpaConfig {
    @SerializedName("third_name")
    private String thirdName;
    @SerializedName("app_id")
    private String appId;
    @SerializedName("scope")
    private List<String> scope;
    @SerializedName("redirect_url")
    private String redirectUrl;
    @SerializedName("skip_confirm")
    private boolean skipConfirm;

    public String getThirdName() {
        return thirdName;
    }

    public String getAppId() {
        return appId;
    }

    public List<String> getScope() {
        return scope;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public boolean isSkipConfirm() {
        return skipConfirm;
    }
}
