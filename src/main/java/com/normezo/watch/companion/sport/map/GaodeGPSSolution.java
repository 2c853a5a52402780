package com.normezo.watch.companion.sport.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMap;
import com.normezo.watch.companion.sport.model.GPSPoint;
import com.normezo.watch.companion.sport.model.HeatmapData;
import com.normezo.watch.companion.sport.model.RouteLineInfo;

import java.util.List;

/**
 * The track map on AMap: a map drawn by GaodeMapPainter; once it has loaded (on the main thread
 * after creation) the loader puts its track on it.
 */
public class GaodeGPSSolution implements IGPSSolution {
    private final AMap map;
    private final GaodeMapPainter painter;

    public GaodeGPSSolution(Context context, final GPSSportTrackLoader loader) {
        map = new AMap(context);
        painter = new GaodeMapPainter(context, map);
        loader.setSolution(this);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loader.onMapLoaded();
            }
        });
    }

    @Override
    public void pauseMap() {
    }

    @Override
    public void resumeMap() {
    }

    @Override
    public void destroyMap() {
        map.clear();
    }

    @Override
    public void addMarker(List<GPSPoint> points, int metric) {
        painter.addMarker(points, metric);
    }

    @Override
    public void addMaskOverlay(boolean visible) {
        painter.addMaskOverlay(visible);
    }

    @Override
    public void destroy() {
        painter.destroy();
    }

    @Override
    public void drawGPSLine(List<GPSPoint> points, RouteLineInfo lineInfo) {
        if (points == null || points.isEmpty() || lineInfo == null) {
            return;
        }
        painter.drawPolyline(points, lineInfo);
    }

    @Override
    public void drawHeatmap(List<HeatmapData> data) {
        painter.drawHeatmap(data);
    }

    @Override
    public void location() {
        painter.location();
    }

    @Override
    public void mapScreenShot(final IOnMapScreenShotListener listener) {
        map.getMapScreenShot(new AMap.OnMapScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap) {
                listener.onMapScreenShot(bitmap);
            }
        });
    }

    @Override
    public void setDarkBackground(List<GPSPoint> points) {
        painter.addDarkOverlay(points);
    }

    @Override
    public void setHeatmapVisible(int type) {
        painter.setHeatmapVisible(type);
    }

    @Override
    public void setMapType(int type) {
    }

    @Override
    public void setMarkerVisible(int metric) {
        painter.setMarkerVisible(metric);
    }

    @Override
    public void setSpeedRange(float[] speedRange) {
        painter.setSpeedRange(speedRange);
    }

    @Override
    public void setSportType(int type) {
        painter.setSportTye(type);
    }

    @Override
    public void zoomToShowEntireTrack(List<GPSPoint> points) {
        zoomToShowEntireTrack(points, null);
    }

    @Override
    public void zoomToShowEntireTrack(List<GPSPoint> points, IMapAnimationCallback callback) {
        painter.zoomToShowEntireTrack(points, callback);
    }
}
