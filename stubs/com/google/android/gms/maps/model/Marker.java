package com.google.android.gms.maps.model;

import java.util.Collection;

/**
 * Stands in for Google Maps' Marker: what the stand-in map shows for one marker.
 */
public final class Marker {
    private final Collection<Marker> layer;
    private LatLng position;
    private final BitmapDescriptor icon;
    private float anchorV = 1f;
    private boolean visible = true;
    private Object tag;

    public Marker(Collection<Marker> layer, MarkerOptions options) {
        this.layer = layer;
        position = options.getPosition();
        icon = options.getIcon();
    }

    public void remove() {
        layer.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setAnchor(float u, float v) {
        anchorV = v;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
