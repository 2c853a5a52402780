package com.normezo.watch.companion.sport.map;

import com.normezo.watch.companion.sport.model.GPSPoint;
import com.normezo.watch.companion.sport.model.RouteLineInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Splits a route into what a map draws. A run of points each moving on from the one before (the
 * earlier point's attr 1) is a solid line; the step after a point with another attr (a pause or a
 * break) is a dotted line, and a pause point (attr 2) gets a pause marker (type 2). A point without
 * a position ends the run. A finished route (mType 0) is drawn as stable lines. A growing route
 * (mType 1) is continued by the next draw: its open run is drawn as the unstable line (start true
 * when that run is new) and turns into a stable line once a gap ends it.
 */
class RouteLineSM {
    /** Draws what the state machine finds on the map. */
    interface LineSMObserver {
        void onDrawStableLine(List<GPSPoint> points, RouteLineInfo info);

        void onDrawUnstableLine(List<GPSPoint> points, RouteLineInfo info, boolean start);

        void onDrawDottedLine(List<GPSPoint> points, RouteLineInfo info);

        void onDrawMarker(GPSPoint point, int type);
    }

    private final LineSMObserver observer;
    private final List<GPSPoint> run = new ArrayList<>();
    private GPSPoint last;
    private boolean runShown;

    RouteLineSM(LineSMObserver observer) {
        this.observer = observer;
    }

    void draw(List<GPSPoint> points, RouteLineInfo info) {
        for (GPSPoint point : points) {
            if (point == null) {
                continue;
            }
            if (point.isMaskPoint()) {
                endRun(info);
                last = null;
                continue;
            }
            if (last != null && last.getAttr() != 1) {
                endRun(info);
                observer.onDrawDottedLine(Arrays.asList(last, point), info);
            }
            run.add(point);
            last = point;
            if (point.getAttr() == 2) {
                observer.onDrawMarker(point, 2);
            }
        }
        if (info.mType == 1) {
            if (run.size() >= 2) {
                observer.onDrawUnstableLine(new ArrayList<>(run), info, !runShown);
                runShown = true;
            }
        } else {
            endRun(info);
            last = null;
        }
    }

    /** Draws the open run as a stable line and starts a new one. */
    private void endRun(RouteLineInfo info) {
        if (run.size() >= 2) {
            RouteLineInfo stable = info;
            if (info.mType != 0) {
                stable = new RouteLineInfo();
                stable.mColor = info.mColor;
            }
            observer.onDrawStableLine(new ArrayList<>(run), stable);
        }
        run.clear();
        runShown = false;
    }

    void release() {
        run.clear();
        last = null;
        runShown = false;
    }
}
