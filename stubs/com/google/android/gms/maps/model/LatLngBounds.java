package com.google.android.gms.maps.model;

/**
 * Stands in for Google Maps' LatLngBounds: the box from southwest to northeast.
 */
public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    /** Grows a box around the positions included; build() without any throws. */
    public static final class Builder {
        private double south = Double.NaN, west, north, east;

        public Builder include(LatLng point) {
            boolean first = Double.isNaN(south);
            south = first ? point.latitude : Math.min(south, point.latitude);
            north = first ? point.latitude : Math.max(north, point.latitude);
            west = first ? point.longitude : Math.min(west, point.longitude);
            east = first ? point.longitude : Math.max(east, point.longitude);
            return this;
        }

        public LatLngBounds build() {
            if (Double.isNaN(south)) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
