package com.normezo.watch.companion.sport.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.normezo.watch.companion.sport.model.GPSPoint;
import com.normezo.watch.companion.sport.model.RouteLineInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * The track map on AMap: the route coloured by pace, start, pause and end markers, distance
 * markers of the unit shown, and the camera on the whole route.
 */
@RunWith(RobolectricTestRunner.class)
public class GaodeMapPainterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    static GPSPoint point(double lat, double lng, int attr, float speed) {
        GPSPoint p = new GPSPoint();
        p.mLatitude = lat;
        p.mLongitude = lng;
        p.setAttr(attr);
        p.setSpeed(speed);
        return p;
    }

    static GPSPoint marker(double lat, double lng, int index, int type) {
        GPSPoint p = point(lat, lng, 1, 0);
        p.setIndex(index);
        p.setType(type);
        return p;
    }

    private LatLng gcj(GPSPoint p) {
        return AMapUtil.convertToLatLng(context, p);
    }

    @Test
    public void drawsTheRouteByPaceWithItsMarkersAndShowsItWhole() {
        AMap map = new AMap(context);
        GaodeMapPainter painter = new GaodeMapPainter(context, map);
        painter.setSportTye(1);
        painter.setSpeedRange(new float[]{2, 6});
        // a run, a pause at the third point, and a run after it
        List<GPSPoint> route = Arrays.asList(point(39.90, 116.40, 1, 6), point(39.91, 116.40, 1, 4),
                point(39.92, 116.40, 2, 2), point(39.93, 116.41, 1, 4), point(39.94, 116.41, 1, 4));
        RouteLineInfo info = new RouteLineInfo();
        info.mIsMarkStart = true;
        info.mIsMarkEnd = true;
        info.mColor = 0xFF888888;
        painter.drawPolyline(route, info);

        List<Polyline> lines = map.getPolylines();
        assertEquals(3, lines.size());
        PolylineOptions first = lines.get(0).getOptions();
        assertEquals(Arrays.asList(gcj(route.get(0)), gcj(route.get(1)), gcj(route.get(2))), lines.get(0).getPoints());
        assertTrue(first.isUseGradient());
        // fastest red-orange, middle yellow, slowest green
        assertEquals(Arrays.asList(0xFFFF4414, 0xFFFFD400, 0xFF48E92F), first.getColorValues());
        PolylineOptions gap = lines.get(1).getOptions();
        assertTrue(gap.isDottedLine());
        assertEquals(0xFF888888, gap.getColor());
        assertEquals(Arrays.asList(gcj(route.get(2)), gcj(route.get(3))), lines.get(1).getPoints());
        // start, pause and end
        List<Marker> markers = map.getMapScreenMarkers();
        assertEquals(3, markers.size());
        assertEquals(gcj(route.get(0)), markers.get(0).getPosition());
        assertEquals(gcj(route.get(2)), markers.get(1).getPosition());
        assertEquals(gcj(route.get(4)), markers.get(2).getPosition());
        assertFalse(map.isMyLocationEnabled());

        painter.addMarker(Arrays.asList(marker(39.91, 116.40, 1, 0), marker(39.92, 116.40, 2, 0),
                marker(39.925, 116.40, 1, 1)), 0);
        painter.setMarkerVisible(1);
        List<Marker> distance = map.getMapScreenMarkers().subList(3, 6);
        assertFalse(distance.get(0).isVisible());
        assertTrue(distance.get(2).isVisible());
        painter.setMarkerVisible(0);
        assertTrue(distance.get(0).isVisible() && distance.get(1).isVisible());
        assertFalse(distance.get(2).isVisible());

        painter.zoomToShowEntireTrack(route, null);
        LatLng target = map.getCameraPosition().target;
        assertEquals((gcj(route.get(0)).latitude + gcj(route.get(4)).latitude) / 2, target.latitude, 1e-9);
        assertEquals(1, map.getCameraUpdates().size());
    }

    @Test
    public void complexSportsTakeTheHighlightAndAnEvenTrackTheFastColour() {
        AMap map = new AMap(context);
        GaodeMapPainter painter = new GaodeMapPainter(context, map);
        List<GPSPoint> route = Arrays.asList(point(39.90, 116.40, 1, 3), point(39.91, 116.40, 1, 3));
        painter.setSpeedRange(new float[]{3, 3});
        painter.addPolyline(route, new RouteLineInfo());
        assertEquals(Arrays.asList(0xFFFF4414, 0xFFFF4414), map.getPolylines().get(0).getOptions().getColorValues());
        painter.setSportTye(2001);
        painter.addPolyline(route, new RouteLineInfo());
        assertEquals(0xFFF17456, map.getPolylines().get(1).getOptions().getColor());
    }
}
