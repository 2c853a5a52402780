/*
 * Draws a sport track and its decorations on an AMap: route lines, start, pause and end markers,
 * numbered point markers, heatmap tile layers and full-map polygon overlays. drawPolyline places
 * the start marker, hands the points to a RouteLineSM, and places the end marker after it returns.
 * The RouteLineSM reports back through RouteObserver, which calls addPolyline, addDottedPolyline
 * or setPausePoint. Each line those two methods draw also widens the shared boundsBuilder, as does
 * the heatmap track layer, and location() later fits the camera to it. setSportTye and
 * setSpeedRange should be called before lines are drawn, because createPolylineOptions reads both
 * when it picks line colours.
 */
package com.normezo.watch.companion.sport.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.HeatmapTileProvider;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;
import com.normezo.watch.companion.sport.R;
import com.normezo.watch.companion.sport.model.GPSPoint;
import com.normezo.watch.companion.sport.model.HeatmapData;
import com.normezo.watch.companion.sport.model.RouteLineInfo;
import com.normezo.watch.companion.sport.utils.ColorPickGradient;
import com.normezo.watch.companion.sport.utils.SportType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.MapPainter;

public class GaodeMapPainter implements MapPainter<Polyline> {

    private AMap map;
    /**
     * Created on the first addMaskOverlay call and reused afterwards, so later calls only toggle
     * their visibility.
     */
    private Polygon westMask, eastMask;
    private WeakReference<Context> contextRef;
    private Marker startMarker, endMarker, pauseMarker;
    /**
     * Collects points from every line drawn and from the heatmap track layer for the painter's
     * whole lifetime; nothing here resets it, so location() frames everything drawn so far.
     */
    private LatLngBounds.Builder boundsBuilder = null;
    /**
     * Starts at -1, so the first setMarkerVisible call with any other type reaches
     * showMarkersOfType.
     */
    private int visibleMarkerType = -1;
    /**
     * Numbered markers from addMarker; each is hidden when created and carries its point type as
     * its object, which showMarkersOfType reads back.
     */
    private List<Marker> markers = new ArrayList<>();
    /**
     * One heatmap overlay per HeatmapData type, so setHeatmapVisible can show a single layer by
     * its key.
     */
    private Map<Integer, TileOverlay> heatmapOverlays;
    /**
     * Read as {low, high}; createPolylineOptions maps each vertex speed into this range to pick a
     * gradient colour.
     */
    private float[] speedRange;
    private int sportType;
    /**
     * Receives the raw track points from drawPolyline and answers through RouteObserver; it is
     * released in destroy.
     */
    private RouteLineSM lineSM;
    /**
     * The only line that is updated in place instead of re-added; it is removed whenever a stable
     * or dotted line is drawn.
     */
    private Polyline unstablePolyline;

    /**
     * Incremented for every line, so later lines draw above earlier ones and above the polygons at
     * z 21 and 22.
     */
    private int nextZIndex = 40;
    /**
     * Holds 4 dp until the constructor converts it to pixels.
     */
    private float lineWidth = 4;

    public GaodeMapPainter(Context context, AMap map) {
        this.map = map;
        this.contextRef = new WeakReference<>(context);
        this.lineSM = new RouteLineSM(new RouteObserver());
        this.boundsBuilder = new LatLngBounds.Builder();
        // Converted once here; on a screen with density 3.0, 4 dp becomes 12 px for every line.
        lineWidth = dpToPx(context, lineWidth);
    }

    /**
     * Multiplies by the display density; for example, 4 dp at density 2.75 gives 11 px.
     */
    public static float dpToPx(Context context, float dp) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dp * dm.density;
    }

    private int getHighlightColor() {
        return Color.argb(255, 241, 116, 86);
    }


    /**
     * Turns RouteLineSM events into map objects, keeping at most one unstable polyline alive at a
     * time.
     */
    private class RouteObserver implements RouteLineSM.LineSMObserver {
        @Override
        public void onDrawStableLine(List<GPSPoint> points, RouteLineInfo info) {
            // Only lines whose mType is 0 are drawn as stable; the unstable line is removed first
            // so the two do not overlap.
            if (info.mType == 0) {
                clearUnstablePolyline();
                addPolyline(points, info);
            }
        }

        @Override
        public void onDrawUnstableLine(List<GPSPoint> points,
                                       RouteLineInfo info, boolean start) {
            // A start event always replaces the unstable line. Other events rewrite its points in
            // place, and a line is added only when none exists yet.
            if (info.mType == 1) {
                if (start) {
                    clearUnstablePolyline();
                    // addPolyline returns null for fewer than two points, so unstablePolyline can
                    // stay null and the next event tries to add the line again.
                    unstablePolyline = addPolyline(points, info);
                } else {
                    if (unstablePolyline == null) {
                        unstablePolyline = addPolyline(points, info);
                    } else {
                        // setPoints replaces the whole vertex list. This path does not call
                        // includeInBounds, so updated points do not widen the camera bounds.
                        List<LatLng> latLngs = AMapUtil.convertToLatLngFromGPSPoint(contextRef.get(), points);
                        unstablePolyline.setPoints(latLngs);
                    }
                }
            }
        }

        @Override
        public void onDrawDottedLine(List<GPSPoint> points,
                                     RouteLineInfo info) {
            clearUnstablePolyline();
            addDottedPolyline(points, info);
        }

        @Override
        public void onDrawMarker(GPSPoint point, int type) {
            // Only marker type 2 is handled, as a pause point; RouteLineSM marker events of any
            // other type are ignored.
            switch (type) {
                case 2:
                    setPausePoint(point);
                    break;
            }
        }
    }

    private Marker createMarker(GPSPoint point, String text, int textSize) {
        // Returns null when the point is null, the context has been collected or the point cannot
        // be converted, so callers must check the result.
        if (point == null || contextRef == null) {
            return null;
        }

        Context context = contextRef.get();
        if (context == null) {
            return null;
        }

        LatLng latLng = AMapUtil.convertToLatLng(context, point);
        if (latLng == null) {
            return null;
        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Bitmap bitmap = BitmapCreateUtils.createOvalBitmapWithText(text, textSize, dm.density);

        MarkerOptions options = new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        Marker marker = map.addMarker(options);
        // The anchor is the bottom centre, so the lower edge of the oval bitmap sits on the
        // coordinate.
        marker.setAnchor(0.5f, 1.0f);
        // The stored type is later cast back to Integer in showMarkersOfType.
        marker.setObject(point.getType());
        return marker;
    }

    // type: 0 location, 1 start, 2 pause, 3 end
    private MarkerOptions createMarkerOptions(GPSPoint point, int type) {
        BitmapDescriptor descriptor = null;
        // The default branch throws into the catch below, so a type outside 0 to 3 returns null
        // the same way as a failed resource load.
        try {
            switch (type) {
                case 0:
                    descriptor = BitmapDescriptorFactory.fromResource(R.drawable.btn_sport_track_location);
                    break;
                case 1:
                    descriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_sport_track_start);
                    break;
                case 2:
                    descriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_sport_track_pause);
                    break;
                case 3:
                    descriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_sport_track_end);
                    break;
                default:
                    throw new IllegalArgumentException();
            }
        } catch (Exception e) {
            return null;
        }

        MarkerOptions options = new MarkerOptions();
        // With a null point, the options carry no position.
        if (point != null) {
            LatLng latLng = AMapUtil.convertToLatLng(contextRef.get(), point);
            options.position(latLng);
        }
        options.icon(descriptor);
        options.setFlat(false);
        return options;
    }

    /**
     * Chooses line colour in this order. Dotted lines use lineInfo.mColor. Complex sport types use
     * the single highlight colour. Sport type 11 uses getSpecialColor. Every other type gets a
     * per-vertex speed gradient.
     */
    private PolylineOptions createPolylineOptions(boolean dotted, List<GPSPoint> points, RouteLineInfo lineInfo) {
        PolylineOptions options = new PolylineOptions();
        List<LatLng> latLngs = AMapUtil.convertToLatLngFromGPSPoint(contextRef.get(), points);
        options.addAll(latLngs);

        // Each line takes the next z index.
        int zIndex = nextZIndex++;
        options.zIndex(zIndex);
        options.width(lineWidth);

        if (dotted) {
            options.color(lineInfo.mColor);
        } else {
            if (SportType.isComplexSportType(sportType)) {
                options.color(getHighlightColor());
            } else {
                List<Integer> varColor = new ArrayList<>();
                if (sportType == 11) {
                    options.color(getSpecialColor());
                } else {
                    for (int i = 0; i < points.size(); i++) {
                        GPSPoint point = points.get(i);
                        float speed = point.getSpeed();
                        int color;
                        // A null range or a zero-width range would break the division, so every
                        // vertex then gets getColor(0).
                        if (speedRange == null || speedRange[1] - speedRange[0] == 0) {
                            color = ColorPickGradient.getColor(0);
                        } else {
                            // The fraction is 0 at the high speed and 1 at the low speed; with
                            // range {2, 6} and a speed of 5, it is (6 - 5) / (6 - 2) = 0.25.
                            color = ColorPickGradient.getColor((speedRange[1] - speed) / (speedRange[1] - speedRange[0]));
                        }
                        varColor.add(color);
                    }
                    options.useGradient(true);
                    options.colorValues(varColor);
                }
            }
        }
        options.setDottedLine(dotted);
        return options;
    }

    private int getSpecialColor() {
            return Color.parseColor("");
    }

    private void showMarkersOfType(int type) {
        // Shows only markers whose stored type equals type and hides all the others; a null or
        // empty list does nothing.
        if (markers == null || markers.isEmpty()) {
            return;
        }

        int len = markers.size();
        for (int i = 0; i < len; i++) {
            Marker marker = markers.get(i);
            int pointType = (Integer) marker.getObject();
            if (pointType == type) {
                marker.setVisible(true);
            } else {
                marker.setVisible(false);
            }
        }
    }

    private void animateToBounds(LatLngBounds bounds, final IMapAnimationCallback callback) {
        // A null callback passes a null CancelableCallback to the map; otherwise onFinish and
        // onCancel are forwarded unchanged.
        AMap.CancelableCallback internalCallback = null;
        if (callback != null) {
            internalCallback = new AMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    callback.onFinish();
                }

                @Override
                public void onCancel() {
                    callback.onCancel();
                }
            };
        }
        // The 30 is the padding in pixels kept between the bounds and the map edge.
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 30), internalCallback);
    }


    private void includeInBounds(List<GPSPoint> points) {
        // Null points are skipped. Points that AMapUtil cannot convert are logged and left out of
        // the bounds.
        if (points == null || points.size() <= 0) {
            return;
        }

        // Null points are skipped before the increment, so the logged index counts only non-null
        // points.
        int index = 0;
        for (GPSPoint point : points) {
            if (point == null) {
                continue;
            }
            LatLng latLng = AMapUtil.convertToLatLng(contextRef.get(), point);
            if (latLng == null) {
                Log.d("GaodeMapPainter", String.valueOf(index) + point.mLatitude + point.mLongitude);
            } else {
                boundsBuilder.include(latLng);
            }
            index++;
        }
    }

    /**
     * Toggles the my-location button and the location layer together.
     */
    private void setLocationEnabled(boolean enable) {
        map.getUiSettings().setMyLocationButtonEnabled(enable);
        map.setMyLocationEnabled(enable);
    }

    public void addDarkOverlay(List<GPSPoint> points) {
        // Two 20%-black polygons cover longitudes -179 to 0 and 0 to 179 between latitudes ±89.
        // Their z index 21 puts them under the masks at 22 and the lines from 40 up. They are not
        // stored, so only map.clear removes them.
        PolygonOptions options = new PolygonOptions()
                .add(new LatLng(89, -179))
                .add(new LatLng(89, 0))
                .add(new LatLng(-89, 0))
                .add(new LatLng(-89, -179))
                .fillColor(0x33000000)
                .strokeWidth(0)
                .zIndex(21);
        map.addPolygon(options);

        options = new PolygonOptions()
                .add(new LatLng(89, 179))
                .add(new LatLng(89, 0))
                .add(new LatLng(-89, 0))
                .add(new LatLng(-89, 179))
                .fillColor(0x33000000)
                .strokeWidth(0)
                .zIndex(21);
        map.addPolygon(options);
        // Map text is set to z 11, below the overlays, so labels are dimmed along with the tiles.
        map.setMapTextZIndex(11);
    }

    @Override
    public void addMaskOverlay(boolean visible) {
        // With edge 89, each mask spans longitude 89 + 90 = 179 on its side of 0 and latitudes
        // ±89, in opaque grey at z 22 above the dark overlay.
        double edge = 89;
        if (westMask == null) {
            PolygonOptions options = new PolygonOptions()
                    .add(new LatLng(edge, -edge - 90))
                    .add(new LatLng(edge, 0))
                    .add(new LatLng(-edge, 0))
                    .add(new LatLng(-edge, -edge - 90))
                    .fillColor(0xffececec)
                    .strokeWidth(0)
                    .zIndex(22);
            westMask = map.addPolygon(options);
        }
        if (eastMask == null) {
            PolygonOptions options = new PolygonOptions()
                    .add(new LatLng(edge, edge + 90))
                    .add(new LatLng(edge, 0))
                    .add(new LatLng(-edge, 0))
                    .add(new LatLng(-edge, edge + 90))
                    .fillColor(0xffececec)
                    .strokeWidth(0)
                    .zIndex(22);
            eastMask = map.addPolygon(options);
        }
        // Both masks always exist at this point, so a later call with false hides them without
        // removing them.
        westMask.setVisible(visible);
        eastMask.setVisible(visible);
    }

    @Override
    public Polyline addPolyline(List<GPSPoint> points, RouteLineInfo lineInfo) {
        // A single point cannot form a line, so fewer than two points add nothing to the map or to
        // the bounds.
        if (points == null || points.size() < 2) {
            return null;
        }

        includeInBounds(points);
        PolylineOptions options = createPolylineOptions(false, points, lineInfo);
        return map.addPolyline(options);
    }

    @Override
    public Polyline addDottedPolyline(List<GPSPoint> points, RouteLineInfo lineInfo) {
        if (points == null || points.size() < 2) {
            return null;
        }

        includeInBounds(points);
        PolylineOptions options = createPolylineOptions(true, points, lineInfo);
        return map.addPolyline(options);
    }

    @Override
    public void addMarker(List<GPSPoint> points, int type) {
        // Each marker is labelled with its point index at a text size chosen from type, and stays
        // hidden until setMarkerVisible shows its type.
        int textSize = BitmapCreateUtils.getTextSize(type);
        for (GPSPoint point : points) {
            Marker marker = createMarker(point, String.valueOf(point.getIndex()), textSize);
            if (marker != null) {
                marker.setVisible(false);
                markers.add(marker);
            }
        }
    }

    @Override
    public void destroy() {
        // map.clear removes every marker, line, polygon and overlay, but the marker and overlay
        // fields keep their old references.
        if (lineSM != null) {
            lineSM.release();
        }
        if (unstablePolyline != null) {
            unstablePolyline.remove();
            unstablePolyline = null;
        }
        if (map != null) {
            map.clear();
        }
    }

    @Override
    public void drawHeatmap(List<HeatmapData> prepareData) {
        // A null or empty list returns early and leaves the existing overlays as they are.
        int size = 0;
        if (prepareData != null) {
            size = prepareData.size();
        }

        if (size <= 0) {
            return;
        }

        Context context = contextRef.get();
        if (heatmapOverlays == null) {
            heatmapOverlays = new HashMap<>();
        }
        // Only the map entries are cleared here; the lookup then holds just the layers from this
        // call.
        heatmapOverlays.clear();

        for (int i = 0; i < size; i++) {
            HeatmapData data = prepareData.get(i);
            List<GPSPoint> list = data.getPointList();
            int pointSize = 0;
            // A HeatmapData with a null point list still produces an empty overlay under its type.
            if (list != null) {
                pointSize = list.size();
            }

            int type = data.getType();
            List<LatLng> heatPoints = new ArrayList<>(pointSize);
            for (int j = 0; j < pointSize; j++) {
                GPSPoint record = list.get(j);
                LatLng latLng = AMapUtil.convertToLatLng(context, record);
                heatPoints.add(latLng);
            }

            // the GPS track layer also defines the camera bounds
            if (type == 100) {
                includeInBounds(list);
            }

            HeatmapTileProvider.Builder builder = new HeatmapTileProvider.Builder();
            builder.data(heatPoints);
            HeatmapTileProvider provider = builder.build();

            TileOverlayOptions options = new TileOverlayOptions();
            options.tileProvider(provider);
            TileOverlay overlay = map.addTileOverlay(options);
            heatmapOverlays.put(type, overlay);
        }
    }

    @Override
    public void drawPolyline(List<GPSPoint> points, RouteLineInfo lineInfo) {
        // Order matters: the start marker is set before lineSM.draw, which may add pause markers
        // and lines, and the end marker is added last.
        if (points.isEmpty()) {
            return;
        }
        int len = points.size();

        if (lineInfo.mIsMarkStart) {
            setStartPoint(points.get(0));
        }

        lineSM.draw(points, lineInfo);

        if (lineInfo.mIsMarkEnd) {
            setEndPoint(points.get(len - 1));
        }
    }

    @Override
    public void location() {
        // Any exception from building the bounds or starting the animation is logged, and the
        // camera stays where it is.
        try {
            LatLngBounds bounds = boundsBuilder.build();
            animateToBounds(bounds, null);
        } catch (Exception e) {
            Log.e("GaodeMapPainter", e.getMessage());
        }
    }

    public void setEndPoint(GPSPoint point) {
        // Each call adds a new end marker; only the latest one is kept in endMarker.
        if (point == null) {
            throw new IllegalArgumentException();
        }
        MarkerOptions options = createMarkerOptions(point, 3);
        if (options == null) {
            return;
        }
        endMarker = map.addMarker(options);
        // The anchor sits just above the bottom centre of the icon.
        endMarker.setAnchor(0.5f, 0.95f);
    }

    @Override
    public void setHeatmapVisible(int type) {
        // Only the overlay keyed by type becomes visible; a type with no overlay hides them all.
        if (heatmapOverlays == null || heatmapOverlays.isEmpty()) {
            return;
        }

        Iterator<Map.Entry<Integer, TileOverlay>> it
                = heatmapOverlays.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, TileOverlay> entry = it.next();
            int key = entry.getKey();
            if (key == type) {
                entry.getValue().setVisible(true);
            } else {
                entry.getValue().setVisible(false);
            }
        }
    }

    @Override
    public void setMarkerVisible(int type) {
        // Repeating the current type is skipped so markers are not walked again.
        if (visibleMarkerType == type) {
            return;
        }
        showMarkersOfType(type);
        visibleMarkerType = type;
    }

    public void setPausePoint(GPSPoint point) {
        // RouteObserver calls this for marker type 2. Each call adds a new pause marker; only the
        // latest one is kept in pauseMarker.
        if (point == null) {
            throw new IllegalArgumentException();
        }
        MarkerOptions options = createMarkerOptions(point, 2);
        if (options == null) {
            return;
        }
        pauseMarker = map.addMarker(options);
        pauseMarker.setAnchor(0.5f, 0.95f);
    }

    @Override
    public void setSpeedRange(float[] speedRange) {
        this.speedRange = speedRange;
    }

    @Override
    public void setSportTye(int type) {
        this.sportType = type;
    }

    public void setStartPoint(GPSPoint point) {
        // The first call turns off the my-location button and layer and adds the start marker;
        // later calls only move the existing marker.
        if (point == null) {
            throw new IllegalArgumentException();
        }
        MarkerOptions options;
        if (startMarker != null) {
            LatLng latLng = AMapUtil.convertToLatLng(contextRef.get(), point);
            startMarker.setPosition(latLng);
        } else {
            setLocationEnabled(false);
            options = createMarkerOptions(point, 1);
            if (options == null) {
                return;
            }
            startMarker = map.addMarker(options);
            startMarker.setAnchor(0.5f, 0.95f);
        }
    }

    @Override
    public void zoomToShowEntireTrack(List<GPSPoint> points, final IMapAnimationCallback callback) {
        // Uses its own builder, so boundsBuilder is left untouched; a null list returns without
        // invoking the callback.
        if (points == null) {
            return;
        }

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        Context context = contextRef.get();
        for (GPSPoint point : points) {
            LatLng latLng = AMapUtil.convertToLatLng(context, point);
            if (latLng != null) {
                builder.include(latLng);
            }
        }

        try {
            LatLngBounds bounds = builder.build();
            animateToBounds(bounds, callback);
        } catch (Exception e) {
            Log.e("GaodeMapPainter", e.getMessage());
        }
    }

    /**
     * Removes the unstable line from the map and drops the reference so the next unstable event
     * adds a fresh one.
     */
    private void clearUnstablePolyline() {
        if (unstablePolyline == null) {
            return;
        }
        unstablePolyline.remove();
        unstablePolyline = null;
    }
}
