package com.amap.api.maps;

/**
 * Stands in for AMap's UiSettings: whether the stand-in map would show its my-location button.
 */
public final class UiSettings {
    private boolean myLocationButtonEnabled;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }
}
