package com.amap.api.maps.model;

import android.graphics.Bitmap;

/**
 * Stands in for AMap's BitmapDescriptor: the bitmap a marker shows.
 */
public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
