package com.normezo.watch.companion.sport.model;

/**
 * How a piece of route is drawn: mType 0 for a finished (stable) line, 1 for one still growing;
 * mColor for its dotted gaps; whether its first and last points get the start and end markers.
 */
public class RouteLineInfo {
    public int mType;
    public int mColor;
    public boolean mIsMarkStart;
    public boolean mIsMarkEnd;
}
