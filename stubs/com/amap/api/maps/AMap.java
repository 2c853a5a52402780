package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;

import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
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
import com.amap.api.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for AMap's map (the AMap SDK renders with its native library): keeps the markers,
 * lines, areas and layers it is given and the camera moves, so a run or test can see them. The
 * map is as large as the screen; its scale follows the Web Mercator projection at the camera's
 * zoom (3 to 20), and a camera move ends at once, telling the camera listener.
 */
public final class AMap {
    /** Told when the camera moves and when a move ends. */
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    /** Given the map's screenshot. */
    public interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);
    }

    /** Told when a marker is tapped; true when it handled the tap. */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /** Told when a camera animation ends or is cancelled. */
    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private static final double EQUATOR_METERS_PER_PIXEL = 156543.03392;
    private static final double METERS_PER_DEGREE = 111320;

    private final List<Marker> markers = new CopyOnWriteArrayList<>();
    private final List<Polyline> polylines = new CopyOnWriteArrayList<>();
    private final List<Polygon> polygons = new CopyOnWriteArrayList<>();
    private final List<TileOverlay> tileOverlays = new CopyOnWriteArrayList<>();
    private final List<CameraUpdate> cameraUpdates = new CopyOnWriteArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final int width, height;
    private volatile CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10);
    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;
    private boolean myLocationEnabled;

    public AMap(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        width = dm.widthPixels;
        height = dm.heightPixels;
        BitmapDescriptorFactory.setContext(context);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(polylines, options);
        polylines.add(polyline);
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options);
        polygons.add(polygon);
        return polygon;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(options);
        tileOverlays.add(overlay);
        return overlay;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        polygons.clear();
        tileOverlays.clear();
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        cameraUpdates.add(update);
        LatLngBounds b = update.bounds;
        LatLng center = new LatLng((b.southwest.latitude + b.northeast.latitude) / 2,
                (b.southwest.longitude + b.northeast.longitude) / 2);
        double cos = Math.cos(Math.toRadians(center.latitude));
        double spanX = (b.northeast.longitude - b.southwest.longitude) * METERS_PER_DEGREE * cos;
        double spanY = (b.northeast.latitude - b.southwest.latitude) * METERS_PER_DEGREE;
        double scale = Math.max(spanX / Math.max(1, width - 2 * update.padding),
                spanY / Math.max(1, height - 2 * update.padding));
        double zoom = scale > 0 ? Math.log(EQUATOR_METERS_PER_PIXEL * cos / scale) / Math.log(2) : 20;
        camera = new CameraPosition(center, (float) Math.max(3, Math.min(20, zoom)));
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
            cameraChangeListener.onCameraChangeFinish(camera);
        }
        if (callback != null) {
            callback.onFinish();
        }
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Metres one pixel of the map spans at the camera's position and zoom. */
    public float getScalePerPixel() {
        CameraPosition c = camera;
        return (float) (EQUATOR_METERS_PER_PIXEL * Math.cos(Math.toRadians(c.target.latitude)) / Math.pow(2, c.zoom));
    }

    public Projection getProjection() {
        CameraPosition c = camera;
        double halfX = width / 2.0 * getScalePerPixel() / (METERS_PER_DEGREE * Math.cos(Math.toRadians(c.target.latitude)));
        double halfY = height / 2.0 * getScalePerPixel() / METERS_PER_DEGREE;
        LatLngBounds bounds = new LatLngBounds(new LatLng(c.target.latitude - halfY, c.target.longitude - halfX),
                new LatLng(c.target.latitude + halfY, c.target.longitude + halfX));
        return new Projection(new VisibleRegion(bounds));
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMapTextZIndex(int zIndex) {
    }

    /** A screenshot of the map: as large as the map, blank (the stand-in renders no tiles). */
    public void getMapScreenShot(OnMapScreenShotListener listener) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        listener.onMapScreenShot(bitmap);
    }

    /** The markers the map shows (visible or not). */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    /** The camera moves the map was given, oldest first. */
    public List<CameraUpdate> getCameraUpdates() {
        return new ArrayList<>(cameraUpdates);
    }
}
