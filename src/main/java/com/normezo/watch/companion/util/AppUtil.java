package com.normezo.watch.companion.util;

import android.os.Build;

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
}
