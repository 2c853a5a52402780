package com.amap.api.maps;

import com.amap.api.maps.model.LatLngBounds;

/**
 * Stands in for AMap's CameraUpdateFactory.
 */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(bounds, padding);
    }
}
