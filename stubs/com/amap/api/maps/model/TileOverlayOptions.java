package com.amap.api.maps.model;

/**
 * Stands in for AMap's TileOverlayOptions: the provider of a tile layer (here a heat map); the
 * stand-in map draws no tiles, so the provider is not kept.
 */
public final class TileOverlayOptions {

    public TileOverlayOptions tileProvider(HeatmapTileProvider provider) {
        return this;
    }
}
