package com.amap.api.maps.utils.overlay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Cluster markers: items closer than the cluster size (pixels, in metres at the camera's scale)
 * to a cluster's first item join it; a camera move re-clusters them at the new scale.
 */
@RunWith(RobolectricTestRunner.class)
public class ClusterMarkerOverlayTest {
    /** Metres per degree of latitude on the distance's sphere. */
    private static final double METERS_PER_DEGREE = 6371008.8 * Math.PI / 180;

    private static List<Integer> clusterSizesWithin(AMap map, int expected) throws InterruptedException {
        List<Integer> sizes = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            // old markers go when their fade-out ends on the main thread
            shadowOf(Looper.getMainLooper()).idle();
            sizes.clear();
            for (Marker marker : map.getMapScreenMarkers()) {
                sizes.add(((ClusterMarker) marker.getObject()).getClusterCount());
            }
            if (sizes.size() == expected) {
                break;
            }
            Thread.sleep(50);
        }
        Collections.sort(sizes);
        return sizes;
    }

    @Test
    public void groupsItemsWithinTheDistanceAndRegroupsOnCameraChange() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        AMap map = new AMap(context);
        LatLng a = new LatLng(39.9, 116.4);
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(new LatLng(39.8, 116.3),
                new LatLng(40.0, 116.5)), 0));
        double distance = map.getScalePerPixel() * 50;
        ClusterMarkerOverlay overlay = new ClusterMarkerOverlay(map, 50, context);
        overlay.addClusterItem(new ClusterMarkerItem(a, "a"));
        overlay.addClusterItem(new ClusterMarkerItem(new LatLng(a.latitude + 0.9 * distance / METERS_PER_DEGREE, a.longitude), "b"));
        overlay.addClusterItem(new ClusterMarkerItem(new LatLng(a.latitude - 1.1 * distance / METERS_PER_DEGREE, a.longitude), "c"));
        // outside the visible region: not shown
        overlay.addClusterItem(new ClusterMarkerItem(new LatLng(41, 116.4), "d"));
        assertEquals(Arrays.asList(1, 2), clusterSizesWithin(map, 2));

        map.animateCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(new LatLng(30, 110),
                new LatLng(50, 125)), 0));
        assertEquals(Arrays.asList(4), clusterSizesWithin(map, 1));
        overlay.onDestroy();
    }
}
