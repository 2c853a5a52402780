package com.normezo.watch.notification.data;

import android.app.Notification;
import android.content.Context;
import android.graphics.drawable.Icon;

import com.normezo.watch.util.Log;

/**
 * Notifications that Xiaomi's push service posts for other apps: their package is the push
 * service's, so the app's icon is taken from the notification itself.
 */
class MiPushSupport {
    private static final String PUSH_SERVICE_PKG = "com.xiaomi.xmsf";

    static boolean isFromMiPush(String pkg) {
        return PUSH_SERVICE_PKG.equals(pkg);
    }

    /** The notification's small icon, drawn from the package that owns it, or null. */
    static Utils.BitmapExtender retrieveAppIcon(Context context, Notification notification) {
        Icon icon = notification.getSmallIcon();
        try {
            return icon == null ? null : Utils.toBitmap(icon.loadDrawable(context));
        } catch (Exception e) {
            Log.w("Noti-MiPush", "No icon in " + notification, e);
            return null;
        }
    }
}
