/*
 * Builds and sends the messages that keep the watch, the phone-side BGService_msg service and the
 * cloud in step with the user's data. This covers time, units, account ID, user info and settings,
 * watch face, widget order, battery and storage requests, unlock status and unbind. Watch messages
 * are DataBundle payloads sent through a Transporter under a per-topic action string, and several
 * methods also start BGService_msg with an Intent whose "bd" extra is a Bundle carrying the same
 * data. The cloud methods post user info and mark it synced only on success. The wait methods
 * block in a loop of channel checks until the device is connected with its channel available, or
 * until the timeout passes.
 */
package com.normezo.watch.companion.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.normezo.watch.companion.account.Account;
import com.normezo.watch.companion.account.UserInfo;
import com.normezo.watch.companion.account.UserInfoManager;
import com.normezo.watch.companion.app.WatchWidgetNewManager;
import com.normezo.watch.companion.cloud.api.UserInfoAPI;
import com.normezo.watch.companion.config.Config;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.device.DeviceUtil;
import com.normezo.watch.companion.initial.InitialState;
import com.normezo.watch.companion.manager.UnitManager;
import com.normezo.watch.companion.unlock.UnlockUtil;
import com.normezo.watch.companion.usersettings.UserSettingsManager;
import com.normezo.watch.companion.util.AppUtil;
import com.normezo.watch.companion.util.DeviceCompatibility;
import com.normezo.watch.companion.util.DoLooper;
import com.normezo.watch.companion.util.KeyValueUtil;
import com.normezo.watch.companion.util.Rx;
import com.normezo.watch.companion.watchface.WatchFace;
import com.normezo.watch.companion.watchface.WatchFaceManager;
import com.normezo.watch.hmwatchmanager.bt_connect.BGService_msg;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Log;

import io.reactivex.functions.Function;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncUtil {

    private static final String TAG = "Sync-Util";

    /**
     * Copies the profile into a Bundle under "bd"; only the birthday's year and month are sent,
     * and getBirthday() must not return null or this call throws.
     */
    private static void sendUserInfoToService(Context context, @NonNull UserInfo info) {
        Intent msg_intent = new Intent(context, BGService_msg.class);
        msg_intent.setAction("com.normezo.watch.userinfo");
        Bundle b = new Bundle();
        b.putInt("gender", info.getGender());
        b.putInt("year", info.getBirthday().getYear());
        b.putInt("month", info.getBirthday().getMonth());
        b.putInt("height", info.getHeight());
        b.putFloat("weight", info.getWeight());
        msg_intent.putExtra("bd", b);
        context.startService(msg_intent);
    }

    /**
     * Sends every watch-side setting from UserSettingsManager as one JSON string under
     * "UserSettings"; transporter must be non-null.
     */
    static void syncAllUserSettings(Context context, Transporter transporter) {
        Log.d(TAG, "Sync AllUserSettings!!");
        DataBundle bundle = new DataBundle();
        bundle.putString("UserSettings", KeyValueUtil.toJsonStr(UserSettingsManager.getManager(context).getAllWatch()));
        transporter.send("com.normezo.watch.companion.transport.SyncUserSettings", bundle);
    }

    /**
     * 同步表盘信息
     *
     * @param context
     * @param packageName
     * @param serviceName
     */
    @Deprecated
    private static void sendWatchFaceSelection(Context context, String packageName,
                                               String serviceName) {
        Log.d(TAG, "Sync Selected : <" + packageName + ", " + serviceName + ">");
        // Both names are required; if either is empty, nothing is sent.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(serviceName)) {
            return;
        }

        // The "url" extra names the receiver for the service, and the "bd" bundle carries the
        // command "set" with both names.
        Intent msg_intent = new Intent(context, BGService_msg.class);
        msg_intent.setAction("com.normezo.watch.datasend");
        msg_intent.putExtra("url", "android.intent.action.WallReceiver");
        Bundle b = new Bundle();
        b.putString("cmd", "set");
        b.putString("packagename", packageName);
        b.putString("servicename", serviceName);
        msg_intent.putExtra("bd", b);
        context.startService(msg_intent);
    }

    private static boolean waitForChannel(Context context, Device device, int timeOutInSeconds) {
        if (device == null) {
            Log.d(TAG, "Device is Null, Abort!!");
            return false;
        }
        String did;
        // Devices whose info version is 0 are checked under the fixed ID "UnknownDID"; all others
        // are checked under their CPU ID.
        if (device.info().version() == 0) {
            did = "UnknownDID";
        } else {
            did = device.getCpuId();
        }
        boolean available = loopUntilChannelAvailable(context, device, did, timeOutInSeconds);

        Log.t(3).d(TAG, "Is Device ChannelAvailable : " + device + ", " + available);
        return available;
    }

    private static boolean loopUntilChannelAvailable(final Context context, @NonNull final Device device,
                                                     final String did, int timeout) {
        // Each loop step builds a fresh SyncResult from checkChannelAvailable; 500 and the timeout
        // are handed to DoLooper, and its boolean is returned unchanged.
        return DoLooper.doLoop(new Function<Void, SyncResult>() {
            @Override
            public SyncResult apply(Void aVoid) {
                return checkChannelAvailable(context, device, did);
            }
        }, 500, timeout);
    }

    @NonNull
    private static SyncResult checkChannelAvailable(Context context, @NonNull Device device, String did) {
        SyncResult result = new SyncResult();
        // The result stays finish=false and success=false unless the device is connected and
        // DeviceManager also reports the channel for did as available.
        if (device.isConnected() && DeviceManager.getManager(context)
                .isChannelAvailable(did)) {
            result.finish = true;
            result.success = true;
        }
        return result;
    }

    public static void syncExtraInfoToWatch(Transporter transporter, int enableUnlockByWatch, Transporter.DataSendResultCallback callback) {
        JSONObject json = new JSONObject();
        // The flag is sent as 1 or 0 inside a JSON object under "ExtraInfo"; a JSONException from
        // put is only printed, and the object is sent as it stands.
        try {
            json.put("EnableUnlockMIUI", enableUnlockByWatch);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DataBundle bundle = new DataBundle();
        bundle.putString("ExtraInfo", json.toString());
        transporter.send("com.normezo.watch.companion.transport.SyncExtraInfo", bundle, callback);
    }

    public static void syncIntervalRunToWatch(Context context, String interRunStr) {
        syncIntervalRunToWatch(context, interRunStr, null);
    }

    /**
     * callback may be null, which is what the two-argument overload passes.
     */
    public static void syncIntervalRunToWatch(Context context, String interRunStr, Transporter.DataSendResultCallback callback) {
        Log.d(TAG, "syncIntervalRunToWatch : " + interRunStr);
        // This overload always uses the companion transporter, and sends the interval-run string
        // as the single setting "normezo.watch.sport.intervalrun".
        Transporter transporter = Transporter.get(context, "com.normezo.watch.companion");
        DataBundle bundle = new DataBundle();
        bundle.putString("UserSettings", KeyValueUtil.toJsonStr("normezo.watch.sport.intervalrun", interRunStr));
        transporter.send("com.normezo.watch.companion.transport.SyncUserSettings", bundle, callback);
    }

    /**
     * 请求手表电量信息
     *
     * @param transporter
     */
    public static void syncRequestBattery(Transporter transporter, boolean hasDial) {
        // A null transporter sends nothing; hasDial reaches the watch as the "Sync" flag.
        if (transporter != null) {
            DataBundle bundle = new DataBundle();
            bundle.putBoolean("Sync", hasDial);
            transporter.send("com.normezo.watch.companion.transport.SyncBattery", bundle);
        }
    }

    /**
     * 请求手表空间
     *
     * @param transporter
     */
    public static void syncRequestDeviceStorage(Context context, Transporter transporter) {
        // The watch request is skipped for a null transporter, but the BGService_msg status
        // request below is started in either case.
        if (transporter != null) {
            transporter.send("com.normezo.watch.companion.transport.SyncDeviceInfoStorage");
        }
        Intent msg_intent = new Intent(context, BGService_msg.class);
        msg_intent.setAction("com.normezo.watch.reqstatu");
        msg_intent.putExtra("url", "com.normezo.watch.reqstatu");
        context.startService(msg_intent);
    }

    public static void syncSystemTimeToWatch(Transporter transporter) {
        syncSystemTimeToWatch(transporter, null);
    }

    public static void syncSystemTimeToWatch(Transporter transporter, Transporter.DataSendResultCallback callback) {
        DataBundle bundle = new DataBundle();
        // Time and zone are read at the moment of the call, so the watch gets the phone's epoch
        // milliseconds and its default zone ID as of this send.
        long time = System.currentTimeMillis();
        String timezoneId = TimeZone.getDefault().getID();
        Log.d(TAG, "SyncSystemTime : " + time + ", TimezoneId : " + timezoneId);
        bundle.putLong("SystemTime", time);
        bundle.putString("SystemTimeZone", timezoneId);
        transporter.send("com.normezo.watch.companion.transport.SyncTime", bundle, callback);
    }

    public static void syncUIDToWatch(Context context, @NonNull Transporter transporter) {
        String uid = Account.getUID(context);
        // Nothing is sent without a UID; the other account fields and the app version go in the
        // same bundle, with AppPlatform fixed to "Android".
        if (TextUtils.isEmpty(uid)) {
            Log.w(TAG, "UID is Empty!!");
            return;
        }
        DataBundle bundle = new DataBundle();
        bundle.putString("UID", uid);
        bundle.putBoolean("UserIsOversea", Account.isOversea(context));
        bundle.putString("UserMIID", Account.getMIID(context));
        bundle.putString("AppVersion", AppUtil.getVersionName(context));
        bundle.putInt("AppVersionCode", AppUtil.getVersionCode(context));
        bundle.putString("AppPlatform", "Android");

        transporter.send("com.normezo.watch.companion.transport.SyncUID", bundle);
    }

    public static void syncUnbindToWatch(Transporter transporter, @NonNull Transporter.DataSendResultCallback callback) {
        // In test mode the watch is told not to reset on unbind; in all other cases ResetDevice is
        // true.
        boolean shouldReset = !Config.isTestMode();
        Log.d(TAG, "Sync Unbind To Watch, ResetWatch : " + shouldReset);
        DataBundle bundle = new DataBundle();
        bundle.putBoolean("ResetDevice", shouldReset);
        transporter.send("com.normezo.watch.companion.transport.Unbind", bundle, callback);
    }

    public static void syncUnitToWatch(Transporter transporter) {
        DataBundle bundle = new DataBundle();
        // Overseas configs send one combined unit value with AppChannel 1; the others send a JSON
        // object of distance, height and weight units under "UnitCN" with AppChannel 0.
        if (Config.isOversea()) {
            int unit = UnitManager.getInstance().getOverseaUnit();
            Log.d(TAG, "Sync Unit To Watch Oversea : " + unit);
            bundle.putInt("UnitOversea", unit);
            bundle.putInt("AppChannel", 1);
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("distance", UnitManager.getInstance().getDistanceUnit());
                jsonObject.put("height", UnitManager.getInstance().getHeightUnit());
                jsonObject.put("weight", UnitManager.getInstance().getWeightUnit());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String unitJsonStr = jsonObject.toString();
            Log.d(TAG, "Sync Unit To Watch CN : " + unitJsonStr);
            bundle.putString("UnitCN", unitJsonStr);
            bundle.putInt("AppChannel", 0);
        }
        transporter.send("com.normezo.watch.companion.transport.SyncUnit", bundle);
    }

    public static void syncUnlockStatusToWatch(Context context, Transporter transporter) {
        Device device = DeviceManager.getManager(context).getCurrentDevice();
        if (device == null) {
            return;
        }
        // Nothing is sent without a current device or without screen-unlock support; the unlock
        // flag is looked up by the device's short address and sent as 1 or 0.
        if (DeviceCompatibility.isSupportUnlockScreen(context)) {
            boolean enableUnlockByWatch = UnlockUtil.hasUnlockByWatch(context, device.addressShort());
            Log.d(TAG, "Sync Unlock Status To Watch : " + enableUnlockByWatch);
            syncExtraInfoToWatch(transporter, enableUnlockByWatch ? 1 : 0, null);
        }
    }

    /**
     * @param context
     * @param info
     * @return 是否同步成功
     */
    public static boolean syncUserInfoToCloud(Context context, UserInfo info) {
        Log.d(TAG, "Sync UserInfo To Cloud : " + info);
        // The need-sync check reads the manager's current UserInfo, not the info argument; when no
        // sync is pending this returns true without posting.
        if (!UserInfoManager.get().isCloudNeedSync()) {
            return true;
        }
        UserInfoAPI.PostUserInfoResult postResult = UserInfoAPI.postUserInfo(context, info);
        // On success a non-empty avatar URL from the server replaces the local one, then info is
        // marked synced and saved; on failure info is left as it was and false is returned.
        if (postResult.success) {
            if (!TextUtils.isEmpty(postResult.avatarUrl)) {
                info.setAvatar(postResult.avatarUrl);
            }
            info.setCloudSynced();
            UserInfoManager.save(info);
        }
        return postResult.success;
    }

    public static void syncUserInfoToCloudAsync(final Context context, @NonNull final UserInfo info) {
        Log.d(TAG, "Sync UserInfo To Cloud Async: " + info);
        // Runs syncUserInfoToCloud on an IO thread; its boolean result is dropped.
        Rx.io(new Runnable() {
            @Override
            public void run() {
                syncUserInfoToCloud(context, info);
            }
        }).safeSubscribe();
    }

    public static void syncUserInfoToWatch(Context context, @NonNull Transporter transporter) {
        UserInfo info = UserInfoManager.get();
        Log.d(TAG, "Sync UserInfo To Watch : " + info.toString());
        // An incomplete profile is sent to neither the service nor the watch.
        if (UserInfoManager.hasEmptyInfo(info)) {
            Log.w(TAG, "UserInfo is Empty : " + info);
            return;
        }
        // The service gets its copy first, then the watch receives the whole UserInfo as a
        // parcelable.
        sendUserInfoToService(context, info);
        DataBundle bundle = new DataBundle();
        bundle.putParcelable("UserInfo", info);
        transporter.send("com.normezo.watch.companion.transport.SyncUserInfo", bundle);
    }

    public static void syncUserSavedSelectedWatchFace(Context context) {
        syncUserSavedSelectedWatchFace(context, DeviceManager.getManager(context).getCurrentDevice());
    }

    public static void syncUserSavedSelectedWatchFace(Context context, Device device) {
        // Runs once per InitialState flag: after a first attempt with a device, the flag is set
        // even if no saved face was found, so later calls only log and return.
        if (!InitialState.isUserSavedWatchFaceSyncedToWatch() && device != null) {
            // The saved face is looked up by the device's CPU ID.
            WatchFace watchFace = WatchFaceManager.getManager().getUserSelectedWatchFace(context, device.getCpuId());
            Log.i(TAG, "Sync saved WatchFace from Cloud to Watch : " + watchFace);
            if (watchFace != null) {
                syncWatchFaceToWatch(context, watchFace.packageName, watchFace.serviceName);
            }
            InitialState.setUserSavedWatchFaceSyncedToWatch(true);
            return;
        }
        Log.w(TAG, "Device : " + device + " or already synced, Abort!!");
    }

    public static void syncUserSettingsToWatch(Transporter transporter, String key, Object value) {
        Log.d(TAG, "Sync UserSettings : " + key + ", " + value);
        // An empty key sends nothing; value is turned into text with String.valueOf, so a null
        // value is sent as the text "null".
        if (TextUtils.isEmpty(key)) {
            return;
        }
        DataBundle bundle = new DataBundle();
        bundle.putString("UserSettings", KeyValueUtil.toJsonStr(key, String.valueOf(value)));
        transporter.send("com.normezo.watch.companion.transport.SyncUserSettings", bundle);
    }

    /**
     * 同步表盘信息
     *
     * @param context
     * @param packageName
     * @param serviceName
     */
    public static void syncWatchFaceToWatch(Context context, String packageName, String serviceName) {
        Log.d(TAG, "Sync Selected New: <" + packageName + ", " + serviceName + ">");
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(serviceName)) {
            return;
        }

        // The face is sent both through the BGService_msg path and as a SetWatchFace transport
        // message. The once-only flag is then set, so a later syncUserSavedSelectedWatchFace will
        // not send the saved face again.
        sendWatchFaceSelection(context, packageName, serviceName);

        Transporter transporter = Transporter.get(context, "com.normezo.watch.companion");
        DataBundle bundle = new DataBundle();
        bundle.putString("packagename", packageName);
        bundle.putString("servicename", serviceName);
        transporter.send("com.normezo.watch.companion.transport.SetWatchFace", bundle);
        InitialState.setUserSavedWatchFaceSyncedToWatch(true);
    }

    public static void syncWidgetSortToWatch(Context context) {
        syncWidgetSortToWatch(context, Transporter.get(context, "com.normezo.watch.companion"));
    }

    public static void syncWidgetSortToWatch(Context context, @NonNull Transporter transporter) {
        Device device;
        String mac = InitialState.BindingState.sDevice;
        // While a binding is under way with a non-empty MAC, the device being bound is looked up
        // by that MAC; otherwise the current device is used, and null ends the call.
        if (!InitialState.BindingState.isBinding() || TextUtils.isEmpty(mac)) {
            device = DeviceManager.getManager(context).getCurrentDevice();
        } else {
            device = DeviceManager.getManager(context).find(mac);
        }
        if (device == null) {
            return;
        }
        String jsonStr = WatchWidgetNewManager.get().getSyncWidgetToWatchJsonStr(context, DeviceUtil.getNormezoModel(device));
        // The regex "\\\\" matches one backslash, so every backslash is removed; for example
        // "a\/b" becomes "a/b" before the same string goes to both the watch and the service.
        jsonStr = jsonStr.replaceAll("\\\\", "");
        Log.d(TAG, "Sync Widget To Watch : " + jsonStr);

        DataBundle bundle = new DataBundle();
        bundle.putString("json_str", jsonStr);
        transporter.send("com.normezo.watch.companion.transport.Widget", bundle);

        Intent msg_intent = new Intent(context, BGService_msg.class);
        msg_intent.setAction("com.normezo.watch.companion.transport.Widget");
        msg_intent.putExtra("url", "com.normezo.watch.companion.transport.Widget");
        Bundle b = new Bundle();
        b.putString("json_str", jsonStr);
        msg_intent.putExtra("bd", b);
        context.startService(msg_intent);
    }

    public static boolean waitCurrentDeviceChannelAvailable(Context context) {
        // Default wait of 10, the same value waitDeviceChannelAvailable passes.
        return waitCurrentDeviceChannelAvailable(context, 10);
    }

    public static boolean waitCurrentDeviceChannelAvailable(Context context, int timeOutInSeconds) {
        Device device = DeviceManager.getManager(context).getCurrentDevice();
        // Without a current device this returns false at once, without waiting.
        return device != null && waitForChannel(context, device, timeOutInSeconds);
    }

    public static boolean waitDeviceChannelAvailable(Context context, Device device) {
        return waitForChannel(context, device, 10);
    }
}
