package com.google.android.gms.maps;

/**
 * Stands in for Google Maps' OnMapReadyCallback: told when a map fragment's map is ready.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
