package com.facebook.share.model;

import android.graphics.Bitmap;

/**
 * Stands in for the Facebook share SDK's SharePhoto (the Facebook SDK is a stand-in here).
 */
public final class SharePhoto {
    private final Bitmap bitmap;

    private SharePhoto(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Builds a photo from a bitmap. */
    public static final class Builder {
        private Bitmap bitmap;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(bitmap);
        }
    }
}
