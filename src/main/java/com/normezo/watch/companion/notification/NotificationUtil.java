package com.normezo.watch.companion.notification;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.normezo.watch.util.Log;

/**
 * Helpers for the app's notification listeners.
 */
public final class NotificationUtil {
    private static final String ACTION_LISTENER = "android.service.notification.NotificationListenerService";

    private NotificationUtil() {
    }

    /**
     * Makes the system bind the app's notification listeners again: each one the app declares is
     * disabled and enabled, which the system takes as a new listener.
     */
    public static void refreshNLS(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(ACTION_LISTENER).setPackage(context.getPackageName());
        for (ResolveInfo info : pm.queryIntentServices(intent, 0)) {
            ComponentName name = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
            Log.d("NotificationUtil", "Refresh NLS : " + name);
            pm.setComponentEnabledSetting(name, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(name, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }
}
