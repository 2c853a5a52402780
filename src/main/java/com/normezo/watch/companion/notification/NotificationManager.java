package com.normezo.watch.companion.notification;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.normezo.watch.companion.cloud.api.AppSettingsAPI;
import com.normezo.watch.companion.common.AppSettingsKeys;
import com.normezo.watch.companion.event.NotificationBlacklistChangedEvent;
import com.normezo.watch.companion.usersettings.UserSettings;
import com.normezo.watch.companion.usersettings.UserSettingsKeys;
import com.normezo.watch.companion.util.Rx;
import com.normezo.watch.companion.util.RxBus;
import com.normezo.watch.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Which phone notifications go to the watch. The user's choices (the switch, the apps let through
 * or blocked, the WeChat keywords, ignoring while the screen is on) are user settings; the smart
 * filter's lists of apps come from the cloud's app settings.
 */
public class NotificationManager {
    private static final String TAG = "NotificationManager";
    private static final String WECHAT = "com.tencent.mm";
    private static NotificationManager sManager;

    private final Context mContext;
    private final ContentResolver mResolver;
    private final SharedPreferences mLocal;
    private final SmartFilter mSmartFilter = new SmartFilter();

    private NotificationManager(Context context) {
        mContext = context.getApplicationContext();
        mResolver = mContext.getContentResolver();
        mLocal = mContext.getSharedPreferences("notification", Context.MODE_PRIVATE);
    }

    public static synchronized NotificationManager getManager(Context context) {
        if (sManager == null) {
            sManager = new NotificationManager(context);
        }
        return sManager;
    }

    /** After login: fetches the smart filter's lists. */
    public void init() {
        mSmartFilter.asyncPullSmartFilterList();
    }

    public SmartFilter getSmartFilter() {
        return mSmartFilter;
    }

    /** The user's own switch for notifications on the watch; on until turned off. */
    public boolean isUserON() {
        return UserSettings.getBoolean(mResolver, UserSettingsKeys.KEY_NOTIFICATION_USER_ON, true);
    }

    public void setUserON(boolean on) {
        UserSettings.putBoolean(mResolver, UserSettingsKeys.KEY_NOTIFICATION_USER_ON, on);
    }

    /** Whether the system lets the app read notifications (its listener is enabled). */
    public boolean isSystemNLSPermissionEnabled(Context context) {
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    /** Notifications reach the watch: the user's switch is on and the system lets the app read them. */
    public boolean isNLSAvailable(Context context) {
        return isUserON() && isSystemNLSPermissionEnabled(context);
    }

    private JSONObject notificationSettings() {
        try {
            return new JSONObject(UserSettings.get(mResolver, UserSettingsKeys.KEY_NOTIFICATION, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** Whether notifications are held back while the phone's screen is on; off by default. */
    public boolean isScreenONIgnore() {
        return notificationSettings().optBoolean(UserSettingsKeys.SUB_KEY_NOTIFICATION_SCREEN_ON_IGNORE, false);
    }

    public void setScreenOnIgnore(boolean ignore) {
        JSONObject settings = notificationSettings();
        try {
            settings.put(UserSettingsKeys.SUB_KEY_NOTIFICATION_SCREEN_ON_IGNORE, ignore);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UserSettings.put(mResolver, UserSettingsKeys.KEY_NOTIFICATION, settings.toString());
    }

    private List<String> readList(String key) {
        List<String> list = new ArrayList<>();
        String json = UserSettings.get(mResolver, key);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getString(i));
                }
            } catch (JSONException e) {
                Log.w(TAG, "Bad list under " + key, e);
            }
        }
        return list;
    }

    private void writeList(String key, Collection<String> list) {
        UserSettings.put(mResolver, key, new JSONArray(list).toString());
    }

    /** The apps the user chose: those let through (on) and those blocked (off). */
    public List<NotificationApp> getAllApps() {
        List<NotificationApp> apps = new ArrayList<>();
        for (String pkg : readList(UserSettingsKeys.KEY_NOTIFICATION_WHITELIST)) {
            NotificationApp app = new NotificationApp();
            app.packageName = pkg;
            app.on = true;
            apps.add(app);
        }
        for (String pkg : readList(UserSettingsKeys.KEY_NOTIFICATION_BLACKLIST)) {
            NotificationApp app = new NotificationApp();
            app.packageName = pkg;
            apps.add(app);
        }
        return apps;
    }

    /** Records the user's choice for app, replacing an earlier one. */
    public void addApp(NotificationApp app) {
        List<NotificationApp> apps = new ArrayList<>();
        apps.add(app);
        addAllApps(apps);
    }

    public void addAllApps(List<NotificationApp> apps) {
        List<String> whitelist = readList(UserSettingsKeys.KEY_NOTIFICATION_WHITELIST);
        List<String> blacklist = readList(UserSettingsKeys.KEY_NOTIFICATION_BLACKLIST);
        for (NotificationApp app : apps) {
            whitelist.remove(app.packageName);
            blacklist.remove(app.packageName);
            (app.on ? whitelist : blacklist).add(app.packageName);
        }
        writeList(UserSettingsKeys.KEY_NOTIFICATION_WHITELIST, whitelist);
        writeList(UserSettingsKeys.KEY_NOTIFICATION_BLACKLIST, blacklist);
        for (NotificationApp app : apps) {
            RxBus.get().postMainThread(new NotificationBlacklistChangedEvent(app.packageName));
        }
    }

    /** Forgets the user's choice for the app, so the filter decides again. */
    public void removeApp(String packageName) {
        List<String> packages = new ArrayList<>();
        packages.add(packageName);
        removeAllApps(packages);
    }

    public void removeAllApps(List<String> packageNames) {
        List<String> whitelist = readList(UserSettingsKeys.KEY_NOTIFICATION_WHITELIST);
        List<String> blacklist = readList(UserSettingsKeys.KEY_NOTIFICATION_BLACKLIST);
        whitelist.removeAll(packageNames);
        blacklist.removeAll(packageNames);
        writeList(UserSettingsKeys.KEY_NOTIFICATION_WHITELIST, whitelist);
        writeList(UserSettingsKeys.KEY_NOTIFICATION_BLACKLIST, blacklist);
        for (String packageName : packageNames) {
            RxBus.get().postMainThread(new NotificationBlacklistChangedEvent(packageName));
        }
    }

    public boolean isInUserWhitelist(String packageName) {
        return readList(UserSettingsKeys.KEY_NOTIFICATION_WHITELIST).contains(packageName);
    }

    public boolean isInUserBlacklist(String packageName) {
        return readList(UserSettingsKeys.KEY_NOTIFICATION_BLACKLIST).contains(packageName);
    }

    /** Whether the smart filter also leaves out apps that have no launcher; on by default. */
    public boolean isSmartFilterON() {
        return UserSettings.getBoolean(mResolver, UserSettingsKeys.KEY_NOTIFICATION_SMART_FILTER_ON, true);
    }

    public void setSmartFilterON(boolean on) {
        UserSettings.putBoolean(mResolver, UserSettingsKeys.KEY_NOTIFICATION_SMART_FILTER_ON, on);
    }

    public boolean isInSmartFilterWhitelist(String packageName) {
        return mSmartFilter.list(AppSettingsKeys.KEY_NOTIFICATION_SMART_FILTER_WHITELIST).contains(packageName);
    }

    public boolean isInSmartFilterBlacklist(String packageName) {
        return mSmartFilter.list(AppSettingsKeys.KEY_NOTIFICATION_SMART_FILTER_BLACKLIST).contains(packageName);
    }

    /**
     * Whether the app's notification stays off the watch. The smart filter's blacklist always
     * blocks; then the user's choice decides, then the smart filter's whitelist lets through, and
     * any other app is blocked. With checkKeywords and the keyword filter on, a WeChat message
     * gets through only when its text holds one of the keywords.
     */
    public boolean isAppFiltered(String packageName, String text, boolean checkKeywords) {
        boolean filtered;
        if (isInSmartFilterBlacklist(packageName)) {
            filtered = true;
        } else if (isInUserWhitelist(packageName)) {
            filtered = false;
        } else if (isInUserBlacklist(packageName)) {
            filtered = true;
        } else {
            filtered = !isInSmartFilterWhitelist(packageName);
        }
        if (!filtered && checkKeywords && WECHAT.equals(packageName) && isKeywordFilterON()) {
            filtered = true;
            for (String keyword : getAllKeywords()) {
                if (text != null && text.contains(keyword)) {
                    filtered = false;
                }
            }
        }
        return filtered;
    }

    /** Whether only WeChat messages that hold a keyword (a friend's name) reach the watch. */
    public boolean isKeywordFilterON() {
        return UserSettings.getBoolean(mResolver, UserSettingsKeys.KEY_NOTIFICATION_FILTER_KEYWORD_ON, false);
    }

    public void setKeywordFilterON(boolean on) {
        UserSettings.putBoolean(mResolver, UserSettingsKeys.KEY_NOTIFICATION_FILTER_KEYWORD_ON, on);
    }

    public List<String> getAllKeywords() {
        return readList(UserSettingsKeys.KEY_NOTIFICATION_FILTER_KEYWORDS);
    }

    /** Adds keyword once. */
    public void addKeyword(String keyword) {
        List<String> keywords = getAllKeywords();
        if (!keywords.contains(keyword)) {
            keywords.add(keyword);
            writeList(UserSettingsKeys.KEY_NOTIFICATION_FILTER_KEYWORDS, keywords);
        }
    }

    public void removeKeyword(String keyword) {
        List<String> keywords = getAllKeywords();
        keywords.remove(keyword);
        writeList(UserSettingsKeys.KEY_NOTIFICATION_FILTER_KEYWORDS, keywords);
    }

    /** Whether deleting a keyword asks first; it does until the user confirmed once. */
    public boolean isDelKeywordDialogDisplayed() {
        return mLocal.getBoolean("DelKeywordDialogDisplayed", true);
    }

    public void setDelKeywordDialogDisplayed(boolean displayed) {
        mLocal.edit().putBoolean("DelKeywordDialogDisplayed", displayed).apply();
    }

    /** The installed apps, or null when the package manager fails (e.g. too many apps at once). */
    public static List<ApplicationInfo> getInstalledPackages(Context context, int flags) {
        try {
            return context.getPackageManager().getInstalledApplications(flags);
        } catch (Exception e) {
            Log.w(TAG, "Get Installed Apps Failed!!", e);
            return null;
        }
    }

    /** The installed apps gathered package by package; never null. */
    public static List<ApplicationInfo> getInstalledPackagesFallback(Context context, int flags) {
        List<ApplicationInfo> apps = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        for (PackageInfo info : pm.getInstalledPackages(flags)) {
            if (info.applicationInfo != null) {
                apps.add(info.applicationInfo);
            }
        }
        return apps;
    }

    /**
     * The smart filter's lists of apps whose notifications are wanted (whitelist) or never wanted
     * (blacklist), kept from the cloud's app settings as JSON arrays of package names.
     */
    public class SmartFilter {
        List<String> list(String key) {
            List<String> list = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(mLocal.getString(key, "[]"));
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getString(i));
                }
            } catch (JSONException e) {
                Log.w(TAG, "Bad smart filter list " + key, e);
            }
            return list;
        }

        /**
         * Fetches both lists from the cloud on an io thread; a list the cloud lacks stays as it was.
         * Then posts a NotificationBlacklistChangedEvent without a package.
         */
        public void asyncPullSmartFilterList() {
            Rx.io(new Runnable() {
                @Override
                public void run() {
                    for (String key : new String[]{AppSettingsKeys.KEY_NOTIFICATION_SMART_FILTER_WHITELIST,
                            AppSettingsKeys.KEY_NOTIFICATION_SMART_FILTER_BLACKLIST}) {
                        String value = AppSettingsAPI.getAppSettings(mContext, key);
                        Log.d(TAG, "Smart Filter " + key + " : " + value);
                        if (value != null) {
                            mLocal.edit().putString(key, value).apply();
                        }
                    }
                    RxBus.get().postMainThread(new NotificationBlacklistChangedEvent(null));
                }
            }).safeSubscribe();
        }
    }
}
