package com.normezo.watch.companion.usersettings;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.normezo.watch.companion.cloud.api.UserSettingsAPI;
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

    private synchronized void syncAllToCloud() {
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
            return;
        }
        boolean success = UserSettingsAPI.postUserSettings(mContext, unsynced);
        Log.d(TAG, "Sync To Cloud : " + unsynced.keySet() + ", Success : " + success);
        if (success) {
            ContentValues synced = new ContentValues();
            synced.put("cloud_sync_state", 1);
            for (String key : unsynced.keySet()) {
                resolver.update(SettingsEntry.CONTENT_URI, synced, "key=?", new String[]{key});
            }
        }
    }
}
