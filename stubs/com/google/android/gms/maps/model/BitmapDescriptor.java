package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Stands in for Google Maps' BitmapDescriptor: the bitmap a marker shows.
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
