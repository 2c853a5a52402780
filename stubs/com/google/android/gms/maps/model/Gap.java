package com.google.android.gms.maps.model;

/**
 * Stands in for Google Maps' Gap: an empty piece of a line's pattern.
 */
public final class Gap extends PatternItem {
    public Gap(float length) {
        super(length);
    }
}
