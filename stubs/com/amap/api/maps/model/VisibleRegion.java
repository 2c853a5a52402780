package com.amap.api.maps.model;

/**
 * Stands in for AMap's VisibleRegion: the box the stand-in map shows.
 */
public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
