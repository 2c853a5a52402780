package com.normezo.watch.companion.ximalaya;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.google.gson.Gson;
import com.normezo.watch.companion.CompanionApplication;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Log;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.Arrays;
import java.util.Locale;

/**
 * What the audio content screens share: handing tracks to the watch's audio player (its module on
 * the watch link, bound when the app starts), the watch's free space (as the watch last reported
 * it, in KB) and how sizes and play counts are shown.
 */
public final class XimalayaUtils {
    /** The watch's audio player on the watch link. */
    public static final String MODULE = "com.normezo.watch.ximalaya";
    /** Hands the player tracks to download: "tracks", a JSON array of tracks as the API gives them. */
    public static final String ACTION_DOWNLOAD = "com.normezo.watch.ximalaya.download";
    private static final String TAG = "XimalayaUtils";

    private XimalayaUtils() {
    }

    public static String tracksToJsonList(Track... tracks) {
        return new Gson().toJson(Arrays.asList(tracks));
    }

    /** Sends the watch the tracks to download (tracksToJsonList). */
    public static void sendDownLoadCommand(String tracks) {
        Log.d(TAG, "Download on the watch: " + tracks);
        DataBundle data = new DataBundle();
        data.putString("tracks", tracks);
        Transporter.get(CompanionApplication.getContext(), MODULE).send(ACTION_DOWNLOAD, data);
    }

    /** Tells the user that the watch must be connected first. */
    public static void showChannelDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.xima_watch_disconnected)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** A size in bytes as MB with one decimal, e.g. "1.5 MB". */
    public static String getAlbumSize(long bytes, Context context) {
        return context.getString(R.string.xima_size_mb, bytes / 1024f / 1024f);
    }

    /** A play count as it is below 10,000, else in K or M with one decimal (12345 gives "12.3K"). */
    public static String getStringPlayCount(long count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        if (count < 1000000) {
            return String.format(Locale.US, "%.1fK", count / 1000f);
        }
        return String.format(Locale.US, "%.1fM", count / 1000000f);
    }

    /** The current watch's free and total space in GB, e.g. "1.50/4.00 GB". */
    public static String getWatchSpace(Context context) {
        return String.format(Locale.US, "%.2f/%.2f GB", getWatchSpaceRest(context) / 1024f / 1024f,
                getWatchSpaceTotal(context) / 1024f / 1024f);
    }

    /** The current watch's total space in KB, 0 without a watch. */
    public static long getWatchSpaceTotal(Context context) {
        Device device = DeviceManager.getManager(context).getCurrentDevice();
        return device == null ? 0 : device.info().storageTotal();
    }

    /** The current watch's free space in KB, 0 without a watch. */
    public static long getWatchSpaceRest(Context context) {
        Device device = DeviceManager.getManager(context).getCurrentDevice();
        return device == null ? 0 : device.info().storageAvailable();
    }
}
