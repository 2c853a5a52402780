package unnamed;

import com.normezo.watch.companion.sport.map.IMapAnimationCallback;
import com.normezo.watch.companion.sport.model.GPSPoint;
import com.normezo.watch.companion.sport.model.HeatmapData;
import com.normezo.watch.companion.sport.model.RouteLineInfo;

import java.util.List;

/**
 * Draws a sport track on one map SDK's map: the route and its lines (T is the SDK's line), the
 * start, pause and end markers, the kilometre or mile markers, heat map layers and the camera.
 */
public interface MapPainter<T> {
    /** Greys out the map around the track, or shows it again. */
    void addMaskOverlay(boolean visible);

    T addPolyline(List<GPSPoint> points, RouteLineInfo lineInfo);

    T addDottedPolyline(List<GPSPoint> points, RouteLineInfo lineInfo);

    /** Adds hidden distance markers of the type (metric or imperial) until setMarkerVisible. */
    void addMarker(List<GPSPoint> points, int type);

    void destroy();

    void drawHeatmap(List<HeatmapData> data);

    /** Draws the route, with its start and end markers as the line info asks. */
    void drawPolyline(List<GPSPoint> points, RouteLineInfo lineInfo);

    /** Moves the camera onto everything drawn so far. */
    void location();

    void setHeatmapVisible(int type);

    void setMarkerVisible(int type);

    /** The slowest and fastest speed of the track, which the route's colours run between. */
    void setSpeedRange(float[] speedRange);

    void setSportTye(int type);

    void zoomToShowEntireTrack(List<GPSPoint> points, IMapAnimationCallback callback);
}
