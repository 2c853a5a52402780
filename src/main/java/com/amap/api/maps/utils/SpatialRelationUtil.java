/*
 * Finds the point on a polyline closest to a given point, along with the index of the segment it
 * lies on. The LatLng entry point converts each vertex to a DPoint, with x as latitude and y as
 * longitude. It hands these to the DPoint overload and converts the answer back. That overload
 * walks each consecutive vertex pair and keeps the best result from pointToSegDist. Distances are
 * plain Euclidean in degree units, so they rank candidates but are not meters.
 */
package com.amap.api.maps.utils;

import android.util.Pair;

import com.amap.api.maps.model.LatLng;
import com.autonavi.amap.mapcore.DPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 计算点与线之间空间关系的工具类
 */
public class SpatialRelationUtil {

    /**
     * 计算坐标点到线的最短距离,返回Pair.first为index,Pair.second为线上的距离最短的点<br>
     * @param lines
     * @param point
     * @return 返回的pair 的 first为最短距离的那条线的起点的index，second 为最短距离的点
     */
    public static Pair<Integer, LatLng> calShortestDistancePoint(
            List<LatLng> lines, LatLng point) {
        // Null input or an empty polyline gives null; a one-vertex polyline that differs from
        // point also ends in null, because the overload needs two vertices.
        if(lines == null || point == null || lines.size() == 0){
            return null;
        }
        List<DPoint> dStartPoints = new ArrayList<DPoint>();
        int index = 0;
        for (LatLng latLng : lines) {
            dStartPoints.add(DPoint.obtain(latLng.latitude, latLng.longitude));
            // An exact vertex match returns at once with that vertex's own index and skips the
            // segment search.
            if (latLng.equals(point)) {
                return new Pair<Integer, LatLng>(index, point);
            }
            index++;
        }

        DPoint dPoint = DPoint.obtain(point.latitude, point.longitude);
        Pair<Integer, DPoint> nearestPair = calShortestDistancePoint(
                dStartPoints, dPoint);
        if (nearestPair != null) {
            // Converts back: DPoint x becomes latitude and y becomes longitude, mirroring the
            // conversion above.
            return new Pair<Integer, LatLng>(nearestPair.first, new LatLng(
                    nearestPair.second.x, nearestPair.second.y));
        }
        return null;
    }

    /**
     * 计算point到线的最短距离，pair.first为线段起点的序列号，second为距离最近的点<br>
     * @param lines 线段的起点序列
     * @param point 判断线最短距离的点
     * @return 少于两个点时返回null，否则返回最近线段起点的序列号及线上距离最近的点
     */
    public static Pair<Integer, DPoint> calShortestDistancePoint(
            List<DPoint> lines, DPoint point) {

        int size = lines.size();
        if (size < 2) {
            return null;
        }
        Pair<Integer, DPoint> minNearestPair = null;
        double mindistance = 0;
        DPoint startPoint = null;
        // Each pass handles segment i, from startPoint to vertex i+1, and startPoint is carried
        // over from the previous pass. A match at nextPoint returns i+1, which is the segment's
        // end vertex rather than its start.
        for (int i = 0; i < lines.size() - 1; i++) {
            if (i == 0) {
                startPoint = lines.get(i);
                if (startPoint.equals(point)) {
                    return new Pair<Integer, DPoint>(i, point);
                }
            }
            DPoint nextPoint = lines.get(i + 1);
            if (nextPoint.equals(point)) {
                return new Pair<Integer, DPoint>(i + 1, point);
            }
            Pair<Double, DPoint> nearestPair = pointToSegDist(point.x, point.y, startPoint.x, startPoint.y, nextPoint.x, nextPoint.y);
            if (minNearestPair == null) {
                mindistance = nearestPair.first;
                minNearestPair = new Pair<Integer, DPoint>(i,
                        nearestPair.second);

            } else {
                // The strict comparison keeps the earliest segment when distances tie.
                if (mindistance > nearestPair.first) {
                    mindistance = nearestPair.first;
                    minNearestPair = new Pair<Integer, DPoint>(i,
                            nearestPair.second);
                }
            }
            startPoint = nextPoint;
        }
        return minNearestPair;
    }

    /**
     * 计算点到线段的最短距离，以及线段上距离最近的点<br>
     * @param qx 点的横坐标
     * @param qy 点的纵坐标
     * @param p1x 第一个点的横坐标
     * @param p1y 第一个点的纵坐标
     * @param p2x 第二个点的横坐标
     * @param p2y 第二个点的纵坐标
     * @return 返回pair: first 为最短距离, second 为线段上距离最近的点
     */
    private static Pair<Double, DPoint> pointToSegDist(double qx, double qy, double p1x,
                                                       double p1y, double p2x, double p2y) {
        // cross is the dot product of the direction p1→p2 and the vector p1→q; zero or negative
        // means q projects at or before p1, so p1 is nearest. A zero-length segment also lands
        // here, since cross is then 0, which avoids dividing by d2 = 0 below.
        double cross = (p2x - p1x) * (qx - p1x) + (p2y - p1y) * (qy - p1y);
        if (cross <= 0) {
            return new Pair<Double, DPoint>(Math.sqrt((qx - p1x) * (qx - p1x) + (qy - p1y) * (qy - p1y)),
                    new DPoint(p1x, p1y));
        }
        double d2 = (p2x - p1x) * (p2x - p1x) + (p2y - p1y) * (p2y - p1y);
        // d2 is the squared segment length, so cross at least d2 means the projection lies at or
        // beyond p2.
        if (cross >= d2) {
            return new Pair<Double, DPoint>(Math.sqrt((qx - p2x) * (qx - p2x) + (qy - p2y) * (qy - p2y)),
                    new DPoint(p2x, p2y));
        }
        // Here r lies strictly between 0 and 1. Example: p1=(0,0), p2=(4,0), q=(1,3) gives
        // cross=4, d2=16 and r=0.25, so the projected point is (1,0) and the distance is 3.
        double r = cross / d2; // 点的投影在线段上
        double px = p1x + (p2x - p1x) * r;
        double py = p1y + (p2y - p1y) * r;
        return new Pair<Double, DPoint>(Math.sqrt((qx - px) * (qx - px) + (py - qy) * (py - qy)), new DPoint(px, py));

    }


}
