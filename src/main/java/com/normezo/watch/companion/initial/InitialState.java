/*
 * Holds the app's onboarding state and opens the screens of the setup flow through static helpers,
 * with no instances. Persistent flags, such as initialled, logged in, new user and tips already
 * shown, are read and written through Box. The bind mode in sBindState and the pairing progress in
 * BindingState live in static fields shared across the process. The navigation helpers build
 * intents for login, device binding, QR scanning, tips and the main page. toBind and
 * toBindClearTask set sBindState first and then open DeviceInitBindActivity.
 */
package com.normezo.watch.companion.initial;

import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.util.Log;

import com.normezo.watch.companion.PlayFlavor;
import com.normezo.watch.companion.account.UserInfoManager;
import com.normezo.watch.companion.config.Config;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.notification.NotificationPermissionTipActivity;
import com.normezo.watch.companion.ui.MainActivity;
import com.normezo.watch.companion.ui.activity.DeviceBindScanQRActivity;
import com.normezo.watch.companion.ui.activity.DeviceBindScanQRLetvActivity;
import com.normezo.watch.companion.ui.activity.DeviceBindingTipActivity;
import com.normezo.watch.companion.ui.activity.DeviceInitBindActivity;
import com.normezo.watch.companion.ui.activity.LoginActivity;
import com.normezo.watch.companion.util.Analytics;
import com.normezo.watch.companion.util.Box;
import com.normezo.watch.companion.util.DeviceCompatibility;
import com.normezo.watch.companion.util.NetworkUtil;

public final class InitialState {
    public static final String ACTION_LOW_BATTERY = "com.normezo.watch.lowbattery";
    public static final String ACTION_OLD_VERSION = "com.normezo.watch.oldversion";
    private static final String TAG = "InitialState";

    /**
     * The BIND_* values are the modes stored in sBindState. toBind and toBindClearTask choose
     * BIND_FIRST_TIME when reset is requested, BIND_NEW_DEVICE when a device is already bound, and
     * BIND_START otherwise.
     */
    public static final int BIND_FIRST_TIME = 10;
    public static final int BIND_START = 11;
    public static final int BIND_NEW_DEVICE = 12;

    /**
     * This field is process-wide and not persisted. It starts as BIND_FIRST_TIME each time the
     * class is loaded, so isFirstBind is true until setBindState, toBind or toBindClearTask
     * changes it.
     */
    public static int sBindState = BIND_FIRST_TIME;
    public static boolean sNeedContinueLoginSuccess = false;

    private InitialState() {

    }

    private static void startDeviceInitBind(Context context) {
        context.startActivity(new Intent(context, DeviceInitBindActivity.class));
    }

    public static void setBindState(int state) {
        sBindState = state;
    }

    /**
     * Tracks one binding attempt in static fields shared across the process. The constants are
     * tested as bits: PAIR_SUCCESS is 8, and RESTORE (24 = 16 + 8), NOT_RESTORE (40 = 32 + 8) and
     * FINISH (72 = 64 + 8) all contain that bit, so isPairSuccess stays true after the flow moves
     * past pairing.
     */
    public static final class BindingState {
        public static final int STATE_CANCEL = 0;
        public static final int STATE_START = 1;
        public static final int STATE_PAIR_CANCELED = 1;
        public static final int STATE_SCAN_QR_SUCCESS = 2;
        public static final int STATE_PAIR_CONFIRMED = 4;
        public static final int STATE_PAIR_SUCCESS = 8;
        public static final int STATE_RESTORE = 24;
        public static final int STATE_NOT_RESTORE = 40;
        public static final int STATE_FINISH = 72;

        /**
         * Only fail sets this, and fail leaves sState unchanged. Nothing in this class resets it,
         * so clear keeps the previous code.
         */
        public static int sFailCode;
        public static int sState = STATE_CANCEL;
        public static String sDevice = null;

        public static void start() {
            sState = STATE_START;
        }

        public static void notRestore() {
            sState = STATE_NOT_RESTORE;
        }

        public static void fail(int reason) {
            sFailCode = reason;
        }

        public static void pairCanceled() {
            sState = STATE_PAIR_CANCELED;
        }

        public static void pairSuccess() {
            // This only advances from STATE_PAIR_CONFIRMED; in any other state it leaves sState as
            // it is. For example, pairSuccess called after cancel leaves the state at
            // STATE_CANCEL.
            if (sState == STATE_PAIR_CONFIRMED) {
                sState = STATE_PAIR_SUCCESS;
            }
        }

        public static void pairConfirmed() {
            sState = STATE_PAIR_CONFIRMED;
        }

        public static void restore() {
            sState = STATE_RESTORE;
        }

        public static void scanQRSuccess() {
            sState = STATE_SCAN_QR_SUCCESS;
        }

        /**
         * The name is kept both in sDevice and in Box under "BindingDevice". getSavedBindingDevice
         * reads only Box, so it still returns the name after the static field is lost with the
         * process.
         */
        public static void saveBindingDevice(String name) {
            sDevice = name;
            Box.get().put("BindingDevice", sDevice);
        }

        public static String getSavedBindingDevice() {
            return Box.get().getString("BindingDevice");
        }

        public static void cancel() {
            sState = STATE_CANCEL;
        }

        public static void finish() {
            sState = STATE_FINISH;
        }

        /**
         * Resets the state, the in-memory name and the Box entry together, but leaves sFailCode
         * unchanged.
         */
        public static void clear() {
            sState = STATE_CANCEL;
            sDevice = null;
            Box.get().remove("BindingDevice");
        }

        public static int failCode() {
            return sFailCode;
        }

        /**
         * True for every state except STATE_CANCEL and STATE_FINISH, including STATE_START,
         * STATE_SCAN_QR_SUCCESS and STATE_RESTORE.
         */
        public static boolean isBinding() {
            return !isFinished() && !isCanceled();
        }

        public static boolean isRestoring() {
            // Both bits 16 and 8 must be set. STATE_RESTORE gives 24 & 24 = 24, while NOT_RESTORE
            // gives 40 & 24 = 8 and FINISH gives 72 & 24 = 8, so among the defined states only
            // STATE_RESTORE matches.
            return (sState & STATE_RESTORE) == STATE_RESTORE;
        }

        public static boolean isPairSuccess() {
            return (sState & STATE_PAIR_SUCCESS) == STATE_PAIR_SUCCESS;
        }

        public static boolean isCanceled() {
            return sState == STATE_CANCEL;
        }

        public static boolean isFinished() {
            return sState == STATE_FINISH;
        }
    }

    public static boolean isLowAndroidVersion() {
        // API level 18 is the lowest level accepted; toLowAndroidVersionTip shows the matching
        // message.
        return Build.VERSION.SDK_INT < 18;
    }

    public static boolean isFirstBind() {
        return sBindState == BIND_FIRST_TIME;
    }

    public static boolean isNewUser() {
        return Box.getNewUserTag();
    }

    public static void setNewUserTag(boolean newUser) {
        Box.putNewUserTag(newUser);
    }

    public static boolean isWhiteListTipDisplayed() {
        return Box.getWhiteListTipDisplayed();
    }

    public static void setWhiteListTipDisplayed(boolean hasDisplay) {
        Box.putWhiteListTipDisplayed(hasDisplay);
    }

    public static boolean isContactTipDisplayed() {
        return Box.getContactTipDisplayed();
    }

    public static boolean isUserSavedWatchFaceSyncedToWatch() {
        return Box.getUserSavedWatchFaceSynced();
    }

    public static void setUserSavedWatchFaceSyncedToWatch(boolean synced) {
        Box.putUserSavedWatchFaceSynced(synced);
    }

    public static void setContactTipDisplayed(boolean hasDisplay) {
        Box.putContactTipDisplayed(hasDisplay);
    }

    public static boolean isLowBattery(Context context) {
        // Registering a null receiver for the sticky battery broadcast returns the last battery
        // intent without subscribing. A null result means none was available, and then the method
        // reports the battery as not low.
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryStatus != null) {
            int batteryLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            Log.d(TAG, "Battery Level : " + batteryLevel);
            int batteryScale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            Log.d(TAG, "Battery Scale : " + batteryScale);
            // Converts the level to a percentage with integer division. For example, level 9 on
            // scale 200 gives 900 / 200 = 4, which is below 5 and counts as low.
            int batteryLevelInt = batteryLevel * 100 / batteryScale;
            Log.d(TAG, "Battery Level Int : " + batteryLevelInt);

            if (batteryLevelInt < 5) {
                return true;
            }
        }
        return false;
    }

    /**
     * get is the flag whether need user init
     *
     * @return the boolean is need init
     */
    public static boolean isNeedInitial() {
        return !Box.getInitialled();
    }

    /**
     * set the flag of user has been initialled
     *
     * @param inited
     */
    public static void setInitialled(boolean inited) {
        Box.putInitialled(inited);
    }

    /**
     * get is the flag whether need user login
     *
     * @return the boolean is need login
     */
    public static boolean isNeedLogin() {
        return !Box.getLogined();
    }
    public static boolean isNeedShowNLSTip() {
        return Box.getNeedShowNLSTip();
    }

    public static void setNeedShowNLSTip(boolean need) {
        Box.putNeedShowNLSTip(need);
    }

    /**
     * set the flag of user has been logined
     *
     * @param inited
     */
    public static void setLogined(boolean inited) {
        Box.putLogined(inited);
    }

    /**
     * get whether the user info still has empty entries to be set
     *
     * @return the boolean is need setting user info
     */
    public static boolean isNeedSettingUserInfo() {
        return UserInfoManager.hasEmptyInfo(UserInfoManager.get());
    }

    public static void toLogin(Context context) {
    	// Oversea builds take the login activity class from PlayFlavor; all other builds use
    	// LoginActivity.
    	Class loginActivityClass = Config.isOversea() ? PlayFlavor.toLogin() : LoginActivity.class;
        Intent loginIntent = new Intent(context, loginActivityClass);
        // NEW_TASK with CLEAR_TASK finishes every activity in the task, so login becomes the only
        // screen and back cannot return to an earlier one.
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(loginIntent);
    }

    public static boolean environmentVerifyForBinding(Context context) {
        // Bluetooth is checked before the network, so at most one tip is started per call. The
        // method returns true only when both checks pass.
        if (!isBluetoothOn()) {
            toBluetoothOnTip(context);
            return false;
        }
        if (!NetworkUtil.isOnline(context)) {
            toNetworkUnavailable(context);
            return false;
        }
        return true;
    }

    public static boolean isBluetoothOn() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return mBluetoothAdapter.isEnabled();
    }

    public static boolean isNeedBindDevice(Context context) {
        DeviceManager deviceManager = DeviceManager.getManager(context);
        return !deviceManager.hasBoundDevice();
    }

    public static void toSettingUserInfo(Context context) {
        // UserInfoManager.resetTempInfo is called before the tip activity starts.
        UserInfoManager.resetTempInfo();
        context.startActivity(new Intent(context, InitUserInfoTipActivity.class));
    }

    public static void toBindingTip(Context context, boolean restore) {
        Intent bindStartIntent = new Intent(context, DeviceBindingTipActivity.class);
        // The "Restore" boolean extra is passed on to DeviceBindingTipActivity unchanged.
        bindStartIntent.putExtra("Restore", restore);
        context.startActivity(bindStartIntent);
    }

    public static void toScan(Context context) {
        Intent scanIntent;
        // Letv phones get their own scanner activity; every other device uses
        // DeviceBindScanQRActivity.
        if (DeviceCompatibility.isLetvPhone()) {
            scanIntent = new Intent(context, DeviceBindScanQRLetvActivity.class);
        } else {
            scanIntent = new Intent(context, DeviceBindScanQRActivity.class);
        }
        context.startActivity(scanIntent);
    }

    public static void toBluetoothOnTip(Context context) {
        Intent tipIntent = new Intent(context, InitialBluetoothNetworkTipActivity.class);
        // The same tip activity serves both cases. The "normezo.watch.message" extra selects which
        // message it shows.
        tipIntent.putExtra("normezo.watch.message", "message.bluetooth.unavailable");
        context.startActivity(tipIntent);
    }

    public static void	 toNetworkUnavailable(Context context) {
        Intent tipIntent = new Intent(context, InitialBluetoothNetworkTipActivity.class);
        // This uses the same tip activity as toBluetoothOnTip and selects the network message key.
        tipIntent.putExtra("normezo.watch.message", "message.network.unavailable");
        context.startActivity(tipIntent);
    }

    public static void toEnableSystemNLSPermissionTip(Context context) {
        context.startActivity(new Intent(context, NotificationPermissionTipActivity.class));
    }

    public static void toEnableSystemNLSPermission(Context context) {
        try {
            // Opens the system notification listener settings by action string.
            context.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));

            // The event is logged only after startActivity returns. When no activity handles the
            // action, ActivityNotFoundException skips the event and the exception is only printed.
            Analytics.event(context, "NotificationAuthorityOpen", 1);
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }
    }

    public static void toBind(Context context, boolean reset) {
        // The mode must be set before the activity starts so that isFirstBind reflects it. For
        // example, reset false with a device already bound sets BIND_NEW_DEVICE, while reset true
        // always sets BIND_FIRST_TIME.
        setBindState(reset ? InitialState.BIND_FIRST_TIME : DeviceManager.getManager(context).hasBoundDevice() ? InitialState.BIND_NEW_DEVICE : InitialState.BIND_START);
        startDeviceInitBind(context);
    }

    public static void toBindClearTask(Context context, boolean reset) {
        setBindState(reset ? InitialState.BIND_FIRST_TIME : DeviceManager.getManager(context).hasBoundDevice() ? InitialState.BIND_NEW_DEVICE : InitialState.BIND_START);
        Intent initialIntent =new Intent(context, DeviceInitBindActivity.class);
        // Unlike toBind, this clears the task, so DeviceInitBindActivity becomes its root with
        // nothing earlier left on the back stack.
        initialIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(initialIntent);
    }

    public static void toMainPage(Context context) {
        Intent mainIntent = new Intent(context, MainActivity.class);
        // CLEAR_TOP finishes any activities above an existing MainActivity in the task. Both
        // main-page helpers send "ShowSplash" as false.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainIntent.putExtra("ShowSplash",false);
        context.startActivity(mainIntent);
    }

    public static void toMainPageClearTask(Context context) {
        Intent mainIntent = new Intent(context, MainActivity.class);
        // Clears the whole task and starts MainActivity as its only activity.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.putExtra("ShowSplash",false);
        context.startActivity(mainIntent);
    }

    public static void toLowAndroidVersionTip(Context context) {
        Intent tipIntent = new Intent(context, InitialNotSupportTipActivity.class);
        // Both not-supported tips use InitialNotSupportTipActivity. The intent action,
        // ACTION_OLD_VERSION or ACTION_LOW_BATTERY, selects which case it shows.
        tipIntent.setAction(ACTION_OLD_VERSION);
        context.startActivity(tipIntent);
    }

    public static void toLowBatteryTip(Context context) {
        Intent tipIntent = new Intent(context, InitialNotSupportTipActivity.class);
        tipIntent.setAction(ACTION_LOW_BATTERY);
        context.startActivity(tipIntent);
    }
}
