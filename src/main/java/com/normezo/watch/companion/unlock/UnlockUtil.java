package com.normezo.watch.companion.unlock;

import android.app.KeyguardManager;
import android.content.Context;
import android.text.TextUtils;

import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.usersettings.UserSettings;
import com.normezo.watch.companion.usersettings.UserSettingsKeys;
import com.normezo.watch.companion.util.DeviceCompatibility;

/**
 * Unlocking the phone's screen with the watch (a MIUI feature): the phone's own state and the
 * app's settings of it.
 */
public class UnlockUtil {

    /** Whether screen unlock by watch is on for the current watch, the one of addressShort. */
    public static boolean hasUnlockByWatch(Context context, String addressShort) {
        Device device = DeviceManager.getManager(context).getCurrentDevice();
        return readScreenUnlockEnable(context) == 1 && device != null && !TextUtils.isEmpty(addressShort)
                && addressShort.equals(device.addressShort());
    }

    /** Whether the phone's screen lock has a password (or PIN, pattern). */
    public static boolean isSetPassword(Context context) {
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguard != null && keyguard.isKeyguardSecure();
    }

    /** Whether the phone can unlock its screen with the watch of watchAddress. */
    public static boolean isUseUnlockByWatch(Context context, String watchAddress) {
        return DeviceCompatibility.isSupportUnlockScreen(context) && !TextUtils.isEmpty(watchAddress);
    }

    /** 1 when screen unlock by the current watch is on, else 0. */
    public static int readScreenUnlockEnable(Context context) {
        return UserSettings.getInt(context.getContentResolver(), UserSettingsKeys.KEY_UNLOCK_SCREEN_ENABLE, 0);
    }

    public static void saveScreenUnlockEnable(Context context, int enable) {
        UserSettings.putInt(context.getContentResolver(), UserSettingsKeys.KEY_UNLOCK_SCREEN_ENABLE, enable);
    }

    /** Whether the user turned unlock by watch on at the watch's side. */
    public static boolean readIsUnlockUserOn(Context context) {
        return UserSettings.getBoolean(context.getContentResolver(), UserSettingsKeys.KEY_UNLOCK_SCREEN_USER_ON, false);
    }

    public static void saveIsUnlockUserOn(Context context, boolean on) {
        UserSettings.putBoolean(context.getContentResolver(), UserSettingsKeys.KEY_UNLOCK_SCREEN_USER_ON, on);
    }
}
