/*
 * Hosts the sport track on Google Maps. The constructor posts setup to the main looper, which
 * finds the MapFragment, waits for the GoogleMap and then creates a GoogleMapPainter and
 * configures the map. Most IGPSSolution calls are forwarded to that painter. painter and googleMap
 * stay null until onMapReady runs, so calls that check painter for null do nothing before then.
 * loader.onMapLoaded is called once the map reports it has finished loading.
 */
package com.normezo.watch.companion.sport.map;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.normezo.watch.companion.sport.R;
import com.normezo.watch.companion.sport.model.GPSPoint;
import com.normezo.watch.companion.sport.model.HeatmapData;
import com.normezo.watch.companion.sport.model.RouteLineInfo;
import com.normezo.watch.companion.util.Box;

import java.util.List;

import unnamed.MapPainter;

public class GoogleGPSSolution implements IGPSSolution {

    private MapPainter painter;
    private MapFragment mapFragment;
    private GoogleMap googleMap;
    private Handler handler;

    public GoogleGPSSolution(final Context context, final FragmentManager fragmentManager, final
                             GPSSportTrackLoader
                                     loader) {
        // initMap is posted rather than called, so fragment and map calls run on the main thread
        // and the constructor returns before any map exists.
        handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {

                initMap(context, fragmentManager, loader);
            }
        });
    }

    private void initMap(final Context context, FragmentManager fragmentManager,
                         final GPSSportTrackLoader loader) {
        mapFragment = (MapFragment) fragmentManager.findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap_) {
                googleMap = googleMap_;
                painter = new GoogleMapPainter(context, googleMap);
                GoogleMapUtil.resetStatus();
                setupMap(loader);
            }
        });
    }

    @SuppressLint("MissingPermission")
    private void setupMap(final GPSSportTrackLoader loader) {
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                loader.onMapLoaded();
            }
        });

        UiSettings settings = googleMap.getUiSettings();
        settings.setRotateGesturesEnabled(false);
        settings.setTiltGesturesEnabled(false);
        settings.setZoomControlsEnabled(false);
        settings.setMapToolbarEnabled(false);

        googleMap.setMyLocationEnabled(false);
        googleMap.setMapType(Box.getMapType());

        setDarkBackground(null);
    }

    @Override
    public void pauseMap() {
        //do nothing.
    }

    @Override
    public void resumeMap() {
        //do nothing.
    }

    @Override
    public void destroyMap() {
        //do nothing.
    }

    @Override
    public void addMarker(List<GPSPoint> points, int metric) {
        painter.addMarker(points, metric);
    }

    @Override
    public void addMaskOverlay(final boolean visible) {
        // Posted to the main looper, so it runs after work already queued there, such as the
        // posted initMap.
        handler.post(new Runnable() {
            public void run() {
                painter.addMaskOverlay(visible);
            }
        });
    }

    @Override
    public void destroy() {
        if (painter != null) {
            painter.destroy();
        }
    }

    @Override
    public void drawGPSLine(List<GPSPoint> points, RouteLineInfo lineInfo) {
        // Null or empty points or a null lineInfo are ignored before reaching the painter.
        if (points == null || points.size() <= 0 || lineInfo == null) {
            return;
        }
        painter.drawPolyline(points, lineInfo);
    }

    @Override
    public void drawHeatmap(List<HeatmapData> data) {
        if (painter != null) {
            painter.drawHeatmap(data);
        }
    }

    @Override
    public void location() {
        if (painter != null) {
            painter.location();
        }
    }

    @Override
    public void mapScreenShot(final IOnMapScreenShotListener listener) {
        // The bitmap is delivered to the listener asynchronously, after this method returns.
        googleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                listener.onMapScreenShot(bitmap);
            }
        });
    }

    @Override
    public void setDarkBackground(List<GPSPoint> points) {
    }

    @Override
    public void setHeatmapVisible(int type) {
        if (painter != null) {
            painter.setHeatmapVisible(type);
        }
    }

    @Override
    public void setMapType(int type) {
        googleMap.setMapType(type);
    }

    @Override
    public void setMarkerVisible(int metric) {
        painter.setMarkerVisible(metric);
    }

    @Override
    public void setSpeedRange(float[] speedRange) {
    }

    @Override
    public void setSportType(int type) {
        if (painter != null) {
            painter.setSportTye(type);
        }
    }

    @Override
    public void zoomToShowEntireTrack(List<GPSPoint> points) {
        // Delegates with no animation callback.
        zoomToShowEntireTrack(points, null);
    }

    @Override
    public void zoomToShowEntireTrack(List<GPSPoint> points,
                                      IMapAnimationCallback callback) {
        painter.zoomToShowEntireTrack(points, callback);
    }
}
