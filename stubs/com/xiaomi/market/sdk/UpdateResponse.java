package com.xiaomi.market.sdk;

/**
 * Stand-in for the Xiaomi app store update SDK's answer (the SDK is not to be had): the newest
 * version's code, name, download address and change log.
 */
public class UpdateResponse {
    public int versionCode;
    public String versionName = "";
    public String path = "";
    public String updateLog = "";
}
