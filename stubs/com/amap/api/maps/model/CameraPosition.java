package com.amap.api.maps.model;

/**
 * Stands in for AMap's CameraPosition: where the stand-in map looks and at which zoom.
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
