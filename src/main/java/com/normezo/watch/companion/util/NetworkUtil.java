package com.normezo.watch.companion.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.normezo.watch.hmwatchmanager.R;

/**
 * The phone's network state.
 */
public final class NetworkUtil {

    private NetworkUtil() {
    }

    /** Whether the phone has a connected network. */
    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Whether the phone is online; when it is not, the user is told so in a toast. Callers go on
     * with a network action only on true.
     */
    public static boolean offlineChecking(Context context) {
        if (isOnline(context)) {
            return true;
        }
        Toast.makeText(context, R.string.network_not_available, Toast.LENGTH_SHORT).show();
        return false;
    }
}
