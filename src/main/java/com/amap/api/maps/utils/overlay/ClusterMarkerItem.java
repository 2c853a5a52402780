/*
 * Holds a fixed position and title for one clusterable point; the overlay reads only getPosition,
 * and getTitle is left for callers.
 */
package com.amap.api.maps.utils.overlay;

import com.amap.api.maps.model.LatLng;

public class ClusterMarkerItem implements ClusterMarkerOverlay.ClusterItemInterface {
    private LatLng mLatLng;
    private String mTitle;
    public ClusterMarkerItem(LatLng latlng, String title) {
        this.mLatLng = latlng;
        this.mTitle = title;
    }

    @Override
    public LatLng getPosition() {
        return mLatLng;
    }

    public String getTitle() {
        return mTitle;
    }
}
