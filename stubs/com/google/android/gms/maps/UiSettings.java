package com.google.android.gms.maps;

/**
 * Stands in for Google Maps' UiSettings: which gestures and controls the stand-in map would allow.
 */
public final class UiSettings {
    private boolean rotateGestures = true, tiltGestures = true, zoomControls = true, mapToolbar = true;

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGestures = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControls;
    }
}
