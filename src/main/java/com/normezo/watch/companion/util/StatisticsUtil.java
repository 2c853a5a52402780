package com.normezo.watch.companion.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.normezo.watch.companion.cloud.api.StatisticsAPI;

/**
 * Once a day posts the device statistics (phone, app and watch) to the cloud.
 */
public final class StatisticsUtil {
    private StatisticsUtil() {
    }

    /** Posts on an io thread, at most once a day. */
    public static void uploadDeviceStatisticsAsync(Context context) {
        final Context appContext = context.getApplicationContext();
        final SharedPreferences prefs = appContext.getSharedPreferences("statistics", Context.MODE_PRIVATE);
        final String today = DateDay.today().str();
        if (today.equals(prefs.getString("LastUpload", null))) {
            return;
        }
        Rx.io(new Runnable() {
            @Override
            public void run() {
                if (StatisticsAPI.uploadDeviceStatistics(appContext)) {
                    prefs.edit().putString("LastUpload", today).apply();
                }
            }
        }).safeSubscribe();
    }
}
