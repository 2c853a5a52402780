package com.normezo.watch.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Checks of the app's runtime permissions.
 */
public final class AndroidPermissions {

    private AndroidPermissions() {
    }

    /** Whether the app holds permission (e.g. "android.permission.READ_CONTACTS"). */
    public static boolean checkGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Whether the app may read the contacts (the names shown with call notifications). */
    public static boolean checkReadContacts(Context context) {
        return checkGranted(context, Manifest.permission.READ_CONTACTS);
    }
}
