package com.google.android.gms.maps.model;

/**
 * Stands in for Google Maps' TileProvider: the source of a tile layer.
 */
public interface TileProvider {
}
