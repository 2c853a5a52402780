package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stands in for AMap's HeatmapTileProvider: the positions a heat map layer is drawn from.
 */
public final class HeatmapTileProvider {
    private final List<LatLng> data;

    private HeatmapTileProvider(List<LatLng> data) {
        this.data = data;
    }

    public List<LatLng> getData() {
        return data;
    }

    /** Collects the positions of a heat map layer. */
    public static final class Builder {
        private final List<LatLng> data = new ArrayList<>();

        public Builder data(Collection<LatLng> latLngs) {
            data.addAll(latLngs);
            return this;
        }

        public HeatmapTileProvider build() {
            return new HeatmapTileProvider(data);
        }
    }
}
