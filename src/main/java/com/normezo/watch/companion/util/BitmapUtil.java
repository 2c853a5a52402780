package com.normezo.watch.companion.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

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
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return 1;
        }
        double reqWidth = options.outWidth / ratio;
        double reqHeight = options.outHeight / ratio;
        int inSampleSize = 1;
        while (options.outWidth / 2 / inSampleSize >= reqWidth && options.outHeight / 2 / inSampleSize >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * A new bitmap of first and second joined: second below first (vertical) or to its right, as
     * wide (or high) as the larger one. A null first gives a copy of second.
     */
    public static Bitmap connectBitmap(Bitmap first, Bitmap second, boolean vertical) {
        if (first == null) {
            return second.copy(Bitmap.Config.ARGB_8888, false);
        }
        int width = vertical ? Math.max(first.getWidth(), second.getWidth()) : first.getWidth() + second.getWidth();
        int height = vertical ? first.getHeight() + second.getHeight() : Math.max(first.getHeight(), second.getHeight());
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(first, 0, 0, null);
        canvas.drawBitmap(second, vertical ? 0 : first.getWidth(), vertical ? first.getHeight() : 0, null);
        return result;
    }

    /**
     * A new bitmap of base with mark drawn over its lower left corner, padding from the left edge
     * and margin from the bottom.
     */
    public static Bitmap joinBitmap(Bitmap base, Bitmap mark, float padding, float margin) {
        Bitmap result = base.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawBitmap(mark, padding, base.getHeight() - mark.getHeight() - margin, null);
        return result;
    }

    /** Writes the bitmap as JPEG of the quality (0 to 100) to path; false when it can't be written. */
    public static boolean saveBitmapToFile(String path, Bitmap bitmap, int quality) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            return false;
        }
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

    /** The drawable drawn at its own size (1 by 1 pixel when it has none) into a new bitmap. */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
