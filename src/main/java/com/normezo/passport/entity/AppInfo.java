package com.normezo.passport.entity;

/**
 * The app as the account service knows it: its id (the package) and version.
 */
public class AppInfo {
    private final String appId;
    private final String version;

    public AppInfo(String appId, String version) {
        this.appId = appId;
        this.version = version;
    }

    public String getAppId() {
        return appId;
    }

    public String getVersion() {
        return version;
    }

    /**
     * The "source" parameter: app id and version.
     */
    public String buildParams() {
        return appId + ":" + version;
    }
}
