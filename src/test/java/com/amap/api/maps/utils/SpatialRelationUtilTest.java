package com.amap.api.maps.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Pair;

import com.amap.api.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * The nearest point on a line: the start index of the nearest segment and the foot on it.
 */
@RunWith(RobolectricTestRunner.class)
public class SpatialRelationUtilTest {
    @Test
    public void findsTheNearestPointOnTheLine() {
        List<LatLng> line = Arrays.asList(new LatLng(0, 0), new LatLng(4, 0), new LatLng(4, 4));
        Pair<Integer, LatLng> foot = SpatialRelationUtil.calShortestDistancePoint(line, new LatLng(1, 3));
        assertEquals(0, (int) foot.first);
        assertEquals(new LatLng(1, 0), foot.second);
        foot = SpatialRelationUtil.calShortestDistancePoint(line, new LatLng(5, 2));
        assertEquals(1, (int) foot.first);
        assertEquals(new LatLng(4, 2), foot.second);
        // beyond the end: the end point; on a vertex: that vertex
        assertEquals(new LatLng(4, 4), SpatialRelationUtil.calShortestDistancePoint(line, new LatLng(4, 9)).second);
        assertEquals(2, (int) SpatialRelationUtil.calShortestDistancePoint(line, new LatLng(4, 4)).first);
        assertNull(SpatialRelationUtil.calShortestDistancePoint(line.subList(0, 1), new LatLng(1, 1)));
    }
}
