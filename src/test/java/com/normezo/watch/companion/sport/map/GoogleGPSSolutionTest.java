package com.normezo.watch.companion.sport.map;

import static com.normezo.watch.companion.sport.map.GaodeMapPainterTest.marker;
import static com.normezo.watch.companion.sport.map.GaodeMapPainterTest.point;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.normezo.watch.companion.sport.R;
import com.normezo.watch.companion.sport.model.GPSPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * The track map on Google Maps: once its map fragment's map has loaded, the loader's track is
 * drawn (route, start and end, the distance markers of the unit) and the map shot for sharing.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleGPSSolutionTest {
    private GoogleMap map;

    @Test
    public void drawsTheLoadedTrackOnceTheMapHasLoaded() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(R.id.map);
        activity.setContentView(container);
        MapFragment fragment = new MapFragment();
        activity.getFragmentManager().beginTransaction().add(R.id.map, fragment).commitNow();
        // Zurich: outside China, so Google shows the GPS positions as they are
        List<GPSPoint> route = Arrays.asList(point(47.37, 8.54, 1, 3), point(47.38, 8.55, 1, 3));
        GPSSportTrackLoader loader = new GPSSportTrackLoader(1, route, new float[]{2, 4},
                Arrays.asList(marker(47.375, 8.545, 1, 0), marker(47.376, 8.546, 1, 1)), 0);
        loader.setSolution(new GoogleGPSSolution(activity, activity.getFragmentManager(), loader));
        shadowOf(Looper.getMainLooper()).idle();
        fragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(new LatLng(47.37, 8.54), new LatLng(47.38, 8.55)), map.getPolylines().get(0).getPoints());
        List<Marker> markers = map.getMarkers();
        assertEquals(4, markers.size());
        assertEquals(new LatLng(47.37, 8.54), markers.get(0).getPosition());
        assertEquals(new LatLng(47.38, 8.55), markers.get(1).getPosition());
        assertTrue(markers.get(2).isVisible());
        assertFalse(markers.get(3).isVisible());
        assertEquals(1, map.getCameraUpdates().size());
        assertFalse(map.getUiSettings().isZoomControlsEnabled());

        final Bitmap[] shot = new Bitmap[1];
        loader.mapScreenShot(new IGPSSolution.IOnMapScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap) {
                shot[0] = bitmap;
            }
        });
        assertNotNull(shot[0]);
    }
}
