package com.normezo.watch.companion.sync;

import android.content.Context;

import com.normezo.watch.companion.ble.lostwarning.BleLostWarningManager;
import com.normezo.watch.companion.usersettings.UserSettingsKeys;
import com.normezo.watch.companion.util.KeyValueUtil;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Log;

import java.util.Map;

/**
 * Hears the settings the user changed on the watch: the watch sends SyncUserSettings with them
 * under "UserSettings" (the JSON of keys and values that the app sends it too). They are stored,
 * posted to the cloud and confirmed to the watch with SyncUserSettingsFinish; a change of a lost
 * warning setting turns the warning on or off on the phone. Started with the app
 * (CompanionApplication).
 */
public class UserSettingsReceiver implements Transporter.DataListener {
    private static final String TAG = "UserSettings-Receiver";
    static final String ACTION_SYNC_USER_SETTINGS = "com.normezo.watch.companion.transport.SyncUserSettings";

    private static UserSettingsReceiver instance;

    private final Context mContext;
    private final Transporter mTransporter;

    private UserSettingsReceiver(Context context) {
        mContext = context;
        mTransporter = Transporter.get(context, "com.normezo.watch.companion");
    }

    public static synchronized void start(Context context) {
        if (instance == null) {
            instance = new UserSettingsReceiver(context.getApplicationContext());
            instance.mTransporter.addDataListener(instance);
        }
    }

    @Override
    public void onDataReceived(TransportDataItem item) {
        if (!ACTION_SYNC_USER_SETTINGS.equals(item.getAction())) {
            return;
        }
        String settings = item.getData().getString("UserSettings");
        Log.d(TAG, "Settings From Watch : " + settings);
        SyncUserSettingsHelper.getHelper(mContext).syncToCloudAsync(settings, mTransporter);
        Map<String, String> changed = KeyValueUtil.toKeyValues(settings);
        String antiLost = changed.get(UserSettingsKeys.KEY_WATCH_LOST_WARNING_ANTI_LOST);
        String farAway = changed.get(UserSettingsKeys.KEY_WATCH_LOST_WARNING_FAR_AWAY);
        // a setting the watch did not send is read from what is stored
        if (antiLost != null || farAway != null) {
            BleLostWarningManager.get().onSettingsChanged(antiLost, farAway);
        }
    }
}
