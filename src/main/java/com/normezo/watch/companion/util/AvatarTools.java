package com.normezo.watch.companion.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * Where the avatar pictures the user takes go.
 */
public final class AvatarTools {
    private static final String IMAGE_NAME = "avatar_image.jpg";

    private AvatarTools() {
    }

    /** Whether external storage (the SD card) is mounted, where the camera writes the photo. */
    public static boolean isSdcardExisting() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The file the camera writes the new avatar photo to, in the app's folder on external storage;
     * the same for every call, so the result handler finds the photo there.
     */
    public static Uri getImageUri(Context context) {
        return Uri.fromFile(new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), IMAGE_NAME));
    }
}
