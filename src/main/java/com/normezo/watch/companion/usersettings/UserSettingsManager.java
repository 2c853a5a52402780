package com.normezo.watch.companion.usersettings;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.normezo.watch.companion.cloud.api.UserSettingsAPI;
import com.normezo.watch.companion.sync.SyncResult;
import com.normezo.watch.companion.util.Rx;
import com.normezo.watch.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the user settings (UserSettings) in step with the cloud: settings written since the last
 * upload (cloud_sync_state 0) are posted to the cloud and then marked synced (1).
 */
public class UserSettingsManager {
    private static final String TAG = "UserSettings-Manager";
    private static UserSettingsManager instance;

    private final Context mContext;

    private UserSettingsManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized UserSettingsManager getManager(Context context) {
        if (instance == null) {
            instance = new UserSettingsManager(context);
        }
        return instance;
    }

    /** Stores the settings, each as not yet synced; true when every one was stored. */
    public boolean addAll(Map<String, String> settings) {
        ContentResolver resolver = mContext.getContentResolver();
        boolean success = true;
        for (Map.Entry<String, String> setting : settings.entrySet()) {
            success &= UserSettings.put(resolver, setting.getKey(), setting.getValue());
        }
        return success;
    }

    /** Marks the settings synced to the cloud, those still holding the value that was sent. */
    public void updateToSynced(Map<String, String> settings) {
        ContentValues synced = new ContentValues();
        synced.put("cloud_sync_state", 1);
        for (Map.Entry<String, String> setting : settings.entrySet()) {
            mContext.getContentResolver().update(SettingsEntry.CONTENT_URI, synced, "key=? AND value=?",
                    new String[]{setting.getKey(), setting.getValue()});
        }
    }

    /** Uploads the settings not yet synced on an io thread; a failed upload leaves them unsynced. */
    public void syncAllToCloudAsync() {
        Rx.io(new Runnable() {
            @Override
            public void run() {
                syncAllToCloud();
            }
        }).safeSubscribe();
    }

    /** Uploads the settings not yet synced; success when there were none or the cloud took them. */
    public synchronized SyncResult syncAllToCloud() {
        SyncResult result = new SyncResult();
        result.finish = true;
        ContentResolver resolver = mContext.getContentResolver();
        Map<String, String> unsynced = new HashMap<>();
        Cursor cursor = resolver.query(SettingsEntry.CONTENT_URI, new String[]{"key", "value"},
                "cloud_sync_state=?", new String[]{"0"}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                unsynced.put(cursor.getString(0), cursor.getString(1));
            }
            cursor.close();
        }
        if (unsynced.isEmpty()) {
            result.success = true;
            return result;
        }
        boolean success = UserSettingsAPI.postUserSettings(mContext, unsynced);
        result.success = success;
        Log.d(TAG, "Sync To Cloud : " + unsynced.keySet() + ", Success : " + success);
        if (success) {
            updateToSynced(unsynced);
        }
        return result;
    }

    /**
     * The settings that go to the watch: every key of the app's scope except the phone's own and
     * the local-only ones.
     */
    public Map<String, String> getAllWatch() {
        Map<String, String> watch = new HashMap<>();
        Cursor cursor = mContext.getContentResolver().query(SettingsEntry.CONTENT_URI,
                new String[]{"key", "value"}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String key = cursor.getString(0);
                if (key != null && key.startsWith(UserSettingsKeys.SCOPE_ALL)
                        && !key.startsWith(UserSettingsKeys.SCOPE_PHONE_ALL)
                        && !key.startsWith(UserSettingsKeys.SCOPE_LOCAL_ONLY)) {
                    watch.put(key, cursor.getString(1));
                }
            }
            cursor.close();
        }
        return watch;
    }

    /** Marks every stored setting as synced with the cloud. */
    public void updateAllToSynced() {
        ContentValues synced = new ContentValues();
        synced.put("cloud_sync_state", 1);
        mContext.getContentResolver().update(SettingsEntry.CONTENT_URI, synced, null, null);
    }

    /** Deletes every stored setting. */
    public void clearAll() {
        mContext.getContentResolver().delete(SettingsEntry.CONTENT_URI, null, null);
    }
}
