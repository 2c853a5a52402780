package com.autonavi.amap.mapcore;

/**
 * Stands in for AMap's DPoint: a point of two doubles, equal to another with the same x and y.
 */
public class DPoint {
    public double x;
    public double y;

    public DPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public static DPoint obtain(double x, double y) {
        return new DPoint(x, y);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DPoint)) {
            return false;
        }
        DPoint other = (DPoint) o;
        return Double.compare(x, other.x) == 0 && Double.compare(y, other.y) == 0;
    }

    @Override
    public int hashCode() {
        return Double.valueOf(x).hashCode() * 31 + Double.valueOf(y).hashCode();
    }
}
