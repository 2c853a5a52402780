package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Umeng's analytics SDK (MobclickAgent), which is not to be had. It records nothing
 * and sends nothing: each call only writes a debug line, so the app's reporting code runs as is.
 */
public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    private static void log(String what) {
        Log.d(TAG, what);
    }

    public static void setDebugMode(boolean debug) {
        log("debug " + debug);
    }

    public static void openActivityDurationTrack(boolean track) {
        log("activity duration track " + track);
    }

    public static void onResume(Context context) {
        log("resume " + context);
    }

    public static void onPause(Context context) {
        log("pause " + context);
    }

    public static void onPageStart(String page) {
        log("page start " + page);
    }

    public static void onPageEnd(String page) {
        log("page end " + page);
    }

    public static void onEventBegin(Context context, String eventId) {
        log("event begin " + eventId);
    }

    public static void onEventBegin(Context context, String eventId, String label) {
        log("event begin " + eventId + " " + label);
    }

    public static void onEventEnd(Context context, String eventId) {
        log("event end " + eventId);
    }

    public static void onEventEnd(Context context, String eventId, String label) {
        log("event end " + eventId + " " + label);
    }

    public static void onEvent(Context context, String eventId) {
        log("event " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        log("event " + eventId + " " + label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> properties) {
        log("event " + eventId + " " + properties);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> properties, int value) {
        log("event " + eventId + " " + properties + " " + value);
    }

    public static void reportError(Context context, Throwable error) {
        log("error " + error);
    }

    public static void reportError(Context context, String error) {
        log("error " + error);
    }
}
