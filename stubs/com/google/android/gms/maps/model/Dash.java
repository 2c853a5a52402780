package com.google.android.gms.maps.model;

/**
 * Stands in for Google Maps' Dash: a drawn piece of a line's pattern.
 */
public final class Dash extends PatternItem {
    public Dash(float length) {
        super(length);
    }
}
