package com.normezo.watch.companion.notification;

/**
 * The user's choice for one app's notifications: on lets them through to the watch, off blocks
 * them (NotificationManager.addApp).
 */
public class NotificationApp {
    public String packageName;
    public boolean on;
}
