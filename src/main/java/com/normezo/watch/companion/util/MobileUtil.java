package com.normezo.watch.companion.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * Facts about the phone for the statistics the app reports: its ids, make, system, carrier,
 * network and screen. Ids the app may not read (no permission) are null.
 */
public class MobileUtil {
    private static MobileUtil sInstance;

    private final Context mContext;
    private final TelephonyManager mTelephony;

    private MobileUtil(Context context) {
        mContext = context.getApplicationContext();
        mTelephony = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static synchronized MobileUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MobileUtil(context);
        }
        return sInstance;
    }

    /** The phone's IMEI, or null when it can't be read. */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getSysImei() {
        try {
            return mTelephony.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    /** The SIM's phone number, or null when it can't be read. */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getSysPhone() {
        try {
            return mTelephony.getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }

    public String getBrand() {
        return Build.BRAND;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /** "MIUI" plus its version name on MIUI, else the build's display id. */
    public String getRomName() {
        if (DeviceCompatibility.MIUI.isMIUI(mContext)) {
            return "MIUI " + DeviceCompatibility.MIUI.getMIUIVersionName(mContext);
        }
        return Build.DISPLAY;
    }

    /** The name of the SIM's carrier ("" without a SIM). */
    public String getProvidersName() {
        return mTelephony.getSimOperatorName();
    }

    /** WIFI, MOBILE (with its subtype, e.g. "MOBILE LTE") or NONE. */
    public String getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "MOBILE " + info.getSubtypeName();
        }
        return info.getTypeName();
    }

    /** The screen's width and height in pixels, e.g. "1080x1920". */
    public String getResolution() {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    @SuppressLint("HardwareIds")
    public String getAndroidID() {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
