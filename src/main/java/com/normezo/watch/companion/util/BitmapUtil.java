package com.normezo.watch.companion.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap sizes, sampling and encoding for the images the app shares.
 */
public class BitmapUtil {

    /** Bytes the bitmap's pixels take. */
    public static int getBitmapSize(Bitmap bitmap) {
        return bitmap.getByteCount();
    }

    /**
     * The power-of-two sample size that shrinks the image file's sides by about ratio without
     * going below a ratio-th of them, e.g. 2 for a ratio of 2.24.
     */
    public static int calculateInSampleSize(String imagePath, double ratio) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        double reqWidth = options.outWidth / ratio;
        double reqHeight = options.outHeight / ratio;
        int inSampleSize = 1;
        while (options.outWidth / 2 / inSampleSize >= reqWidth && options.outHeight / 2 / inSampleSize >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /** The bitmap as JPEG of the quality (0 to 100); recycled afterwards when asked. */
    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        if (needRecycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }
}
