package com.google.android.gms.maps.model;

/**
 * Stands in for Google Maps' TileOverlayOptions: the provider of a tile layer; the stand-in map
 * draws no tiles, so the provider is not kept.
 */
public final class TileOverlayOptions {

    public TileOverlayOptions tileProvider(TileProvider provider) {
        return this;
    }
}
