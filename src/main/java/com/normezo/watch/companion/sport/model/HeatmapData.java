package com.normezo.watch.companion.sport.model;

import java.util.List;

/**
 * The points of one heat map layer of a track; type 100 is the GPS track itself.
 */
public class HeatmapData {
    private final int type;
    private final List<GPSPoint> pointList;

    public HeatmapData(int type, List<GPSPoint> pointList) {
        this.type = type;
        this.pointList = pointList;
    }

    public int getType() {
        return type;
    }

    public List<GPSPoint> getPointList() {
        return pointList;
    }
}
