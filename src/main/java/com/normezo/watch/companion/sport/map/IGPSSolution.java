package com.normezo.watch.companion.sport.map;

import android.graphics.Bitmap;

import com.normezo.watch.companion.sport.model.GPSPoint;
import com.normezo.watch.companion.sport.model.HeatmapData;
import com.normezo.watch.companion.sport.model.RouteLineInfo;

import java.util.List;

/**
 * A track map on one map SDK: the map's life cycle, what it draws (through its MapPainter) and
 * its screenshot.
 */
public interface IGPSSolution {
    /** Given the map's screenshot. */
    interface IOnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);
    }

    void pauseMap();

    void resumeMap();

    void destroyMap();

    void addMarker(List<GPSPoint> points, int metric);

    void addMaskOverlay(boolean visible);

    void destroy();

    void drawGPSLine(List<GPSPoint> points, RouteLineInfo lineInfo);

    void drawHeatmap(List<HeatmapData> data);

    void location();

    void mapScreenShot(IOnMapScreenShotListener listener);

    void setDarkBackground(List<GPSPoint> points);

    void setHeatmapVisible(int type);

    void setMapType(int type);

    void setMarkerVisible(int metric);

    void setSpeedRange(float[] speedRange);

    void setSportType(int type);

    void zoomToShowEntireTrack(List<GPSPoint> points);

    void zoomToShowEntireTrack(List<GPSPoint> points, IMapAnimationCallback callback);
}
