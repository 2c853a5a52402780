package com.ximalaya.ting.android.opensdk.model.xdcs;

/**
 * Replacement for the audio content SDK's CdnConfigModel (not served): the CDN quality settings
 * the player reports by: the network in use (CdnConstants: 1 Wi-Fi, 0 mobile, -1 none) and, per
 * network, the longest connect time (seconds) and the lowest download speed (KB/s) that pass.
 */
public class CdnConfigModel {
    private final int netType;
    private final int cdnNotWifiConnectTimeout;
    private final int cdnNotWifiAlertRate;
    private final int cdnWifiConnectTimeout;
    private final int cdnWifiAlertRate;

    public CdnConfigModel(int netType, int cdnNotWifiConnectTimeout, int cdnNotWifiAlertRate,
                          int cdnWifiConnectTimeout, int cdnWifiAlertRate) {
        this.netType = netType;
        this.cdnNotWifiConnectTimeout = cdnNotWifiConnectTimeout;
        this.cdnNotWifiAlertRate = cdnNotWifiAlertRate;
        this.cdnWifiConnectTimeout = cdnWifiConnectTimeout;
        this.cdnWifiAlertRate = cdnWifiAlertRate;
    }

    public int getNetType() {
        return netType;
    }

    public int getCdnNotWifiConnectTimeout() {
        return cdnNotWifiConnectTimeout;
    }

    public int getCdnNotWifiAlertRate() {
        return cdnNotWifiAlertRate;
    }

    public int getCdnWifiConnectTimeout() {
        return cdnWifiConnectTimeout;
    }

    public int getCdnWifiAlertRate() {
        return cdnWifiAlertRate;
    }
}
