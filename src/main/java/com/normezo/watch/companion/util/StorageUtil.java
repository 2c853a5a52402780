package com.normezo.watch.companion.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the app keeps files on shared storage.
 */
public class StorageUtil {
    private static final String SHARE_STORE_DIR = "WatchManager";

    /** The app's folder of images made to be shared (in its external cache, else its cache). */
    public static File getShareDir(Context context) {
        File cache = context.getExternalCacheDir();
        return new File(cache != null ? cache : context.getCacheDir(), "share");
    }

    /** The image file that shares the page (type) of a sport record. */
    public static String getSharePath(Context context, long trackId, int type) {
        return new File(getShareDir(context), "sport_" + trackId + "_" + type + ".jpg").getAbsolutePath();
    }

    /** The folder under Pictures where shared images are saved for the gallery. */
    public static String getShareStoreDirPath() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                SHARE_STORE_DIR).getAbsolutePath();
    }

    /** A new image file in that folder (created if missing), named by the current time. */
    public static String getShareStorePath() {
        File dir = new File(getShareStoreDirPath());
        dir.mkdirs();
        return new File(dir, "share_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }
}
