package com.normezo.watch.companion.sport.map;

import com.normezo.watch.companion.sport.model.GPSPoint;
import com.normezo.watch.companion.sport.model.RouteLineInfo;

import java.util.List;

/**
 * Puts one sport track on its track map: once the map has loaded, the route (coloured by the
 * speed range, with start and end markers), the distance markers of the unit shown, and a camera
 * that shows the whole route.
 */
public class GPSSportTrackLoader {
    private final int sportType;
    private final List<GPSPoint> points;
    private final float[] speedRange;
    private final List<GPSPoint> distanceMarkers;
    private final int metric;
    private IGPSSolution solution;

    public GPSSportTrackLoader(int sportType, List<GPSPoint> points, float[] speedRange,
                               List<GPSPoint> distanceMarkers, int metric) {
        this.sportType = sportType;
        this.points = points;
        this.speedRange = speedRange;
        this.distanceMarkers = distanceMarkers;
        this.metric = metric;
    }

    /** The map the track goes on; it calls onMapLoaded when ready. */
    public void setSolution(IGPSSolution solution) {
        this.solution = solution;
    }

    public void onMapLoaded() {
        solution.setSportType(sportType);
        solution.setSpeedRange(speedRange);
        RouteLineInfo lineInfo = new RouteLineInfo();
        lineInfo.mIsMarkStart = true;
        lineInfo.mIsMarkEnd = true;
        solution.drawGPSLine(points, lineInfo);
        solution.addMarker(distanceMarkers, metric);
        solution.setMarkerVisible(metric);
        solution.zoomToShowEntireTrack(points);
    }

    public void mapScreenShot(IGPSSolution.IOnMapScreenShotListener listener) {
        solution.mapScreenShot(listener);
    }
}
