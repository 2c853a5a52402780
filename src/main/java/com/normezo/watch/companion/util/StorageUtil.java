package com.normezo.watch.companion.util;

import android.os.Environment;

import java.io.File;

/**
 * Where the app keeps files on shared storage.
 */
public class StorageUtil {
    private static final String SHARE_STORE_DIR = "WatchManager";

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
