package com.xiaomi.mistatistic.sdk;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Xiaomi's statistics SDK (MiStatInterface), which is not to be had. It records
 * nothing and sends nothing: each call only writes a debug line. The device id is the phone's
 * ANDROID_ID.
 */
public class MiStatInterface {
    private static final String TAG = "MiStatInterface";

    private static void log(String what) {
        Log.d(TAG, what);
    }

    public static void initialize(Context context, String appId, String appKey, String channel,
                                  boolean catchExceptions) {
        log("initialize, channel " + channel);
    }

    public static void enableLog() {
        log("log on");
    }

    public static void enableExceptionCatcher(boolean enable) {
        log("exception catcher " + enable);
    }

    public static void recordPageStart(Context context, String page) {
        log("page start " + page);
    }

    public static void recordPageEnd() {
        log("page end");
    }

    public static void recordCountEvent(String category, String key) {
        log("count " + category + " " + key);
    }

    public static void recordCountEvent(String category, String key, Map<String, String> params) {
        log("count " + category + " " + key + " " + params);
    }

    public static void recordCalculateEvent(String category, String key, long value) {
        log("calculate " + category + " " + key + " " + value);
    }

    public static void recordCalculateEvent(String category, String key, long value, Map<String, String> params) {
        log("calculate " + category + " " + key + " " + value + " " + params);
    }

    public static void recordStringPropertyEvent(String category, String key, String value) {
        log("property " + category + " " + key + " " + value);
    }

    public static void recordNumericPropertyEvent(String category, String key, long value) {
        log("property " + category + " " + key + " " + value);
    }

    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
