package com.normezo.watch.notification.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.normezo.watch.util.Log;

import java.util.Arrays;

/**
 * Parcel, text and icon helpers for the notification records.
 */
class Utils {

    /**
     * An icon as a bitmap. canRecycle is false when the bitmap belongs to the drawable that the
     * resources keep, so that it must not be recycled.
     */
    static class BitmapExtender {
        Bitmap bitmap;
        boolean canRecycle;
    }

    static void writeBmp(Parcel dest, Bitmap bitmap) {
        dest.writeInt(bitmap != null ? 1 : 0);
        if (bitmap != null) {
            bitmap.writeToParcel(dest, 0);
        }
    }

    static Bitmap readBmp(Parcel source) {
        return source.readInt() != 0 ? Bitmap.CREATOR.createFromParcel(source) : null;
    }

    /** Reads what Parcel.writeParcelableArray wrote, as an array of the given type (null stays null). */
    static <T extends Parcelable> T[] readParcelableArray(Parcel source, Class<T[]> type) {
        Parcelable[] items = source.readParcelableArray(type.getComponentType().getClassLoader());
        return items == null ? null : Arrays.copyOf(items, items.length, type);
    }

    static String toString(CharSequence text) {
        return text == null ? null : text.toString();
    }

    static String[] toStringArray(CharSequence[] texts) {
        if (texts == null) {
            return null;
        }
        String[] strings = new String[texts.length];
        for (int i = 0; i < texts.length; i++) {
            strings[i] = toString(texts[i]);
        }
        return strings;
    }

    /** The drawable resource iconId of package pkg as a bitmap, or null when it can't be had. */
    static BitmapExtender retrieveBitmap(Context context, String pkg, int iconId) {
        try {
            return toBitmap(context.getPackageManager().getResourcesForApplication(pkg).getDrawable(iconId, null));
        } catch (Exception e) {
            Log.w("Noti-Utils", "No icon " + iconId + " in " + pkg, e);
            return null;
        }
    }

    /** The launcher icon of package pkg as a bitmap, or null when it isn't installed. */
    static BitmapExtender retrieveAppIcon(Context context, String pkg) {
        try {
            PackageManager pm = context.getPackageManager();
            return toBitmap(pm.getApplicationIcon(pm.getApplicationInfo(pkg, 0)));
        } catch (Exception e) {
            Log.w("Noti-Utils", "No app icon for " + pkg, e);
            return null;
        }
    }

    static BitmapExtender toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        BitmapExtender extender = new BitmapExtender();
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            extender.bitmap = ((BitmapDrawable) drawable).getBitmap();
            extender.canRecycle = false;
        } else {
            extender.bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1),
                    Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(extender.bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            extender.canRecycle = true;
        }
        return extender;
    }
}
