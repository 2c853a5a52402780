package com.normezo.watch.companion.sport.model;

/**
 * One segment (lap) of a sport record, as SportSegmentDataHelper parses it from the detail's lap
 * string: its number, time, distance and paces, the swim figures, the segment type, and the
 * running total distance and the time difference to the segment before of the same type.
 */
public class SportSegmentData {
    private int index;
    /** Seconds the segment took. */
    private int costTime;
    /** Metres. */
    private int distance;
    private String geohash;
    /** Seconds from the start to the segment's end. */
    private int offsetTime;
    private float avgPace;
    private float maxPace;
    private float strokeSpeed;
    private int strokes;
    private int swolf;
    private int type;
    private int totalDistance;
    private int timeDifference;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getCostTime() {
        return costTime;
    }

    public void setCostTime(int costTime) {
        this.costTime = costTime;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setGeohash(String geohash) {
        this.geohash = geohash;
    }

    public int getOffsetTime() {
        return offsetTime;
    }

    public void setOffsetTime(int offsetTime) {
        this.offsetTime = offsetTime;
    }

    public float getAvgPace() {
        return avgPace;
    }

    public void setAvgPace(float avgPace) {
        this.avgPace = avgPace;
    }

    public float getMaxPace() {
        return maxPace;
    }

    public void setMaxPace(float maxPace) {
        this.maxPace = maxPace;
    }

    public float getStrokeSpeed() {
        return strokeSpeed;
    }

    public void setStrokeSpeed(float strokeSpeed) {
        this.strokeSpeed = strokeSpeed;
    }

    public int getStrokes() {
        return strokes;
    }

    public void setStrokes(int strokes) {
        this.strokes = strokes;
    }

    public int getSwolf() {
        return swolf;
    }

    public void setSwolf(int swolf) {
        this.swolf = swolf;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(int totalDistance) {
        this.totalDistance = totalDistance;
    }

    public int getTimeDifference() {
        return timeDifference;
    }

    public void setTimeDifference(int timeDifference) {
        this.timeDifference = timeDifference;
    }
}
