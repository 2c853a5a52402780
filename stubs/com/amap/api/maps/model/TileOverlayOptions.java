package com.amap.api.maps.model;

/**
 * Stands in for AMap's TileOverlayOptions: the provider of a tile layer (here a heat map).
 */
public final class TileOverlayOptions {
    private HeatmapTileProvider tileProvider;

    public TileOverlayOptions tileProvider(HeatmapTileProvider provider) {
        tileProvider = provider;
        return this;
    }

    public HeatmapTileProvider getTileProvider() {
        return tileProvider;
    }
}
