package com.normezo.watch.companion.notification;

import android.os.PowerManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.normezo.watch.notification.data.NotificationData;
import com.normezo.watch.notification.data.NotificationKeyData;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's notification listener: each notification posted on the phone that the user's settings
 * let through (NotificationManager) goes to the watch as a NotificationData (ACTION_POSTED), and
 * leaves the watch when it is removed (ACTION_REMOVED). Both carry the notification's key.
 */
public class NotificationListener extends NotificationListenerService {
    static final String MODULE = "com.normezo.watch.notification";
    static final String ACTION_POSTED = "com.normezo.watch.notification.Posted";
    static final String ACTION_REMOVED = "com.normezo.watch.notification.Removed";
    private static final String TAG = "NotificationListener";

    /** Keys of the notifications that went to the watch. */
    private final Set<String> mSentKeys = new HashSet<>();
    private Transporter mTransporter;

    @Override
    public void onCreate() {
        super.onCreate();
        mTransporter = Transporter.get(this, MODULE);
        mTransporter.connectTransportService();
    }

    @Override
    public void onDestroy() {
        mTransporter.disconnectTransportService();
        super.onDestroy();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        NotificationManager manager = NotificationManager.getManager(this);
        if (!manager.isNLSAvailable(this)
                || manager.isScreenONIgnore() && ((PowerManager) getSystemService(POWER_SERVICE)).isInteractive()) {
            return;
        }
        NotificationKeyData key = new NotificationKeyData();
        key.pkg = sbn.getPackageName();
        NotificationData data = NotificationData.from(this, key, sbn.getNotification(), true);
        // a WeChat message's title is the friend who sent it
        if (manager.isAppFiltered(key.pkg, data.title + ": " + data.text, true)) {
            Log.d(TAG, "Filtered : " + sbn.getKey());
            return;
        }
        DataBundle bundle = new DataBundle();
        bundle.putString("Key", sbn.getKey());
        bundle.putString("Package", key.pkg);
        bundle.putParcelable("Notification", data);
        mTransporter.send(ACTION_POSTED, bundle);
        mSentKeys.add(sbn.getKey());
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        if (mSentKeys.remove(sbn.getKey())) {
            DataBundle bundle = new DataBundle();
            bundle.putString("Key", sbn.getKey());
            mTransporter.send(ACTION_REMOVED, bundle);
        }
    }
}
