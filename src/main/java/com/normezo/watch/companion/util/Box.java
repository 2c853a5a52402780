package com.normezo.watch.companion.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.normezo.watch.companion.CompanionApplication;

/**
 * The app's own small state, kept in its SharedPreferences ("Box"); get() gives it by free keys.
 */
public class Box {
    private static final String KEY_LOGINED = "Logined";
    private static final String KEY_SHOW_EVEREST_HELP_DIALOG = "ShowEverestHelpDialog";
    private static final String KEY_SHOW_EVEREST_HELP_CARD = "ShowEverestHelpCard";
    private static final String KEY_MAP_TYPE = "MapType";
    private static final String KEY_WATCH_RANDOM_ADDRESS = "WatchRandomAddress";
    private static final String KEY_USER_INFO = "UserInfo";
    private static final String KEY_DISTANCE_UNIT = "DistanceUnit";
    private static final String KEY_RUNNING_STAT = "RunningStat";
    private static final String KEY_INITIALLED = "Initialled";
    private static final String KEY_NEW_USER = "NewUserTag";
    private static final String KEY_WHITE_LIST_TIP = "WhiteListTipDisplayed";
    private static final String KEY_CONTACT_TIP = "ContactTipDisplayed";
    private static final String KEY_NLS_TIP = "NeedShowNLSTip";
    private static final String KEY_WATCH_FACE_SYNCED = "UserSavedWatchFaceSynced";
    private static final String KEY_NEED_VERIFY_MAIL = "NeedVerifyMail";
    private static final String KEY_AGREED_POLICY = "UserAgreedOurPolicy";
    private static final String KEY_AGREED_IMPROVE = "UserAgreedImprove";
    private static final String KEY_SYNC_CENTER_TIME = "SyncCenterTime";
    private static final String KEY_UPGRADE_CHECK_TIME = "LastUpgradeCheckTime";
    private static final String KEY_CLOUD_HEALTH_INITIAL = "InitialCloudHealthDataSynced";
    private static final String KEY_CLOUD_HEALTH_TIME = "LastCloudHealthDataSyncTime";
    private static final String KEY_WATCH_HEALTH_TIME = "LastWatchHealthDataSyncTime";
    private static final String KEY_WATCH_HR_TIME = "LastWatchHRDataTime";
    private static final String KEY_CLOUD_SPORT_INITIAL = "InitCloudSportSynced";

    private final SharedPreferences mPrefs;

    private Box(SharedPreferences prefs) {
        mPrefs = prefs;
    }

    /** A box of its own, kept in the SharedPreferences named name. */
    public static Box getBox(Context context, String name) {
        return new Box(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    private static SharedPreferences prefs() {
        return CompanionApplication.getContext().getSharedPreferences("Box", Context.MODE_PRIVATE);
    }

    /** Whether the user has signed in and set the app up; false until putLogined(true). */
    public static boolean getLogined() {
        return prefs().getBoolean(KEY_LOGINED, false);
    }

    public static void putLogined(boolean logined) {
        prefs().edit().putBoolean(KEY_LOGINED, logined).apply();
    }

    /** Whether the watch help dialog opens by itself on the main screen; true until closed once. */
    public static boolean isShowEverestHelpDialog() {
        return prefs().getBoolean(KEY_SHOW_EVEREST_HELP_DIALOG, true);
    }

    public static void setShowEverestHelpDialog(boolean show) {
        prefs().edit().putBoolean(KEY_SHOW_EVEREST_HELP_DIALOG, show).apply();
    }

    /** Whether the main screen shows the watch help card; true by default. */
    public static boolean isShowEverestHelpCard() {
        return prefs().getBoolean(KEY_SHOW_EVEREST_HELP_CARD, true);
    }

    /** The map type the track maps show (GoogleMap.MAP_TYPE_*); 1 (normal) until one is chosen. */
    public static int getMapType() {
        return prefs().getInt(KEY_MAP_TYPE, 1);
    }

    /** The random Bluetooth address the watch advertises for screen unlock, null until it told. */
    public static String getWatchRandomAddress() {
        return prefs().getString(KEY_WATCH_RANDOM_ADDRESS, null);
    }

    public static void putWatchRandomAddress(String address) {
        prefs().edit().putString(KEY_WATCH_RANDOM_ADDRESS, address).apply();
    }

    /** The user's profile as JSON (UserInfo), null when none is stored. */
    public static String getUserInfo() {
        return prefs().getString(KEY_USER_INFO, null);
    }

    /** Stores the user's profile as JSON; null removes it. */
    public static void putUserInfo(String json) {
        prefs().edit().putString(KEY_USER_INFO, json).apply();
    }

    /** The running totals (SportStatistics) as JSON, null when none is stored. */
    public static String getRunningStat() {
        return prefs().getString(KEY_RUNNING_STAT, null);
    }

    public static void putRunningStat(String json) {
        prefs().edit().putString(KEY_RUNNING_STAT, json).apply();
    }

    /** The distance unit shown: 0 kilometres (the default), 1 miles. */
    public static int getDistanceUnit() {
        return prefs().getInt(KEY_DISTANCE_UNIT, 0);
    }

    /** The string under key in this box, null when there is none. */
    public String getString(String key) {
        return mPrefs.getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        return mPrefs.getString(key, defaultValue);
    }

    /** Stores value under key in this box; null removes it. */
    public void put(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }

    public void put(String key, long value) {
        mPrefs.edit().putLong(key, value).apply();
    }

    /** The number under key in this box, 0 when there is none. */
    public long getLong(String key) {
        return mPrefs.getLong(key, 0L);
    }

    /** Removes everything in this box. */
    public void clear() {
        mPrefs.edit().clear().apply();
    }

    /** The app's own box. */
    public static Box get() {
        return new Box(prefs());
    }

    /** The number under key in this box, defaultValue when there is none. */
    public long getLong(String key, long defaultValue) {
        return mPrefs.getLong(key, defaultValue);
    }

    public void remove(String key) {
        mPrefs.edit().remove(key).apply();
    }

    /** Empties the whole store (a new account starts from nothing). */
    public static void clearAll() {
        prefs().edit().clear().apply();
    }

    /** Whether first-run setup (login, profile, binding) is done; false until it is. */
    public static boolean getInitialled() {
        return prefs().getBoolean(KEY_INITIALLED, false);
    }

    public static void putInitialled(boolean initialled) {
        prefs().edit().putBoolean(KEY_INITIALLED, initialled).apply();
    }

    /** Whether the account had no watch settings in the cloud at its login. */
    public static boolean getNewUserTag() {
        return prefs().getBoolean(KEY_NEW_USER, false);
    }

    public static void putNewUserTag(boolean newUser) {
        prefs().edit().putBoolean(KEY_NEW_USER, newUser).apply();
    }

    public static boolean getWhiteListTipDisplayed() {
        return prefs().getBoolean(KEY_WHITE_LIST_TIP, false);
    }

    public static void putWhiteListTipDisplayed(boolean displayed) {
        prefs().edit().putBoolean(KEY_WHITE_LIST_TIP, displayed).apply();
    }

    public static boolean getContactTipDisplayed() {
        return prefs().getBoolean(KEY_CONTACT_TIP, false);
    }

    public static void putContactTipDisplayed(boolean displayed) {
        prefs().edit().putBoolean(KEY_CONTACT_TIP, displayed).apply();
    }

    /** Whether the notification access tip is still to be shown; true until it has been. */
    public static boolean getNeedShowNLSTip() {
        return prefs().getBoolean(KEY_NLS_TIP, true);
    }

    public static void putNeedShowNLSTip(boolean need) {
        prefs().edit().putBoolean(KEY_NLS_TIP, need).apply();
    }

    /** Whether the watch face the user saved in the cloud has gone to the watch. */
    public static boolean getUserSavedWatchFaceSynced() {
        return prefs().getBoolean(KEY_WATCH_FACE_SYNCED, false);
    }

    public static void putUserSavedWatchFaceSynced(boolean synced) {
        prefs().edit().putBoolean(KEY_WATCH_FACE_SYNCED, synced).apply();
    }

    /** The mail address still to be verified, or null. */
    public static String getNeedVerifyMail() {
        return prefs().getString(KEY_NEED_VERIFY_MAIL, null);
    }

    public static void putNeedVerifyMail(String mail) {
        prefs().edit().putString(KEY_NEED_VERIFY_MAIL, mail).apply();
    }

    public static boolean getUserAgreedOurPolicy() {
        return prefs().getBoolean(KEY_AGREED_POLICY, false);
    }

    public static void putUserAgreedOurPolicy(boolean agreed) {
        prefs().edit().putBoolean(KEY_AGREED_POLICY, agreed).apply();
    }

    public static boolean getUserAgreedImprove() {
        return prefs().getBoolean(KEY_AGREED_IMPROVE, false);
    }

    public static void putUserAgreedImprove(boolean agreed) {
        prefs().edit().putBoolean(KEY_AGREED_IMPROVE, agreed).apply();
    }

    /** Whether turning a watch widget off still asks first; true until it has asked once. */
    public static boolean getWatchWidgetCloseDialogDisplayed() {
        return prefs().getBoolean("WatchWidgetCloseDialogDisplayed", true);
    }

    public static void putWatchWidgetCloseDialogDisplayed(boolean displayed) {
        prefs().edit().putBoolean("WatchWidgetCloseDialogDisplayed", displayed).apply();
    }

    /** Whether the stored unlock distance is still to be given to the unlock profile; true until it was. */
    public static boolean getSetRssiNeeded() {
        return prefs().getBoolean("SetRssiNeeded", true);
    }

    public static void putSetRssiNeeded(boolean needed) {
        prefs().edit().putBoolean("SetRssiNeeded", needed).apply();
    }

    public static void putUnlockOpenDialogDisplayed(boolean displayed) {
        prefs().edit().putBoolean("UnlockOpenDialogDisplayed", displayed).apply();
    }

    /** The distance unit (UnitUtil's values). */
    public static void setDistanceUnit(int unit) {
        prefs().edit().putInt(KEY_DISTANCE_UNIT, unit).apply();
    }

    /** When the sync centre last synced every type it was asked for, in milliseconds. */
    public static void putSyncCenterTime(long time) {
        prefs().edit().putLong(KEY_SYNC_CENTER_TIME, time).apply();
    }

    /** When the user last put off an app update, in milliseconds; 0 before. */
    public static long getLastUpgradeCheckTime() {
        return prefs().getLong(KEY_UPGRADE_CHECK_TIME, 0L);
    }

    public static void putLastUpgradeCheckTime(long time) {
        prefs().edit().putLong(KEY_UPGRADE_CHECK_TIME, time).apply();
    }

    /** Whether the first full pull of the cloud's health data has been done. */
    public static boolean getInitialCloudHealthDataSynced() {
        return prefs().getBoolean(KEY_CLOUD_HEALTH_INITIAL, false);
    }

    public static void putInitialCloudHealthDataSynced() {
        prefs().edit().putBoolean(KEY_CLOUD_HEALTH_INITIAL, true).apply();
    }

    /** The cloud's health sync time (seconds) at the last pull; 0 before, -1 after a reset. */
    public static int getLastCloudHealthDataSyncTime() {
        return prefs().getInt(KEY_CLOUD_HEALTH_TIME, 0);
    }

    public static void putCloudHealthDataSyncTime(int time) {
        prefs().edit().putInt(KEY_CLOUD_HEALTH_TIME, time).apply();
    }

    /** The cloud's health sync time (seconds) up to which the recent days were merged. */
    public static int getLastWatchHealthDataSyncTime() {
        return prefs().getInt(KEY_WATCH_HEALTH_TIME, 0);
    }

    public static void putWatchHealthDataSyncTime(int time) {
        prefs().edit().putInt(KEY_WATCH_HEALTH_TIME, time).apply();
    }

    /** The time (seconds) after the newest heart rate pulled from the cloud; 0 before. */
    public static long getLastWatchHRDataTime() {
        return prefs().getLong(KEY_WATCH_HR_TIME, 0L);
    }

    public static void putLastWatchHRTime(long time) {
        prefs().edit().putLong(KEY_WATCH_HR_TIME, time).apply();
    }

    /** Whether the first pull of the cloud's sport records has been done. */
    public static boolean getInitCloudSportSynced() {
        return prefs().getBoolean(KEY_CLOUD_SPORT_INITIAL, false);
    }

    public static void putInitCloudSportSynced() {
        prefs().edit().putBoolean(KEY_CLOUD_SPORT_INITIAL, true).apply();
    }
}
