package com.normezo.watch.companion.sport.model;

/**
 * One point of a sport track: its position, the time it was recorded (seconds), the watch's flag
 * for it (attr: 1 for a point that moved on from the one before, others for pauses and breaks) and
 * the detail version it came from. A distance marker's point also has its number (index) and its
 * type (TrackData.Marked: 0 kilometre, 1 mile); a route's point has the speed there.
 */
public class GPSPoint {
    /** The coordinate of a point the watch recorded no position for (TrackData.MASK_LAT_LON). */
    private static final double MASK_LAT_LON = 181;

    public double mLatitude;
    public double mLongitude;
    private long mTime;
    private int mAttr;
    private int mVersion;
    private float mSpeed;
    private int mIndex;
    private int mType;

    public long getTime() {
        return mTime;
    }

    public void setTime(long time) {
        mTime = time;
    }

    public int getAttr() {
        return mAttr;
    }

    public void setAttr(int attr) {
        mAttr = attr;
    }

    public void setVersion(int version) {
        mVersion = version;
    }

    public float getSpeed() {
        return mSpeed;
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    /** Whether this point has no position (masked), so no map shows it. */
    public boolean isMaskPoint() {
        return mLatitude == MASK_LAT_LON || mLongitude == MASK_LAT_LON;
    }
}
