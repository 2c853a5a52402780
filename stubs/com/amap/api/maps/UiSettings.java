package com.amap.api.maps;

/**
 * Stands in for AMap's UiSettings: the stand-in map draws no controls, so the settings are taken and dropped.
 */
public final class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
