package com.normezo.watch.companion.unlock;

import android.app.KeyguardManager;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.normezo.watch.companion.usersettings.UserSettings;
import com.normezo.watch.companion.usersettings.UserSettingsKeys;
import com.normezo.watch.companion.util.Box;

/**
 * Unlocking the phone's screen with the watch (MIUI): the phone's lock, the device MIUI unlocks
 * with, and the user's settings for it.
 */
public final class UnlockUtil {
    /** Where MIUI keeps the Bluetooth address of the device that unlocks the screen. */
    static final String MIUI_UNLOCK_DEVICE = "miui_bluetooth_unlock_device";

    private UnlockUtil() {
    }

    /** Whether the phone's screen has a lock (PIN, pattern or password). */
    public static boolean isSetPassword(Context context) {
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguard != null && keyguard.isKeyguardSecure();
    }

    /** Whether MIUI unlocks the screen with the device at watchAddress. */
    public static boolean isUseUnlockByWatch(Context context, String watchAddress) {
        String unlockDevice = Settings.Secure.getString(context.getContentResolver(), MIUI_UNLOCK_DEVICE);
        return !TextUtils.isEmpty(watchAddress) && watchAddress.equalsIgnoreCase(unlockDevice);
    }

    /**
     * Whether the watch whose address ends in addressShort unlocks the screen: MIUI unlocks with
     * the random address that watch gave (Box.getWatchRandomAddress).
     */
    public static boolean hasUnlockByWatch(Context context, String addressShort) {
        return !TextUtils.isEmpty(addressShort) && addressShort.equalsIgnoreCase(Box.getWatchRandomAddressOwner())
                && isUseUnlockByWatch(context, Box.getWatchRandomAddress());
    }

    /** 1 when screen unlock by the watch is on, else 0. */
    public static int readScreenUnlockEnable(Context context) {
        return UserSettings.getInt(context.getContentResolver(), UserSettingsKeys.KEY_UNLOCK_SCREEN_ENABLE, 0);
    }

    public static void saveScreenUnlockEnable(Context context, int enable) {
        UserSettings.putInt(context.getContentResolver(), UserSettingsKeys.KEY_UNLOCK_SCREEN_ENABLE, enable);
    }

    /** The user's own switch for screen unlock; on until turned off. */
    public static boolean readIsUnlockUserOn(Context context) {
        return UserSettings.getBoolean(context.getContentResolver(), UserSettingsKeys.KEY_UNLOCK_SCREEN_USER_ON, true);
    }

    public static void saveIsUnlockUserOn(Context context, boolean on) {
        UserSettings.putBoolean(context.getContentResolver(), UserSettingsKeys.KEY_UNLOCK_SCREEN_USER_ON, on);
    }
}
