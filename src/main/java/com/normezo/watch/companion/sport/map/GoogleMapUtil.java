package com.normezo.watch.companion.sport.map;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.normezo.watch.companion.sport.model.GPSPoint;

/**
 * GPS points to Google Maps positions. Google's map of China is drawn in GCJ-02 like AMap's, so a
 * track there is shifted as AMapUtil shifts it; elsewhere it keeps its GPS position. The first
 * point after resetStatus decides this for the whole track.
 */
public class GoogleMapUtil {
    private static Boolean shifted;

    /** A new map: the next track's first point decides again. */
    public static void resetStatus() {
        shifted = null;
    }

    /** Null for a point without a position. */
    public static LatLng convertToLatLng(Context context, GPSPoint p) {
        if (p.isMaskPoint()) {
            return null;
        }
        if (shifted == null) {
            shifted = AMapUtil.isLocForAmapAvailable(p.mLatitude, p.mLongitude);
        }
        if (!shifted) {
            return new LatLng(p.mLatitude, p.mLongitude);
        }
        com.amap.api.maps.model.LatLng gcj = AMapUtil.convertToLatLng(context, p);
        return new LatLng(gcj.latitude, gcj.longitude);
    }
}
