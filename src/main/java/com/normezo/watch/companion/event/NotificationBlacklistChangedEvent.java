package com.normezo.watch.companion.event;

/**
 * Posted on RxBus when the notification setting of an app changed (it was let through or
 * blocked), so that the app list reloads.
 */
public class NotificationBlacklistChangedEvent {
    /** The package whose setting changed. */
    public final String mPkgName;

    public NotificationBlacklistChangedEvent(String pkgName) {
        mPkgName = pkgName;
    }
}
