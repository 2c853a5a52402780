package com.amap.api.maps;

import com.amap.api.maps.model.LatLngBounds;

/**
 * Stands in for AMap's CameraUpdate: a move that shows the bounds with a padding in pixels.
 */
public final class CameraUpdate {
    public final LatLngBounds bounds;
    public final int padding;

    CameraUpdate(LatLngBounds bounds, int padding) {
        this.bounds = bounds;
        this.padding = padding;
    }
}
