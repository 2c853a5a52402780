/*
 * Holds the setting keys for the notification smart-filter whitelist and blacklist. The private
 * constructor keeps the class constant-only.
 */
package com.normezo.watch.companion.common;

public final class AppSettingsKeys {

    public static final String KEY_NOTIFICATION_SMART_FILTER_WHITELIST = "normezo.watch.system.notification.whitelist.android";
    public static final String KEY_NOTIFICATION_SMART_FILTER_BLACKLIST = "normezo.watch.system.notification.blacklist.android";

    private AppSettingsKeys() {
    }
}
