/*
 * Pushes user-setting key/value pairs to the cloud and, when a transporter is given, tells the
 * watch which keys were synced. syncToCloud parses the settings string into a map, stores it
 * locally through UserSettingsManager, and posts it with UserSettingsAPI. On success it marks
 * those keys synced and sends their names to the watch. syncToCloudAsync runs the same path on an
 * IO thread, and the shared syncing flag makes a call return at once while a run is under way. One
 * instance is shared through getHelper and holds the application context.
 */
package com.normezo.watch.companion.sync;

import android.content.Context;
import android.text.TextUtils;

import com.normezo.watch.companion.cloud.api.UserSettingsAPI;
import com.normezo.watch.companion.usersettings.UserSettingsManager;
import com.normezo.watch.companion.util.KeyValueUtil;
import com.normezo.watch.companion.util.Rx;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Log;

import java.util.Map;

public class SyncUserSettingsHelper {

    private static final String TAG = "SyncHelper-UserSettings";

    private static SyncUserSettingsHelper instance;

    private boolean syncing;

    private Context context;

    /**
     * The first call fixes the instance, so the context argument of every later call is ignored.
     */
    public static SyncUserSettingsHelper getHelper(Context context) {
        if (instance == null) {
            instance = new SyncUserSettingsHelper(context.getApplicationContext());
        }
        return instance;
    }

    private SyncUserSettingsHelper(Context context) {
        this.context = context;
    }

    private void onSyncedToCloud(Map<String, String> settings, Transporter transporter) {
        Log.d(TAG, "OnSync To Cloud Success!!");
        UserSettingsManager.getManager(context).updateToSynced(settings);
        if (transporter == null) {
            return;
        }
        int index = 0;
        DataBundle bundle = new DataBundle();
        // An empty map sends nothing to the watch, although updateToSynced above has already run
        // for it.
        if (settings.size() > 0) {
            String[] keys = new String[settings.size()];
            for (String key : settings.keySet()) {
                keys[index] = key;
                index++;
            }
            bundle.putStringArray("Keys", keys);
            transporter.send("com.normezo.watch.companion.transport.SyncUserSettingsFinish", bundle);
        }
    }

    public boolean syncToCloud(String settings) {
        return syncToCloud(settings, null);
    }

    public boolean syncToCloud(String settings, Transporter transporter) {
        Map<String, String> map = KeyValueUtil.toKeyValues(settings);
        // Empty input counts as success: "" or a string that parses to no pairs returns true
        // without touching the local store or the network.
        if (TextUtils.isEmpty(settings) || map.size() == 0) {
            Log.w(TAG, "Sync To Cloud Success : " + settings + ", isEmpty!!");
            return true;
        }
        // Settings are stored locally before the post, so they are kept even when the post fails
        // and false is returned.
        UserSettingsManager.getManager(context).addAll(map);
        boolean success = UserSettingsAPI.postUserSettings(context, map);
        if (success) {
            onSyncedToCloud(map, transporter);
        }
        return success;
    }

    public void syncToCloudAsync(final String settings, final Transporter transporter) {
        if (syncing) {
            Log.w(TAG, "Is already syncing...abort!!");
            return;
        }
        if (TextUtils.isEmpty(settings)) {
            Log.w(TAG, "Sync To Cloud Success : true, isEmpty!!");
            return;
        }
        Rx.io(new Runnable() {
            @Override
            public void run() {
                syncing = true;
                syncToCloud(settings, transporter);
                syncing = false;
            }
        }).safeSubscribe();
    }

}
