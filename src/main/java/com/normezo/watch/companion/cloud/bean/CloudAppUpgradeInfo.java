/*
 * Holds the details of an app upgrade as plain get/set properties: its name, type and channel, the
 * version as both a number and a display name, a change log, a channel URL and an upgrade flag.
 * Nothing is validated or derived. Each getter returns what its setter last stored, or null or 0
 * if it was never set.
 */
package com.normezo.watch.companion.cloud.bean;

public class CloudAppUpgradeInfo {

    private String appChannel;
    private String appName;
    private String appType;
    private String changeLog;
    private String channelUrl;
    /**
     * Kept as an int rather than a boolean, so callers compare it against whatever values are
     * supplied. It is 0 until set.
     */
    private int forceUpgrade;
    private int versionCode;
    private String versionName;

    public String getAppChannel() {
        return appChannel;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppType() {
        return appType;
    }

    public String getChangeLog() {
        return changeLog;
    }

    public String getChannelUrl() {
        return channelUrl;
    }

    public int getForceUpgrade() {
        return forceUpgrade;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setAppChannel(String mAppChannel) {
        this.appChannel = mAppChannel;
    }

    public void setAppName(String mAppName) {
        this.appName = mAppName;
    }

    public void setAppType(String mAppType) {
        this.appType = mAppType;
    }

    public void setChangeLog(String mChangeLog) {
        this.changeLog = mChangeLog;
    }

    public void setChannelUrl(String mChannelUrl) {
        this.channelUrl = mChannelUrl;
    }

    public void setForceUpgrade(int mForceUpgrade) {
        this.forceUpgrade = mForceUpgrade;
    }

    public void setVersionCode(int mVersionCode) {
        this.versionCode = mVersionCode;
    }

    public void setVersionName(String mVersionName) {
        this.versionName = mVersionName;
    }
}
