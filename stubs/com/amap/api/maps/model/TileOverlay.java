package com.amap.api.maps.model;

/**
 * Stands in for AMap's TileOverlay: a tile layer the stand-in map shows.
 */
public final class TileOverlay {
    private final TileOverlayOptions options;
    private boolean visible = true;

    public TileOverlay(TileOverlayOptions options) {
        this.options = options;
    }

    public TileOverlayOptions getOptions() {
        return options;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
