package com.normezo.watch.notification;

import com.normezo.watch.notification.data.NotificationData;
import com.normezo.watch.notification.data.NotificationKeyData;

/**
 * Makes the handlers through which a notification, or one of its actions, is answered.
 */
public class NotificationHandler {

    public static Handler prepareHandler(NotificationKeyData key, NotificationData data, boolean local) {
        return new Handler(key, local, -1, false, null, null);
    }

    public static Handler prepareIOSHandler(String pkg, byte[] uid) {
        return new Handler(null, false, -1, false, pkg, uid);
    }

    public static Handler prepareActionHandler(NotificationKeyData key, NotificationData.ActionData action,
                                               int index, boolean wearable, boolean local) {
        return new Handler(key, local, index, wearable, null, null);
    }

    /**
     * The notification it answers: its key (or its iOS package and uid), whether it was posted on
     * this phone and, for an action, the action's index in the plain or the wearable list.
     */
    public static class Handler {
        public final NotificationKeyData key;
        public final boolean local;
        public final int actionIndex;
        public final boolean wearableAction;
        public final String iOSPkg;
        public final byte[] iOSUid;

        Handler(NotificationKeyData key, boolean local, int actionIndex, boolean wearableAction,
                String iOSPkg, byte[] iOSUid) {
            this.key = key;
            this.local = local;
            this.actionIndex = actionIndex;
            this.wearableAction = wearableAction;
            this.iOSPkg = iOSPkg;
            this.iOSUid = iOSUid;
        }
    }
}
