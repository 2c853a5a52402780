package com.normezo.watch.companion.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

/**
 * Facts about the phone the app runs on.
 */
public class AppUtil {

    public static String getPhoneBrand() {
        return Build.BRAND;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    /** The phone's Android release, e.g. "14". */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The app's version name from its manifest, or "" if the package can't be read. */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The version name and code, e.g. "1.0_1". */
    public static String getVersionNameAndCode(Context context) {
        return getVersionName(context) + "_" + getVersionCode(context);
    }

    /** The locale the app's resources use. */
    public static Locale getLocale(Context context) {
        return context.getResources().getConfiguration().locale;
    }

    /** The app's version code from its manifest, or 0 if the package can't be read. */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** The channel the app was published on: the manifest's UMENG_CHANNEL meta-data, or null. */
    public static String getMetaDataChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Whether the app shows Chinese (its configuration's language is zh). */
    public static boolean isZh(Context context) {
        return "zh".equals(context.getResources().getConfiguration().locale.getLanguage());
    }

    /** Whether the app shows simplified Chinese (zh_CN). */
    public static boolean isZhCN(Context context) {
        return isZh(context) && "CN".equals(getLocaleCountry(context));
    }

    /** Whether an app with the package name is installed. */
    public static boolean isAppExists(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The country of the language the app shows, e.g. "CN" or "TW" (empty when it names none). */
    public static String getLocaleCountry(Context context) {
        return context.getResources().getConfiguration().locale.getCountry();
    }

    /** The language the app shows, e.g. "zh" or "en". */
    public static String getLocaleLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /** The app's language and country, e.g. "zh_CN" or "en_US". */
    public static String getLocaleStr(Context context) {
        return context.getResources().getConfiguration().locale.toString();
    }
}
