package com.amap.api.maps;

import com.amap.api.maps.model.VisibleRegion;

/**
 * Stands in for AMap's Projection: the region the stand-in map shows at its camera.
 */
public final class Projection {
    private final VisibleRegion visibleRegion;

    Projection(VisibleRegion visibleRegion) {
        this.visibleRegion = visibleRegion;
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }
}
