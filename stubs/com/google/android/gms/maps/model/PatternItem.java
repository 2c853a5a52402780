package com.google.android.gms.maps.model;

/**
 * Stands in for Google Maps' PatternItem: one dash or gap of a line's pattern, in pixels.
 */
public class PatternItem {
    public final float length;

    PatternItem(float length) {
        this.length = length;
    }
}
