package com.xiaomi.market.sdk;

/**
 * Stand-in for the Xiaomi app store update SDK's callback: status 0 a newer version, 1 none, 2 no
 * Wi-Fi, 3 no network.
 */
public interface XiaomiUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
