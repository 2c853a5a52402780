package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

/**
 * Stands in for the Weibo SDK's ImageObject (the Weibo SDK is not served): the picture of a share.
 */
public class ImageObject {

    public void setImageObject(Bitmap bitmap) {
    }
}
