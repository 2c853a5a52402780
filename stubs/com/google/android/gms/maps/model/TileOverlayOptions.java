package com.google.android.gms.maps.model;

/**
 * Stands in for Google Maps' TileOverlayOptions: the provider of a tile layer.
 */
public final class TileOverlayOptions {
    private TileProvider tileProvider;

    public TileOverlayOptions tileProvider(TileProvider provider) {
        tileProvider = provider;
        return this;
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }
}
