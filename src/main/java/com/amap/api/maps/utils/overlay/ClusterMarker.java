package com.amap.api.maps.utils.overlay;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * One cluster of ClusterMarkerOverlay: the items gathered around the position of its first item,
 * and the marker that shows them.
 */
class ClusterMarker {
    private final LatLng mLatLng;
    private final List<ClusterMarkerOverlay.ClusterItemInterface> mClusterItems =
            new ArrayList<ClusterMarkerOverlay.ClusterItemInterface>();
    private Marker mMarker;

    ClusterMarker(LatLng latLng) {
        mLatLng = latLng;
    }

    void addClusterItem(ClusterMarkerOverlay.ClusterItemInterface item) {
        mClusterItems.add(item);
    }

    int getClusterCount() {
        return mClusterItems.size();
    }

    LatLng getCenterLatLng() {
        return mLatLng;
    }

    List<ClusterMarkerOverlay.ClusterItemInterface> getClusterItems() {
        return mClusterItems;
    }

    void setMarker(Marker marker) {
        mMarker = marker;
    }

    Marker getMarker() {
        return mMarker;
    }
}
