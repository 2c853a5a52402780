package com.facebook.share.model;

import android.graphics.Bitmap;

/**
 * Stands in for the Facebook share SDK's SharePhoto (the Facebook SDK is a stand-in here).
 */
public final class SharePhoto {

    /** Builds a photo from a bitmap. */
    public static final class Builder {

        public Builder setBitmap(Bitmap bitmap) {
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto();
        }
    }
}
