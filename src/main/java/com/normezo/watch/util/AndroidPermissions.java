package com.normezo.watch.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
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

    /** Asks the user for permission (request code 0). */
    public static void request(Activity activity, String permission) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, 0);
    }

    /**
     * Whether the system no longer asks for permission by itself (the user refused it for good),
     * so the app has to tell the user how to grant it.
     */
    public static boolean checkShowRequestTip(Activity activity, String permission) {
        return !checkGranted(activity, permission)
                && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }
}
