package com.normezo.watch.companion.sport.map;

import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.maps.android.heatmaps.HeatmapTileProvider;
import com.normezo.watch.companion.sport.R;
import com.normezo.watch.companion.sport.model.GPSPoint;
import com.normezo.watch.companion.sport.model.HeatmapData;
import com.normezo.watch.companion.sport.model.RouteLineInfo;
import com.normezo.watch.companion.sport.utils.ColorPickGradient;
import com.normezo.watch.companion.sport.utils.SportType;
import com.normezo.watch.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.MapPainter;

/**
 * Draws a sport track on Google Maps, as GaodeMapPainter does on AMap. A Google line takes one
 * colour: the highlight colour for a complex sport, else the fast end of the pace gradient.
 */
public class GoogleMapPainter implements MapPainter<Polyline> {
    private static final String TAG = "GoogleMapPainter";

    private final Context context;
    private final GoogleMap map;
    private final RouteLineSM lineSM;
    private final LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
    private final List<Marker> markers = new ArrayList<>();
    private final Map<Integer, TileOverlay> heatmapOverlays = new HashMap<>();
    private final float lineWidth;
    private Polygon westMask, eastMask;
    private Marker startMarker;
    private Polyline unstablePolyline;
    private int visibleMarkerType = -1;
    private int sportType;
    private int nextZIndex = 40;

    public GoogleMapPainter(Context context, GoogleMap map) {
        this.context = context;
        this.map = map;
        lineWidth = GaodeMapPainter.dpToPx(context, 4);
        lineSM = new RouteLineSM(new RouteLineSM.LineSMObserver() {
            @Override
            public void onDrawStableLine(List<GPSPoint> points, RouteLineInfo info) {
                clearUnstablePolyline();
                addPolyline(points, info);
            }

            @Override
            public void onDrawUnstableLine(List<GPSPoint> points, RouteLineInfo info, boolean start) {
                if (start || unstablePolyline == null) {
                    clearUnstablePolyline();
                    unstablePolyline = addPolyline(points, info);
                } else {
                    unstablePolyline.setPoints(toLatLngs(points));
                }
            }

            @Override
            public void onDrawDottedLine(List<GPSPoint> points, RouteLineInfo info) {
                clearUnstablePolyline();
                addDottedPolyline(points, info);
            }

            @Override
            public void onDrawMarker(GPSPoint point, int type) {
                addIconMarker(point, R.drawable.ic_sport_track_pause);
            }
        });
    }

    private List<LatLng> toLatLngs(List<GPSPoint> points) {
        List<LatLng> latLngs = new ArrayList<>(points.size());
        for (GPSPoint point : points) {
            LatLng latLng = point == null ? null : GoogleMapUtil.convertToLatLng(context, point);
            if (latLng != null) {
                latLngs.add(latLng);
            }
        }
        return latLngs;
    }

    private Polyline drawLine(List<GPSPoint> points, int color, List<PatternItem> pattern) {
        if (points == null || points.size() < 2) {
            return null;
        }
        List<LatLng> latLngs = toLatLngs(points);
        for (LatLng latLng : latLngs) {
            boundsBuilder.include(latLng);
        }
        return map.addPolyline(new PolylineOptions().addAll(latLngs).width(lineWidth)
                .zIndex(nextZIndex++).color(color).pattern(pattern));
    }

    private Marker addIconMarker(GPSPoint point, int iconRes) {
        LatLng latLng = GoogleMapUtil.convertToLatLng(context, point);
        if (latLng == null) {
            return null;
        }
        Marker marker = map.addMarker(new MarkerOptions().position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(iconRes)));
        marker.setAnchor(0.5f, 0.95f);
        return marker;
    }

    private void clearUnstablePolyline() {
        if (unstablePolyline != null) {
            unstablePolyline.remove();
            unstablePolyline = null;
        }
    }

    private Polygon addMask(double edge, double east) {
        return map.addPolygon(new PolygonOptions()
                .add(new LatLng(edge, east), new LatLng(edge, 0), new LatLng(-edge, 0), new LatLng(-edge, east))
                .fillColor(0xffececec).strokeWidth(0).zIndex(22));
    }

    private void animateToBounds(LatLngBounds bounds, final IMapAnimationCallback callback) {
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 30), callback == null ? null
                : new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        callback.onFinish();
                    }

                    @Override
                    public void onCancel() {
                        callback.onCancel();
                    }
                });
    }

    @Override
    public void addMaskOverlay(boolean visible) {
        if (westMask == null) {
            westMask = addMask(89, -179);
            eastMask = addMask(89, 179);
        }
        westMask.setVisible(visible);
        eastMask.setVisible(visible);
    }

    @Override
    public Polyline addPolyline(List<GPSPoint> points, RouteLineInfo lineInfo) {
        int color = SportType.isComplexSportType(sportType) ? Color.argb(255, 241, 116, 86)
                : ColorPickGradient.getColor(0);
        return drawLine(points, color, null);
    }

    @Override
    public Polyline addDottedPolyline(List<GPSPoint> points, RouteLineInfo lineInfo) {
        return drawLine(points, lineInfo.mColor, Arrays.<PatternItem>asList(new Dash(lineWidth * 2), new Gap(lineWidth)));
    }

    @Override
    public void addMarker(List<GPSPoint> points, int type) {
        float density = context.getResources().getDisplayMetrics().density;
        for (GPSPoint point : points) {
            LatLng latLng = GoogleMapUtil.convertToLatLng(context, point);
            if (latLng == null) {
                continue;
            }
            Marker marker = map.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromBitmap(
                    BitmapCreateUtils.createOvalBitmapWithText(String.valueOf(point.getIndex()),
                            BitmapCreateUtils.getTextSize(point.getIndex()), density))));
            marker.setAnchor(0.5f, 1.0f);
            marker.setTag(point.getType());
            marker.setVisible(false);
            markers.add(marker);
        }
    }

    @Override
    public void destroy() {
        lineSM.release();
        clearUnstablePolyline();
        map.clear();
    }

    @Override
    public void drawHeatmap(List<HeatmapData> data) {
        if (data == null) {
            return;
        }
        heatmapOverlays.clear();
        for (HeatmapData layer : data) {
            List<LatLng> latLngs = toLatLngs(layer.getPointList() == null ? new ArrayList<GPSPoint>() : layer.getPointList());
            // the GPS track layer also defines the camera bounds
            if (layer.getType() == 100) {
                for (LatLng latLng : latLngs) {
                    boundsBuilder.include(latLng);
                }
            }
            if (latLngs.isEmpty()) {
                continue;
            }
            HeatmapTileProvider provider = new HeatmapTileProvider.Builder().data(latLngs).build();
            heatmapOverlays.put(layer.getType(), map.addTileOverlay(new TileOverlayOptions().tileProvider(provider)));
        }
    }

    @Override
    public void drawPolyline(List<GPSPoint> points, RouteLineInfo lineInfo) {
        if (points.isEmpty()) {
            return;
        }
        if (lineInfo.mIsMarkStart) {
            if (startMarker == null) {
                startMarker = addIconMarker(points.get(0), R.drawable.ic_sport_track_start);
            } else {
                startMarker.setPosition(GoogleMapUtil.convertToLatLng(context, points.get(0)));
            }
        }
        lineSM.draw(points, lineInfo);
        if (lineInfo.mIsMarkEnd) {
            addIconMarker(points.get(points.size() - 1), R.drawable.ic_sport_track_end);
        }
    }

    @Override
    public void location() {
        try {
            animateToBounds(boundsBuilder.build(), null);
        } catch (IllegalStateException e) {
            Log.e(TAG, "nothing drawn yet: " + e.getMessage());
        }
    }

    @Override
    public void setHeatmapVisible(int type) {
        for (Map.Entry<Integer, TileOverlay> entry : heatmapOverlays.entrySet()) {
            entry.getValue().setVisible(entry.getKey() == type);
        }
    }

    @Override
    public void setMarkerVisible(int type) {
        if (visibleMarkerType == type) {
            return;
        }
        for (Marker marker : markers) {
            marker.setVisible(((Integer) marker.getTag()) == type);
        }
        visibleMarkerType = type;
    }

    /** Google lines take one colour, so the speed range is not needed. */
    @Override
    public void setSpeedRange(float[] speedRange) {
    }

    @Override
    public void setSportTye(int type) {
        sportType = type;
    }

    @Override
    public void zoomToShowEntireTrack(List<GPSPoint> points, IMapAnimationCallback callback) {
        if (points == null) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng latLng : toLatLngs(points)) {
            builder.include(latLng);
        }
        try {
            animateToBounds(builder.build(), callback);
        } catch (IllegalStateException e) {
            Log.e(TAG, "no position in the track: " + e.getMessage());
        }
    }
}
