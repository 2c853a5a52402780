package com.normezo.watch.companion.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.device.DeviceUtil;
import com.normezo.watch.companion.notification.NotificationApp;
import com.normezo.watch.companion.notification.NotificationManager;

/**
 * Once a day tells the analytics which watch the user has and how the notifications are set.
 */
public final class StatisticsUtil {
    private StatisticsUtil() {
    }

    /** Reports on an io thread, at most once a day. */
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
                Device device = DeviceManager.getManager(appContext).getCurrentDevice();
                if (device != null) {
                    Analytics.propertyEvent("device_model", DeviceUtil.getNormezoModel(device));
                    Analytics.propertyEvent("device_rom", DeviceUtil.getRomVersion(device));
                }
                NotificationManager manager = NotificationManager.getManager(appContext);
                Analytics.propertyEvent("notification_on", String.valueOf(manager.isNLSAvailable(appContext)));
                int blocked = 0;
                for (NotificationApp app : manager.getAllApps()) {
                    if (!app.on) {
                        blocked++;
                    }
                }
                Analytics.numericPropertyEvent(Analytics.EVENT_NOTI_BLACK_LIST_NUM, blocked);
                prefs.edit().putString("LastUpload", today).apply();
            }
        }).safeSubscribe();
    }
}
