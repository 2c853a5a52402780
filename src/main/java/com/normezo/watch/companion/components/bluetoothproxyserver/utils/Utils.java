package com.normezo.watch.companion.components.bluetoothproxyserver.utils;

import android.content.Context;

import com.normezo.watch.transport.DataTransportService;

/**
 * Helpers of the Bluetooth HTTP proxy.
 */
public final class Utils {
    private Utils() {
    }

    /** Whether the watch is linked with this phone now. */
    public static boolean isConnectWithPhone(Context context) {
        return DataTransportService.isLinkConnected();
    }
}
