package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stands in for AMap's Polyline: a line the stand-in map shows, as its options gave it.
 */
public class Polyline {
    private final Collection<Polyline> layer;
    private final PolylineOptions options;
    private List<LatLng> points;

    public Polyline(Collection<Polyline> layer, PolylineOptions options) {
        this.layer = layer;
        this.options = options;
        points = new ArrayList<>(options.getPoints());
    }

    public void remove() {
        layer.remove(this);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public PolylineOptions getOptions() {
        return options;
    }
}
