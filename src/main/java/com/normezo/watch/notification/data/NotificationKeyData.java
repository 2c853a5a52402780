package com.normezo.watch.notification.data;

/**
 * Which posted notification a NotificationData was built from.
 */
public class NotificationKeyData {
    /** The package that posted it. */
    public String pkg;
}
