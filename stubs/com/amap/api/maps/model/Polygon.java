package com.amap.api.maps.model;

/**
 * Stands in for AMap's Polygon: an area the stand-in map shows, as its options gave it.
 */
public final class Polygon {
    private final PolygonOptions options;
    private boolean visible = true;

    public Polygon(PolygonOptions options) {
        this.options = options;
    }

    public PolygonOptions getOptions() {
        return options;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
