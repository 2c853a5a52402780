/*
 * Parses the semicolon-separated strings of one recorded workout into lists: times, positions,
 * flags, paces, speeds, altitudes, heart rates and pauses. While parsing, it records each extreme
 * value and its index, then turns the lists into time-indexed ChartIndexData series plus kilometre
 * and mile markers. Time deltas are summed onto trackId, and getRealTime maps such an absolute
 * time to active time by removing the pauses in pauseList, returning -1 inside a pause or below
 * trackId. Calls depend on order: setTrackId, setPauseList, setTotalCostTime and the string
 * parsers must run before the chart builders, setDetailVersion before setFlagList, setOverHeart
 * before setHeartList, and setSpeedChartDataList before setPaceChartDataList(true). The sampled
 * builders step through the whole cost-plus-pause span, add the extreme and last samples, and then
 * getNewList sorts by index and keeps one point per index.
 */
package com.normezo.watch.companion.sport.model;

import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.normezo.watch.companion.sport.map.AMapUtil;
import com.normezo.watch.companion.sport.map.Geohash;
import com.normezo.watch.companion.sport.map.RunUtils;
import com.normezo.watch.companion.sport.utils.SportSegmentDataHelper;
import com.normezo.watch.companion.sport.utils.SportType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Mutable holder filled through the string setters. Parsers and chart builders both write the
 * extreme fields, so a getter such as getMaxPace or getMaxSpeed returns whatever the most recent
 * parser or builder stored.
 */
public class TrackData {
    public static final int MAP_TYPE_GAODE = 0;
    public static final int MAP_TYPE_GOOGLE = 1;
    /**
     * Placeholder latitude and longitude for entries with an empty coordinate. 181 lies outside
     * both the ±90 latitude range and the ±180 longitude range, so it cannot be a real position.
     */
    public static final double MASK_LAT_LON = 181;
    /**
     * Upper clamp applied to each parsed pace before it goes into paceList. The matching speed is
     * computed from the pace before clamping.
     */
    public static final float MAX_VALID_PACE = 1.8f;
    public static final double KM_PER_MILE = 1.609344;
    /**
     * When mDetailVersion is at least this, createFlagFromStr decodes bits 1 and 2 of each flag
     * instead of storing the raw value.
     */
    public static final int RUNNING_VERSION_LATEST = 13;
    private static final String TAG = "TrackData";
    /**
     * Sampling target per chart: the stride is (cost + pause time) / 200.
     * setFrequencyChartDataList also uses this cap for both its frequency series and its stride
     * series.
     */
    private static final int TOTAL_SHOWN_HEART_POINT_COUNT = 200;
    private static final int TOTAL_SHOWN_PACE_POINT_COUNT = 200;
    private static final int TOTAL_SHOWN_SPEED_POINT_COUNT = 200;
    private static final int TOTAL_SHOWN_ALTI_POINT_COUNT = 200;
    /**
     * Sentinel bound. A minimum still at its MAX_VALUE start value, meaning no valid sample was
     * seen, fails the "< MAX_VALID_DATA" test, so the stored minimum keeps its previous value.
     */
    private static final int MAX_VALID_DATA = 1000000;
    /**
     * Base for the heart-rate zones: prepareProgressItemsValueList treats 220 minus mUserAge as
     * the 100 % level.
     */
    private static final int MAX_HEART = 220;
    /**
     * Copied into the two GPSPoint scratch objects used by createDisFromStr's GPS walk.
     */
    private int mVersion;
    /**
     * Read by createFlagFromStr to choose between raw and decoded flags, so it must be set before
     * setFlagList.
     */
    private int mDetailVersion = 0;
    /**
     * Base time value. Time, heart-rate and distance deltas are summed onto it, chart indexes are
     * offsets from it, and getRealTime rejects any result below it. -1 until setTrackId runs.
     */
    private long trackId = -1;
    private int totalDistance;
    private int totalCostTime;
    private int totalPauseTime;
    private int source;
    private int segment;
    private int size;
    private int mAveHeartRate;
    private int mMaxHeartRate;
    private int mMinHeartRate;
    /**
     * Position in the split heart-rate string, counting both timed and plain entries, of the
     * largest valid running total. prepareHeartChartDataList resolves it in timeList or
     * heart1List.
     */
    private int mMaxHeartRateIndex;
    private int mMinHeartRateIndex;
    /**
     * After createHrListFromStr, the Stop field holds the last entry index whose total was above
     * mOverHeart, and the Start field holds the last index at or below it. Only valid totals
     * update either field.
     */
    private int mStartOverHeartIndex = 0;
    private int mStopOverHeartIndex = 0;
    /**
     * Threshold passed to createHrListFromStr; setOverHeart must run before setHeartList for a new
     * value to take effect.
     */
    private int mOverHeart = 180;
    private float mMaxSpeed;
    private float mMinSpeed;
    private int mMaxSpeedIndex;
    private int mMinSpeedIndex;
    private int mMinPaceIndex, mMaxPaceIndex;
    private float mMaxPace;
    private float mMinPace;
    private float mTotalAltiUp;
    private float mTotalAltiDown;
    private int mMaxAlti;
    private int mMaxAltiIndex;
    private int mMinAlti;
    private int mMinAltiIndex;

    private int mMaxCadence;
    private int mMinCadence;

    private int mMaxStepFrequency;
    private int mMinStepFrequency;
    /**
     * Fixed bounds returned by getMaxBodyState and getMinBodyState; nothing in this class assigns
     * them.
     */
    private int mMaxBodyState = 20;
    private int mMinBodyState = -20;

    /**
     * Age used for the heart-rate zones; the default of 30 gives a base of 190.
     */
    private int mUserAge = 30;
    /**
     * Chart series, each null until its set or prepare method runs. Most are indexed by active
     * time since trackId; the performance series uses its own scaled first field.
     */
    private List<ChartIndexData> mAltiChartDataList;
    private List<ChartIndexData> mHeartChartDataList;
    private List<ChartIndexData> mPaceChartDataList;
    private List<ChartIndexData> mSpeedChartDataList;
    private List<ChartIndexData> mPerformanceChartDataList;
    private List<ChartIndexData> mCadenceChartDataList;
    private List<ChartIndexData> mFrequencyChartDataList;
    private List<ChartIndexData> mStrideChartDataList;
    private List<ChartIndexData> mStrokeSpeedChartDataList;
    private int mMaxStride;
    private int mMinStride;
    private float mMaxStrokeSpeed;
    private float mMinStrokeSpeed;
    private String mBarometerAltitude = "";
    /**
     * Assigned only by setSegmentInfo, so these stay null until a non-empty segment string is
     * given.
     */
    private List<SportSegmentData> mAutoSegmentDataList;
    private List<SportSegmentData> mManualSegmentDataList;
    private List<SportSegmentData> mIntervalSegmentDataList;
    private List<SportSegmentData> mSkiingSegmentDataList;

    private int mSportType;

    /**
     * Chosen by createPointLocationFromStr: GAODE once any parsed point passes
     * AMapUtil.isLocForAmapAvailable, otherwise GOOGLE.
     */
    private int mMapSDKType = MAP_TYPE_GAODE;

    private long id;

    /**
     * Each marker list is parallel to its index list. Entry i of the index list is the point
     * position where marker i was reached: j in GPS mode, a timeList index in string mode, or the
     * fourth field when read through setMarkedList. patchMarkedList keeps this pairing.
     */
    private List<Marked> kiloMarkedList = new ArrayList<Marked>();
    private List<Marked> mileMarkedList = new ArrayList<Marked>();
    private List<Integer> kiloIndexList = new ArrayList<Integer>();
    private List<Integer> mileIndexList = new ArrayList<Integer>();
    /**
     * One speed per pace entry, 3.6 / pace, or 0 for an invalid pace, so it stays aligned by index
     * with paceList and timeList.
     */
    private List<Float> speedList = new ArrayList<Float>();
    /**
     * pointLocationList, timeList, altitudeList, flagList and paceList are read at a shared index.
     * createDisFromStr reads position, time and flag at the same j, and the chart builders map a
     * time to an index with RunUtils.getIndex and read pace or altitude there.
     */
    private List<PointLocation> pointLocationList = new ArrayList<PointLocation>();
    private List<Long> timeList = new ArrayList<Long>();
    private List<Integer> altitudeList = new ArrayList<Integer>();
    private List<Integer> flagList = new ArrayList<Integer>();
    /**
     * Running heart-rate totals from plain, comma-free entries; their times are looked up in
     * timeList.
     */
    private List<Integer> heartList = new ArrayList<Integer>();
    /**
     * Timed samples stored as one-entry maps of time to rate. heart1TimeList and heart1HeartList
     * hold the same pairs as two parallel lists for lookups by position.
     */
    private List<HashMap<Long, Integer>> heart1List = new ArrayList<HashMap<Long, Integer>>();
    private List<Long> heart1TimeList = new ArrayList<Long>();
    private List<Integer> heart1HeartList = new ArrayList<Integer>();
    /**
     * Five zone durations, highest zone first, filled by setHeartProgressList.
     */
    private List<Float> heartProgressList = new ArrayList<Float>();
    private List<Float> paceList = new ArrayList<Float>();
    /**
     * Pauses in string order. getRealTime stops at the first pause that starts after the given
     * time, so start times must be ascending.
     */
    private List<PauseModel> pauseList = new ArrayList<PauseModel>();

    /**
     * Fills gaps in a marker list whose distances skip values, such as 1, 2, 4. It rebuilds
     * markedList and markedIndexList so that every distance from the first to the last appears
     * once, and missing entries share the time and index span of the marker that closes the gap.
     * It runs only when the last distance exceeds the marker count; three markers ending at
     * distance 4 trigger it, while an unbroken 1..n list is left as is.
     */
    private void patchMarkedList(List<Marked> markedList, List<Integer> markedIndexList) {
        if (markedList.size() > 0 && markedList.get(markedList.size() - 1).getDis() > markedList.size()) {
            Log.w(TAG, "Do patchMarkedList !!");
            List<Marked> patchList = new ArrayList<Marked>();
            List<Integer> patchIndexList = new ArrayList<Integer>();

            int type = markedList.get(0).mType;
            // indexDis is the last distance written, indexCt is the running sum of ct values
            // consumed, and lastIndex is the point index of the previous input marker.
            int indexDis = 0;
            int indexCt = 0;
            int lastIndex = 0;
            for (int i = 0; i < markedList.size(); i++) {
                Marked item = markedList.get(i);
                int index = markedIndexList.get(i);

                // Once a gap has occurred, every later marker also has a distance above i + 1, so
                // later markers also take this branch, usually with patchDis 1.
                if (item.getDis() > i + 1) {
                    // patch the missing markers up to this one
                    int patchDis = item.getDis() - indexDis;
                    int patchCt;
                    int patchIndex;
                    // patchDis 1 means no gap remains before this marker, so it is copied with its
                    // own ct and index.
                    if (patchDis == 1) {
                        patchCt = item.getCt();
                        patchIndex = index;
                    } else {
                        // Gap case, spread evenly with integer division. For example, previous
                        // index 200, this index 400 and patchDis 2 give patchIndex 100 and
                        // generated indexes 300 and 400; the ct difference is divided the same
                        // way.
                        patchCt = (item.getCt() - indexCt) / patchDis;
                        patchIndex = (index - lastIndex) / patchDis;
                    }
                    // The pre-increment writes distances indexDis + 1 through item.getDis(), one
                    // marker each with the same patchCt, and leaves indexDis one past the target.
                    while (++indexDis <= item.getDis()) {
                        indexCt = indexCt + patchCt;
                        Marked patched = new Marked(type);
                        patched.setDis(indexDis);
                        patched.setCt(patchCt);
                        patchList.add(patched);
                    }
                    // Adds exactly patchDis indexes so the index list stays parallel to the
                    // markers just added. For patchDis 1 the value is patchIndex alone, which is
                    // this marker's own index.
                    for (int j = 1; j <= patchDis; j++) {
                        patchIndexList.add(patchIndex * j + ((patchDis == 1) ? 0 : lastIndex));
                    }
                    // Resets indexDis after the while loop overshot by one, so the next marker is
                    // compared from this distance.
                    indexDis = item.getDis();
                } else {
                    // No gap: copy the marker unchanged and advance the running distance by one.
                    indexCt = indexCt + item.getCt();
                    Marked patched = new Marked(type);
                    patched.setDis(item.getDis());
                    patched.setCt(item.getCt());
                    patchList.add(patched);
                    indexDis = indexDis + 1;
                    patchIndexList.add(index);
                }
                lastIndex = index;
            }
            // Both lists are cleared and refilled in place, so callers holding these same list
            // objects see the patched content.
            markedIndexList.clear();
            markedIndexList.addAll(patchIndexList);
            markedList.clear();
            markedList.addAll(patchList);

            // Logs each rebuilt marker as dis,ct,lat,lon#type^index.
            for (int i = 0; i < markedList.size(); i++) {
                Marked item = markedList.get(i);
                String mark = "" + item.getDis() + "," + item.getCt() + "," + item.getLat() + "," + item.getLon() + "#" + item.mType + "^" + markedIndexList.get(i);
                Log.i(TAG, " patchMarkedList item[" + i + "]=" + mark);
            }
        }
    }

    /**
     * Call before setTimeList, setHeartList and setDistanceList, which start their summed times
     * from this value.
     */
    public void setTrackId(long id) {
        this.trackId = id;
    }

    public long getTrackId() {
        return trackId;
    }


    public float getTotalAltiUp() {
        return mTotalAltiUp;
    }


    public void setTotalAltiUp(float altiUp) {
        mTotalAltiUp = altiUp;
    }

    public void setTotalAltiDown(float altiDown) {
        mTotalAltiDown = altiDown;
    }


    public float getTotalAltiDown() {
        return mTotalAltiDown;
    }

    /**
     * Limit for createDisFromStr's GPS walk, which stops once the measured distance reaches it;
     * set it before setDistanceList.
     */
    public void setTotalDistance(int d) {
        totalDistance = d;
    }

    public int getTotalDistance() {
        return totalDistance;
    }

    /**
     * Together with getTotalPauseTime, this sets the span that every sampled chart walks and the
     * point where tick-based strings stop being read.
     */
    public void setTotalCostTime(int t) {
        totalCostTime = t;
    }

    public int getTotalCostTime() {
        return totalCostTime;
    }

    /**
     * Sum of the parsed pause durations; reset on every setPauseList call.
     */
    public int getTotalPauseTime() {
        return totalPauseTime;
    }

    public void setAveHeartRate(int avgHeartRate) {
        mAveHeartRate = avgHeartRate;
    }

    public int getAveHeartRate() {
        return mAveHeartRate;
    }

    /**
     * Replaces altitudeList and, as a side effect, updates mMaxAlti, mMinAlti and their indexes.
     */
    public void setAltitudeList(String str) {
        altitudeList = createAltitudeFromStr(str);
    }
    /**
     * Needs the altitude, time and pause lists and both total times set first.
     */
    public void setAltiChartDataList() {
        mAltiChartDataList = prepareAltiChartDataList();
    }
    public List<ChartIndexData> getAltiChartDataList() {
        return mAltiChartDataList;
    }

    public List<Integer> getAltitudeList() {
        return altitudeList;
    }

    /**
     * Returns true unconditionally, so prepareAltiChartDataList always builds the full series.
     */
    public boolean isAltitudeNonEmpty() {
        return true;
    }

    /**
     * Each ';' entry is read as a float and truncated toward zero ("123.9" gives 123, "-0.5" gives
     * 0). Invalid values still go into the list so indexes stay aligned with timeList, but only
     * values passing RunUtils.isAltiValid compete for the extremes and their indexes.
     */
    private List<Integer> createAltitudeFromStr(String str) {
        List<Integer> list = new ArrayList<Integer>();
        if (str == null || TextUtils.isEmpty(str)) {
            return list;
        }
        try {
            String alti[] = str.trim().split(";");
            int max = Integer.MIN_VALUE;
            int min = Integer.MAX_VALUE;
            int first_alti = (int) Float.parseFloat(alti[0]);
            for (int i = 0; i < alti.length; i++) {
                int hei = (int) Float.parseFloat(alti[i]);
                list.add(hei);
                if (RunUtils.isAltiValid(hei)) {
                    if (hei > max) {
                        max = hei;
                        mMaxAltiIndex = i;
                    }
                    if (hei < min) {
                        min = hei;
                        mMinAltiIndex = i;
                    }
                }
            }
            // Extremes are stored only when a valid value produced a non-negative max, or a min
            // below MAX_VALID_DATA; otherwise the previous fields remain.
            if (max >= 0) {
                mMaxAlti = max;
            }
            if (min < MAX_VALID_DATA) {
                mMinAlti = min;
            }
            return list;
        } catch (Exception e) {

        }
        // Reached only after a parse failure: returns the values read so far and leaves the
        // extreme fields unchanged.
        return list;
    }

    public List<Marked> getKiloMarkedList() {
        return kiloMarkedList;
    }

    public void setKiloMarkedList(List<Marked> kiloMarkedList) {
        this.kiloMarkedList = kiloMarkedList;
    }

    public List<Marked> getMileMarkedList() {
        return mileMarkedList;
    }

    public void setMileMarkedList(List<Marked> mileMarkedList) {
        this.mileMarkedList = mileMarkedList;
    }

    /**
     * Each non-empty string replaces its own pair of lists; an empty or null string keeps the
     * current kilometre or mile markers.
     */
    public void setMarkedList(String kilo, String mile) {
        if (!TextUtils.isEmpty(kilo)) {
            kiloMarkedList.clear();
            kiloIndexList.clear();
            initMarkedList(kilo, Marked.TYPE_MARKED_KILO, kiloMarkedList, kiloIndexList);
        }
        if (!TextUtils.isEmpty(mile)) {
            mileMarkedList.clear();
            mileIndexList.clear();
            initMarkedList(mile, Marked.TYPE_MARKED_MILE, mileMarkedList, mileIndexList);
        }
    }

    /**
     * Each ';' entry is "distance,ct,geohash,index". The distance is stored plus one, so an entry
     * starting with 0 becomes distance 1; the geohash is decoded to latitude and longitude, and
     * the fourth field goes to indexList. After all entries the lists are patched for gaps. A
     * malformed entry throws, keeps the entries already added, and skips the patch step.
     */
    private void initMarkedList(String str, int type, List<Marked> markedList, List<Integer> indexList) {
        if (!TextUtils.isEmpty(str)) {
            try {
                String entries[] = str.split(";");
                for (String entry : entries) {
                    Marked marked = new Marked(type);
                    String[] mark = entry.split(",");
                    marked.setDis(Integer.valueOf(mark[0]) + 1);
                    marked.setCt(Integer.valueOf(mark[1]));
                    double[] lat_lng = Geohash.decode(mark[2]);
                    marked.setLat(lat_lng[0]);
                    marked.setLon(lat_lng[1]);
                    markedList.add(marked);
                    indexList.add(Integer.valueOf(mark[3]));
                }
                patchMarkedList(markedList, indexList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setKiloIndexList(List<Integer> kiloIndexList) {
        this.kiloIndexList = kiloIndexList;
    }

    public List<Integer> getKiloIndexList() {
        return kiloIndexList;
    }

    public List<Integer> getMileIndexList() {
        return mileIndexList;
    }

    public void setMileIndexList(List<Integer> mileIndexList) {
        this.mileIndexList = mileIndexList;
    }

    /**
     * Rebuilds both marker lists; createDisFromStr describes the two input modes.
     */
    public void setDistanceList(String str) {
        createDisFromStr(str);
    }

    /**
     * Always clears all four marker lists first. With an empty string it derives markers from the
     * GPS points, but only when points exist and their count equals the flag count. With a
     * non-empty string it reads cumulative distance from the entries. An empty string without
     * matching points and flags leaves all lists empty.
     */
    private void createDisFromStr(String str) {
        kiloMarkedList.clear();
        kiloIndexList.clear();
        mileMarkedList.clear();
        mileIndexList.clear();

        int pointLocationSize = (pointLocationList == null) ? 0 : pointLocationList.size();
        int flagSize = (flagList == null) ? 0 : flagList.size();

        // GPS mode requires timeList to be at least as long as pointLocationList, since a time is
        // read at every j outside any try block.
        if (TextUtils.isEmpty(str) && pointLocationSize > 0 && pointLocationSize == flagSize) {
            int sumKiloTime = 0;
            int sumMileTime = 0;
            float lastDistance = 0;
            // Two scratch points are reused for every step; copyPoint moves the current point into
            // the last one at the end of each iteration.
            GPSPoint tempPointNow = new GPSPoint();
            GPSPoint tempPointLast = new GPSPoint();
            tempPointLast.setVersion(mVersion);
            tempPointNow.setVersion(mVersion);

            // The first marker's time is measured from trackId.
            int preTimeKilo = (int) trackId;
            int preTimeMile = (int) trackId;

            for (int j = 0; j < pointLocationSize; j++) {

                PointLocation pointLocation = pointLocationList.get(j);

                tempPointNow.mLatitude = pointLocation.getPointLatitude();
                tempPointNow.mLongitude = pointLocation.getPointLongitude();
                tempPointNow.setTime(timeList.get(j).intValue());
                tempPointNow.setAttr(flagList.get(j));


                // Kilometre and mile counts before this step, compared with the counts after it to
                // detect a boundary crossing. For example, 990 m plus a 15 m step gives 0 before
                // and 1 after.
                int lastKiloIndex = (int) (lastDistance / 1000.0f);
                int lastMileIndex = (int) (lastDistance / 1609.344);

                // Distance is added only when the previous point's flag is 1; a step starting from
                // any other flag adds none.
                if (tempPointLast.getAttr() == 1) {
                    float[] results = new float[1];
                    Location.distanceBetween(tempPointNow.mLatitude, tempPointNow.mLongitude,
                            tempPointLast.mLatitude, tempPointLast.mLongitude, results);
                    lastDistance += results[0];
                }

                // Time of steps that start on a flag other than 1 is collected and subtracted from
                // the next marker. j == 0 is excluded because no previous point has been copied
                // yet.
                if (tempPointLast.getAttr() != 1 && j != 0) {
                    long timeTmp = tempPointNow.getTime() - tempPointLast.getTime();
                    sumKiloTime += timeTmp;
                    sumMileTime += timeTmp;
                }
                int curKiloIndex = (int) (lastDistance / 1000.0f);
                int curMileIndex = (int) (lastDistance / 1609.344);

                // Marker time is this point's time minus the previous marker's time minus the
                // collected time. For example, previous marker at T, this point at T+400 and 30
                // collected give 370. The marker's distance is the new whole-kilometre count.
                if ((curKiloIndex - lastKiloIndex) >= 1) {
                    Marked marked = new Marked(Marked.TYPE_MARKED_KILO);
                    marked.setCt(timeList.get(j).intValue() - preTimeKilo - sumKiloTime);
                    marked.setDis(curKiloIndex);
                    marked.setLat(pointLocation.getPointLatitude());
                    marked.setLon(pointLocation.getPointLongitude());
                    kiloMarkedList.add(marked);
                    kiloIndexList.add(j);
                    sumKiloTime = 0;
                    preTimeKilo = timeList.get(j).intValue();
                }

                // Same rule for miles at 1609.344 m each, with its own collected time and
                // previous-marker time.
                if ((curMileIndex - lastMileIndex) >= 1) {
                    Marked mileMarked = new Marked(Marked.TYPE_MARKED_MILE);
                    mileMarked.setCt(timeList.get(j).intValue() - preTimeMile - sumMileTime);
                    mileMarked.setDis(curMileIndex);
                    mileMarked.setLat(pointLocation.getPointLatitude());
                    mileMarked.setLon(pointLocation.getPointLongitude());
                    mileMarkedList.add(mileMarked);
                    mileIndexList.add(j);
                    sumMileTime = 0;
                    preTimeMile = timeList.get(j).intValue();
                }

                // The walk stops once measured distance reaches totalDistance, so later points add
                // no markers; with totalDistance 0 it stops after the first point.
                if (lastDistance >= totalDistance) {
                    break;
                }
                copyPoint(tempPointNow, tempPointLast);
            }
            return;
        }

        // String mode: each ';' entry is "dt,dd" or "dt,". Time is summed from trackId and
        // distance from 0, and entries without a comma are skipped.
        if (!TextUtils.isEmpty(str)) {
            try {
                long lastKiloTime = trackId;
                long lastMileTime = trackId;
                String dis[] = str.trim().split(";");
                long sum_time = getTrackId();
                int sum_dis = 0;
                // Each crossing moves its threshold by one unit. An entry that jumps two
                // kilometres therefore emits one marker, and the next entry that is still past the
                // threshold emits the next one.
                double nextKiloDistance = 1000;
                double nextMileDistance = 1609.344;
                for (int i = 0; i < dis.length; i++) {
                    String value = dis[i];
                    if (value.contains(",")) {
                        String distance[] = value.split(",");
                        if (distance == null) {
                            continue;
                        }
                        long time = 0;
                        int this_dis = 0;
                        if (distance.length == 1) {
                            time = Long.parseLong(distance[0]);
                        } else if (distance.length == 2) {
                            // An empty time field (",dd") counts as a time of 0.
                            if (!TextUtils.isEmpty(distance[0])) {
                                time = Long.parseLong(distance[0]);
                            }
                            this_dis = Integer.parseInt(distance[1]);
                        }
                        sum_time += time;
                        sum_dis += this_dis;
                        // Active time of this entry: getRealTime removes pauses and gives -1
                        // inside one.
                        int timeRep = getRealTime((int) sum_time, getPauseList());
                        // Example: entries "10,500;10,600" with no pauses reach sum_dis 1100 at
                        // T+20, so a kilometre marker with distance 1 and ct 20 is added.
                        if (sum_dis >= nextKiloDistance) {
                            // The marker's position is taken from the first point whose time is at
                            // or after the summed time. It stays unset when no point exists at
                            // that index.
                            int timeIndex = findTimeIndex(sum_time);
                            PointLocation pointLocation = findPointLocationByIndex(timeIndex);

                            nextKiloDistance += 1000;
                            Marked marked = new Marked(Marked.TYPE_MARKED_KILO);
                            marked.setDis(sum_dis / 1000);
                            marked.setCt((int) (timeRep - lastKiloTime));
                            if (pointLocation != null) {
                                marked.setLat(pointLocation.getPointLatitude());
                                marked.setLon(pointLocation.getPointLongitude());
                            }
                            kiloMarkedList.add(marked);
                            kiloIndexList.add(timeIndex);
                            lastKiloTime = timeRep;
                        }
                        if (sum_dis >= nextMileDistance) {
                            int timeIndex = findTimeIndex(sum_time);
                            PointLocation pointLocation = findPointLocationByIndex(timeIndex);

                            nextMileDistance += 1609.344;
                            Marked marked = new Marked(Marked.TYPE_MARKED_MILE);
                            // Mile distance is truncated; for example, 3300 m gives 2.
                            marked.setDis((int) (sum_dis / 1609.344));
                            marked.setCt((int) (timeRep - lastMileTime));
                            if (pointLocation != null) {
                                marked.setLat(pointLocation.getPointLatitude());
                                marked.setLon(pointLocation.getPointLongitude());
                            }
                            mileMarkedList.add(marked);
                            mileIndexList.add(timeIndex);
                            lastMileTime = timeRep;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Copies position, time and flag so the current scratch point can be overwritten on the next
     * step.
     */
    private void copyPoint(GPSPoint from, GPSPoint to) {
        to.mLatitude = from.mLatitude;
        to.mLongitude = from.mLongitude;
        to.setTime(from.getTime());
        to.setAttr(from.getAttr());
    }

    /**
     * Linear scan for the first timeList entry at or after currentTime. It returns 0 when none
     * qualifies or timeList is null, so a time past the last sample maps to the first point.
     */
    private int findTimeIndex(long currentTime) {
        int type = 0;
        if (timeList != null) {
            int size = timeList.size();
            for (int i = 0; i < size; i++) {
                if (timeList.get(i) >= currentTime) {
                    type = i;
                    break;
                }
            }
        }
        return type;
    }

    /**
     * Returns null for an index outside pointLocationList; callers then leave the marker's
     * position at its default.
     */
    private PointLocation findPointLocationByIndex(int index) {
        if (pointLocationList != null) {
            if (index < pointLocationList.size()) {
                return pointLocationList.get(index);
            }
        }
        return null;
    }
	/**
	 * Call after setTrackId, because the parsed deltas are summed onto trackId.
	 */
	public void setTimeList(String str){
		timeList =createTimeFromStr(str);
	}
	public List<Long> getTimeList(){
		return timeList;
	}
	
	/**
	 * Each ';' entry is an integer delta added to the running time; for example, "0;1;2" with
	 * trackId T gives T, T+1, T+3. A non-integer entry ends parsing and returns what was read so
	 * far.
	 */
	private List<Long> createTimeFromStr(String str) {
		List<Long> list = new ArrayList<Long>();
		if (str == null || TextUtils.isEmpty(str)) {
			return list;
		}
		try {
			String time[] = str.trim().split(";");
			long sumTime = getTrackId();

			for (int i = 0; i < time.length; i++) {
				int value = Integer.parseInt(time[i]);
				sumTime += value;
				list.add(sumTime);
			}
		} catch (Exception e) {

		}
		return list;
	}

	public List<Float> getSpeedList() {
		return speedList;
	}

	/**
	 * Also fills speedList and the pace and speed extremes with their indexes.
	 */
	public void setPaceList(String str) {
		paceList = createPaceFromStr(str);
	}

	public List<Float> getPaceList() {
		return paceList;
	}
	
	/**
	 * For each entry, a valid pace p adds speed 3.6 / p to speedList (0.3 gives 12.0), and an
	 * invalid pace adds 0. The pace is then clamped to MAX_VALID_PACE and stored, so both lists
	 * get exactly one entry per input. Extremes compare the clamped pace and the unclamped speed,
	 * and only paces passing RunUtils.isPaceValid count.
	 */
	private List<Float> createPaceFromStr(String str) {
		List<Float> list = new ArrayList<Float>();
		if (str == null || TextUtils.isEmpty(str)) {
			return list;
		}
		try {
			String paces[] = str.trim().split(";");
			float max = Float.MIN_VALUE;
			float min = Float.MAX_VALUE;
			float max_speed = Float.MIN_VALUE;
			float min_speed = Float.MAX_VALUE;
			for (int i = 0; i < paces.length; i++) {
				float pace = Float.parseFloat(paces[i]);
				float speed_value = 0;
				if (RunUtils.isPaceValid(pace)) {
					float speed = (float) (3.6 / pace);
					if (speed > max_speed) {
						mMaxSpeedIndex = i;
						max_speed = speed;
					}
					if (speed < min_speed) {
						mMinSpeedIndex = i;
						min_speed = speed;
					}
					speed_value = speed;
				}

				speedList.add(speed_value);
				// The clamp comes after the speed step, so the speed uses the original pace while
				// paceList holds at most 1.8.
				pace = pace > MAX_VALID_PACE ? MAX_VALID_PACE : pace;
				if (pace > max && RunUtils.isPaceValid(pace)) {
					max = pace;
					mMaxPaceIndex = i;
				}
				if (pace < min && RunUtils.isPaceValid(pace)) {
					min = pace;
					mMinPaceIndex = i;
				}
				list.add(pace);

			}
			if (max_speed >= 0) {
				mMaxSpeed = max_speed;
			}
			// With no valid pace the minimums stay at Float.MAX_VALUE, fail this test, and the
			// previous mMinSpeed and mMinPace are kept.
			if (min_speed < MAX_VALID_DATA) {
				mMinSpeed = min_speed;
			}
			if (max >= 0) {
				mMaxPace = max;
			}
			if (min < MAX_VALID_DATA) {
				mMinPace = min;
			}
			return list;
		} catch (Exception e) {

		}
		return list;
	}


	public float getMinSpeed() {
		return mMinSpeed;
	}
	
	public float getMaxSpeed() {
		return mMaxSpeed;
	}


	public int getMaxSpeedIndex() {
		return mMaxSpeedIndex;
	}

	public int getMinSpeedIndex() {
		return mMinSpeedIndex;
	}

	public int getMaxHeartRate() {
		return mMaxHeartRate;
	}

	public int getMinHeartRate() {
		return mMinHeartRate;
	}

	public float getMaxPace() {
		return mMaxPace;
	}

	public float getMinPace() {
		return mMinPace;
	}

	public int getMaxAlti() {
		return mMaxAlti;
	}

	public int getMinAlti() {
		return mMinAlti;
	}
	
	public int getMaxAltiIndex() {
		return mMaxAltiIndex;
	}

	public int getMinAltiIndex() {
		return mMinAltiIndex;
	}

	public int getMaxHeartRateIndex() {
		return mMaxHeartRateIndex;
	}

	public int getMinHeartRateIndex() {
		return mMinHeartRateIndex;
	}

	public int getMaxPaceIndex() {
		return mMaxPaceIndex;
	}

	public int getMinPaceIndex() {
		return mMinPaceIndex;
	}

	public int getMaxBodyState() {
		return mMaxBodyState;
	}

	public int getMinBodyState() {
		return mMinBodyState;
	}

	/**
	 * Parse pauses before any chart builder and before setDistanceList in string mode, since both
	 * call getRealTime on pauseList.
	 */
	public void setPauseList(String str) {
		createPauseFromStr(str);
	}

	public List<PauseModel> getPauseList() {
		return pauseList;
	}

	/**
	 * Each ';' entry must have exactly five fields, "start,duration,startIndex,endIndex,type", or
	 * it is skipped. A duration of 0 ends parsing immediately and keeps the earlier pauses; a
	 * malformed number does the same through the caught exception. totalPauseTime is the sum of
	 * the kept durations.
	 */
	private void createPauseFromStr(String str) {

		pauseList.clear();
		totalPauseTime = 0;
        if (str == null || str.isEmpty()) {
            return;
        }

		try {
			int start_index = 0;
			int end_index = 0;

			String pauses[] = str.split(";");
			if (pauses != null) {
				for (String pause : pauses) {
					String[] info = pause.trim().split(",");
					if (info != null && info.length == 5) {
						PauseModel item = new PauseModel();
						long pause_startTime = Long.parseLong(info[0]);
						int duration = Integer.parseInt(info[1]);
						if (duration == 0) {
							return;
						}
						start_index = Integer.parseInt(info[2]);
						end_index = Integer.parseInt(info[3]);
						int type = Integer.parseInt(info[4]);
						item.setPauseStartTime(pause_startTime);
						item.setPauseDuration(duration);
						item.setStartIndex(start_index);
						item.setEndIndex(end_index);
						item.setType(type);
						totalPauseTime += duration;
						pauseList.add(item);
					}
				}
			}

		} catch (Exception e) {

		}
	}

	/**
	 * Uses the current mOverHeart, so call setOverHeart first.
	 */
	public void setHeartList(String str) {
		createHrListFromStr(str, mOverHeart);
	}

	public List<Integer> getHeartList() {
		return heartList;
	}

	public List<HashMap<Long, Integer>> getHeart1List() {
		return heart1List;
	}

	public List<Long> getHeart1TimeList() {
		return heart1TimeList;
	}

	public List<Integer> getHeart1HeartList() {
		return heart1HeartList;
	}

	/**
	 * Values are deltas: each entry adds to a running heart-rate total. "dt,dhr" entries go to the
	 * timed lists, with dt summed from trackId; plain numbers go to heartList. With trackId T,
	 * "3,80;1,2;1,-5" gives (T+3, 80), (T+4, 82), (T+5, 77). Extremes and over-threshold indexes
	 * use the entry's position in the split string, and only totals passing
	 * RunUtils.isHeartRateValid update them.
	 */
	private void createHrListFromStr(String str, int overHeart) {
		heartList.clear();
		heart1List.clear();
		heart1HeartList.clear();
		heart1TimeList.clear();
		if (str == null || TextUtils.isEmpty(str)) {
			return;
		}

		try {
			String heart_rate[] = str.trim().split(";");
			long sum_time = getTrackId();
			int sum_hr = 0;
			int max = Integer.MIN_VALUE;
			int min = Integer.MAX_VALUE;
			HashMap<Long, Integer> timedHeartRate;
			for (int i = 0; i < heart_rate.length; i++) {
				String value = heart_rate[i];
				if (value.contains(",")) {
					String heart[] = value.split(",");
					if (heart == null) {
						continue;
					}
					int hr = 0;
					// The default step of 1 applies when the time field is empty (",dhr").
					long time = 1;
					if (heart.length == 1) {
						// A "dt," entry splits to one field, so time advances and the total stays
						// the same.
						time = Long.parseLong(heart[0]);
					} else if (heart.length == 2) {
						if (!TextUtils.isEmpty(heart[0])) {
							time = Long.parseLong(heart[0]);
						}
						hr = Integer.parseInt(heart[1]);
					}

					sum_time += time;
					sum_hr += hr;
					if (RunUtils.isHeartRateValid(sum_hr)) {
						if (sum_hr > max) {
							mMaxHeartRateIndex = i;
							max = sum_hr;
						}
						if (sum_hr < min) {
							mMinHeartRateIndex = i;
							min = sum_hr;
						}
						if (sum_hr > overHeart) {
							mStopOverHeartIndex = i;
						} else {
							mStartOverHeartIndex = i;
						}
					}

					timedHeartRate = new HashMap<Long, Integer>();
					timedHeartRate.put(sum_time, sum_hr);
					heart1List.add(timedHeartRate);
					heart1HeartList.add(sum_hr);
					heart1TimeList.add(sum_time);
				} else {
					// Plain entry: a delta with no time of its own; the chart builders look its
					// time up in timeList.
					sum_hr = sum_hr + Integer.parseInt(value);
					if (RunUtils.isHeartRateValid(sum_hr)) {
						if (sum_hr > max) {
							mMaxHeartRateIndex = i;
							max = sum_hr;
						}
						if (sum_hr < min) {
							mMinHeartRateIndex = i;
							min = sum_hr;
						}
						if (sum_hr > overHeart) {
							mStopOverHeartIndex = i;
						} else {
							mStartOverHeartIndex = i;
						}
					}

					heartList.add(sum_hr);
				}
			}
			// Extremes from the previous parse are kept when no valid total was found; a parse
			// failure leaves partial lists and the earlier extremes.
			if (max >= 0) {
				mMaxHeartRate = max;
			}
			if (min < MAX_VALID_DATA) {
				mMinHeartRate = min;
			}

		} catch (Exception e) {

		}
	}

	/**
	 * Needs the heart lists, timeList, pauseList and both total times set first.
	 */
	public void setHeartChartDataList() {
		mHeartChartDataList = prepareHeartChartDataList();
	}

	public List<ChartIndexData> getHeartChartDataList() {
		return mHeartChartDataList;
	}

	/**
	 * true builds from mSpeedChartDataList, so setSpeedChartDataList(String) must run first; false
	 * builds from paceList and the pace extremes.
	 */
	public void setPaceChartDataList(boolean b) {
		mPaceChartDataList = preparePaceChartDataList(b);
	}

	public List<ChartIndexData> getPaceChartDataList() {
		return mPaceChartDataList;
	}

	/**
	 * Builds from speedList; the String overload below replaces the same field from different
	 * input.
	 */
	public void setSpeedChartDataList() {
		mSpeedChartDataList = prepareSpeedChartDataList();
	}

	/**
	 * Parses "dt,value" entries: dt is summed from 0 as tick, and the speed is value * 3.6 rounded
	 * to two decimals (2.5 gives 9.0). Parsing stops once tick exceeds cost plus pause time, and
	 * negative speeds are skipped. Points inside pauses are dropped but still count for the
	 * extremes, which overwrite mMaxSpeed and mMinSpeed. The argument must be non-null; an empty
	 * string gives an empty list.
	 */
	public void setSpeedChartDataList(String speedValueString) {
		List<ChartIndexData> speedsList = new ArrayList<ChartIndexData>();
		String[] speedValues = speedValueString.split(";");

		int totalTime = getTotalCostTime() + getTotalPauseTime();
		int tick = 0;
		float minSpeed = Float.MAX_VALUE;
		float maxSpeed = Float.MIN_VALUE;
		ChartIndexData maxSpeedIndex = null;
		ChartIndexData minSpeedIndex = null;
		for (int i = 0; i < speedValues.length; i++) {
			if (TextUtils.isEmpty(speedValues[i])) {
				continue;
			}
			String[] speedItem = speedValues[i].split(",");
			// Every non-empty entry needs both fields; a missing value throws out of this method
			// uncaught.
			tick += Integer.valueOf(speedItem[0]);
			if (tick > totalTime) {
				break;
			}
			float speed = getSpeed(Float.valueOf(speedItem[1]) * 3.6f);
			if (speed < 0) {
				continue;
			}

			// tick is relative, so trackId is added before getRealTime and subtracted again for
			// the chart index.
			int time1 = getRealTime((int) (tick + trackId), getPauseList());
			if (speed < minSpeed && speed >= 0) {
				minSpeed = speed;
			}
			if (speed > maxSpeed && speed >= 0) {
				maxSpeed = speed;
			}

			if (time1 != -1 && speed >= 0) {
				ChartIndexData cid = new ChartIndexData((int) (time1 - trackId), speed);
				// Remembers the point that matched the running maximum or minimum when it was
				// added, so it can be re-inserted if down-sampling skips it.
				if (speed == maxSpeed) {
					maxSpeedIndex = cid;
				} else if (speed == minSpeed) {
					minSpeedIndex = cid;
				}
				speedsList.add(cid);
			}
		}

		int totalValidIndexCount = speedsList.size();
		// Down-sampling keeps every step-th point. For example, 450 points give step 2 and keep
		// 225 points (positions 0, 2, ... 448); 200 points or fewer are used unchanged.
		int dataPointStep = totalValidIndexCount / TOTAL_SHOWN_SPEED_POINT_COUNT;
		dataPointStep = (dataPointStep <= 0) ? 1 : dataPointStep;
		if (totalValidIndexCount <= TOTAL_SHOWN_SPEED_POINT_COUNT) {
			mSpeedChartDataList = speedsList;
		} else {
			mSpeedChartDataList = new ArrayList<ChartIndexData>();
			for (int timeIndex = 0; timeIndex < totalValidIndexCount; timeIndex = timeIndex + dataPointStep) {
				mSpeedChartDataList.add(speedsList.get(timeIndex));
			}
			boolean reSort = false;
			if (maxSpeedIndex != null) {
				// contains relies on ChartIndexData.equals, which compares only the index.
				if (!mSpeedChartDataList.contains(maxSpeedIndex)) {
					mSpeedChartDataList.add(maxSpeedIndex);
					reSort = true;
				}
			}
			if (minSpeedIndex != null) {
				if (!mSpeedChartDataList.contains(minSpeedIndex)) {
					mSpeedChartDataList.add(minSpeedIndex);
					reSort = true;
				}
			}
			// Re-sort so the appended extreme points fall back into index order.
			if (reSort) {
				Collections.sort(mSpeedChartDataList, new Comparator<ChartIndexData>() {
					@Override
					public int compare(ChartIndexData left, ChartIndexData right) {
						return (left.getIndex() - right.getIndex());
					}
				});
			}
		}
		mMaxSpeed = maxSpeed;
		mMinSpeed = minSpeed;
	}

	public List<ChartIndexData> getSpeedChartDataList() {
		return mSpeedChartDataList;
	}

	/**
	 * 各心率区间的累计时长
	 * */
	public void setHeartProgressList() {
		// Needs the heart lists, timeList and mUserAge set first.
		heartProgressList = prepareProgressItemsValueList();
	}

	public List<Float> getHeartProgressList() {
		return heartProgressList;
	}

	/**
	 * Builds the heart-rate chart from the timed lists when heart1List is non-empty, otherwise
	 * from heartList with times from timeList. It first adds the samples at the max, min and last
	 * indexes, then samples the whole cost-plus-pause span through
	 * RunUtils.getValueFromHashMapList, keeping only valid rates outside pauses. getNewList's sort
	 * is stable, so at a shared index the extreme points added first are kept over sampled ones.
	 */
	private List<ChartIndexData> prepareHeartChartDataList() {
		List<ChartIndexData> chartDataList = new ArrayList<ChartIndexData>();
		final int maxDataIndex = getMaxHeartRateIndex();
		final int minDataIndex = getMinHeartRateIndex();
		final long trackId = getTrackId();
		long heartRateOfMaxDataIndex = -1;
		long heartRateOfMinDataIndex = -1;
		long heartRateOfLastDataIndex = -1;
		List<?> heartDataValueList = null;
		if (getHeart1List().size() == 0) {
			heartDataValueList = getHeartList();
		} else {
			heartDataValueList = getHeart1List();
		}
		// Last position of whichever list feeds the chart, used for the final sample.
		final int lastDataIndexV = heartDataValueList.size() - 1;

		// Without timed samples the index is resolved in timeList; with them, RunUtils.getKey
		// reads the time from the one-entry map.
		if (getHeart1List().isEmpty()) {
			if (maxDataIndex < getTimeList().size() && maxDataIndex >= 0) {
				heartRateOfMaxDataIndex = getTimeList().get(maxDataIndex);
			}
		} else {
			if (maxDataIndex < getHeart1List().size() && maxDataIndex >= 0) {
				heartRateOfMaxDataIndex = RunUtils.getKey(getHeart1List().get(maxDataIndex));
			}
		}
		if (heartRateOfMaxDataIndex != -1) {
			Integer value = RunUtils.getValue(getHeart1List(), getHeartList(), maxDataIndex);
			if (value != null && RunUtils.isHeartRateValid(value)) {
				int time = (int) heartRateOfMaxDataIndex;
				// The chart index is active time since trackId. For example, trackId 1000, one
				// pause at 1100 lasting 50, and a sample at 1200 give getRealTime 1150 and index
				// 150.
				int timeRep = getRealTime(time, getPauseList());
				if (timeRep != -1) {
					ChartIndexData cid = new ChartIndexData((int) (timeRep - trackId), value);
					if (!chartDataList.contains(cid)) {
						chartDataList.add(cid);
					}
				}
			}
		}
		if (getHeart1List().isEmpty()) {
			if (minDataIndex < getTimeList().size() && minDataIndex >= 0) {
				heartRateOfMinDataIndex = getTimeList().get(minDataIndex);
			}
		} else {
			if (minDataIndex < getHeart1List().size() && minDataIndex >= 0) {
				heartRateOfMinDataIndex = RunUtils.getKey(getHeart1List().get(minDataIndex));
			}
		}
		if (heartRateOfMinDataIndex != -1) {
			Integer value = RunUtils.getValue(getHeart1List(), getHeartList(), minDataIndex);
			if (value != null && RunUtils.isHeartRateValid(value)) {
				int time = (int) heartRateOfMinDataIndex;
				int timeRep = getRealTime(time, getPauseList());
				if (timeRep != -1) {
					ChartIndexData cid = new ChartIndexData((int) (timeRep - trackId), value);
					if (!chartDataList.contains(cid)) {
						chartDataList.add(cid);
					}
				}
			}
		}

		if (getHeart1List().isEmpty()) {
			if (lastDataIndexV < getTimeList().size() && lastDataIndexV >= 0) {
				heartRateOfLastDataIndex = getTimeList().get(lastDataIndexV);
			}
		} else {
			if (lastDataIndexV < getHeart1List().size() && lastDataIndexV >= 0) {
				heartRateOfLastDataIndex = RunUtils.getKey(getHeart1List().get(lastDataIndexV));
			}
		}
		if (heartRateOfLastDataIndex != -1) {
			Integer value = RunUtils.getValue(getHeart1List(), getHeartList(), lastDataIndexV);
			if (value != null && RunUtils.isHeartRateValid(value)) {
				int time = (int) heartRateOfLastDataIndex;
				int timeRep = getRealTime(time, getPauseList());
				if (timeRep != -1) {
					ChartIndexData cid = new ChartIndexData((int) (timeRep - trackId), value);
					if (!chartDataList.contains(cid)) {
						chartDataList.add(cid);
					}
				}
			}
		}
		
		List<Integer> kiloIndexList = new ArrayList<Integer>();
		if (kiloIndexList.isEmpty()) {
			kiloIndexList.addAll(getKiloIndexList());
		}

		int totalKiloMarkedDataPointCount = 0;
		// Stride across the span. For example, 3600 cost plus 400 pause gives 20, sampling at 0,
		// 20, ... 4000 (201 instants); spans under 200 use a stride of 1.
		int dataPointStep = (getTotalCostTime() + getTotalPauseTime()) / TOTAL_SHOWN_HEART_POINT_COUNT;
		dataPointStep = (dataPointStep == 0) ? 1 : dataPointStep;
		totalKiloMarkedDataPointCount = (getTotalCostTime() + getTotalPauseTime());
		
		// 实际上 我们只保留200个点
		for (int timeIndex = 0; timeIndex <= totalKiloMarkedDataPointCount; timeIndex = timeIndex + dataPointStep) {
			int heartRate = -1;
			if (getHeart1List().isEmpty()) {
				heartRate = RunUtils.getValueFromHashMapList(getTimeList(), getHeartList(), timeIndex + trackId);
			} else {
				heartRate = RunUtils.getValueFromHashMapList(getHeart1TimeList(), getHeart1HeartList(), timeIndex + trackId);
			}
			if (!(-1 == heartRate) && RunUtils.isHeartRateValid(heartRate)) {
				int timeRep = getRealTime((int) (timeIndex + trackId), getPauseList());
				if (timeRep != -1) {
					ChartIndexData cid = new ChartIndexData((int) (timeRep - trackId), heartRate);				
				chartDataList.add(cid);
				}
			}
		}
		
		return getNewList(chartDataList);
	}

	/**
	 * Produces a flipped pace series in which a smaller pace plots higher. For isSpeed it converts
	 * each speed point to pace 3.6 / speed, drops paces above 0.9 (6.0 for swim types), stores
	 * pace * 1000 and overwrites mMaxPace and mMinPace. Otherwise it samples paceList over time
	 * and adds the max, min and last samples. Both paths round the range to multiples of 5 whose
	 * difference is a multiple of 20, and plot (max + min) - value.
	 */
	private List<ChartIndexData> preparePaceChartDataList(boolean isSpeed) {
		long trackId = getTrackId();
		List<ChartIndexData> chartDataList = new ArrayList<ChartIndexData>();
		int timeIndex = 0;
		int maxPaceIndexV = 0;
		int minPaceIndexV = 0;
		float maxAdjustValue = 0;
		int paceCnt = 0;

		if (isSpeed) {
			List<ChartIndexData> result = new ArrayList<ChartIndexData>();
			// With no speed chart built, the result is an empty list.
			if (mSpeedChartDataList != null) {
				int speedCount = mSpeedChartDataList.size();
				float min0 = Float.MAX_VALUE;
				float max0 = Float.MIN_VALUE;
				for (int i = 0; i < speedCount; i++) {
					ChartIndexData item = mSpeedChartDataList.get(i);
					// Zero or negative speeds have no pace and are skipped.
					if (item.getValue() <= 0) {
						continue;
					}
					float pace = 3.6f / item.getValue();
					float maxPaceV2 = 0.9f;
					if (SportType.isShowSwim(mSportType)) {
						maxPaceV2 = 6.0f;
					}
					if (pace > maxPaceV2) {
						continue;
					}
					if (pace > max0) {
						max0 = pace;
					}
					if (pace < min0) {
						min0 = pace;
					}
					ChartIndexData paceData = new ChartIndexData(item.getIndex(), pace * 1000);
					chartDataList.add(paceData);
				}
				// Overwrites the extremes from createPaceFromStr with unscaled paces taken from
				// the speed chart.
				mMaxPace = max0;
				mMinPace = min0;

				float paceMax0 = mMaxPace;
				float paceMin0 = mMinPace;
				// Axis bounds: with mMaxPace 0.5 and mMinPace 0.25, paceMax1 is 500 (rounded down
				// to a multiple of 5) and paceMin1 starts at 255 (the next multiple of 5 above
				// 250). The loop lowers it by 5 to 240 so that 500 - 240 = 260 divides by 4. Equal
				// bounds are widened by 5.
				int paceMax1 = (int) (paceMax0 * 1000) / 5 * 5;
				int paceMin1 = (((int) (paceMin0 * 1000) / 5) + 1) * 5;
				while ((paceMax1 - paceMin1) % 4 != 0) {
					paceMin1 = paceMin1 - 5;
				}
				paceMax1 = (paceMax1 == paceMin1) ? paceMax1 + 5 : paceMax1;
				// Flip: with bounds 500 and 240 the sum is 740, so pace 250 plots at 490 and 500
				// plots at 240.
				float flipSum = paceMax1 + paceMin1;
				int pointCount = chartDataList.size();
				for (int i = 0; i < pointCount; i++) {
					ChartIndexData item = chartDataList.get(i);
					item.setValue(flipSum - item.getValue());
					result.add(item);
				}
			}
			return result;
		}

		// Same axis rule applied to the extremes from createPaceFromStr, scaled by 1000 and
		// truncated through convertTospkm.
		float paceMax0 = convertTospkm(getMaxPace());
		float paceMin0 = convertTospkm(getMinPace());
		int paceMax1 = (int) paceMax0 / 5 * 5;
		int paceMin1 = (((int) paceMin0 / 5) + 1) * 5;
		while ((paceMax1 - paceMin1) % 4 != 0) {
			paceMin1 = paceMin1 - 5;
		}
		paceMax1 = (paceMax1 == paceMin1) ? paceMax1 + 5 : paceMax1;
		float m_minAdjustValue = paceMin1;
		maxAdjustValue = paceMax1;

		maxPaceIndexV = getMaxPaceIndex();
		minPaceIndexV = getMinPaceIndex();
		paceCnt = getPaceList().size();
		int paceDataStep = (getTotalCostTime() + getTotalPauseTime()) / TOTAL_SHOWN_PACE_POINT_COUNT;
		paceDataStep = (paceDataStep == 0) ? 1 : paceDataStep;
		for (timeIndex = 0; timeIndex <= getTotalCostTime() + getTotalPauseTime(); timeIndex = timeIndex + paceDataStep) {

			float paceValue = -1;

			if (!getPaceList().isEmpty()) {
				int index = RunUtils.getIndex(timeIndex + trackId, getTimeList());
				if (index >= 0 && index < getPaceList().size()) {
					paceValue = getPaceList().get(index);
				}
			}
			float filePaceValue = paceValue;
			if (RunUtils.isPaceValid(filePaceValue)) {
				filePaceValue = convertTospkm(paceValue);
				int timeRep = getRealTime((int) (timeIndex + trackId), getPauseList());
				if (timeRep != -1) {
					// Flipped value maxAdjustValue - pace + m_minAdjustValue, matching the isSpeed
					// path.
					ChartIndexData cid = new ChartIndexData((int) (timeRep - trackId), maxAdjustValue - filePaceValue + m_minAdjustValue);
					chartDataList.add(cid);
				}
			}
		}
		
		// Adds the sample at the maximum pace index if sampling missed it; skipped when that pace
		// fails isPaceValid or falls in a pause.
		if (maxPaceIndexV < getTimeList().size() && maxPaceIndexV >= 0) {
			long indexForPaceMaxValue = getTimeList().get(maxPaceIndexV);
			float hv = -1;
			if (maxPaceIndexV < paceCnt && maxPaceIndexV >= 0) {
				hv = getPaceList().get(maxPaceIndexV);
			}
			if (RunUtils.isPaceValid(hv)) {
				hv = convertTospkm(hv);
				int timeRep = getRealTime((int) indexForPaceMaxValue, getPauseList());
				if (timeRep != -1) {
					ChartIndexData cid = new ChartIndexData((int) (timeRep - trackId), (maxAdjustValue - hv) + m_minAdjustValue);
					if (!chartDataList.contains(cid)) {
						chartDataList.add(cid);
					}
				}
			}
		}

		// The minimum is skipped when it shares the maximum's index, since that point is already
		// present.
		if (minPaceIndexV != maxPaceIndexV && minPaceIndexV < getTimeList().size() && minPaceIndexV >= 0) {
			long indexForPaceMinValue = getTimeList().get(minPaceIndexV);
			float hv = -1;
			if (minPaceIndexV < paceCnt && minPaceIndexV >= 0) {
				hv = getPaceList().get(minPaceIndexV);
			}
			if (RunUtils.isPaceValid(hv)) {
				hv = convertTospkm(hv);
				int timeRep = getRealTime((int) indexForPaceMinValue, getPauseList());
				if (timeRep != -1) {
					ChartIndexData cid = new ChartIndexData((int) (timeRep - trackId), (maxAdjustValue - hv) + m_minAdjustValue);
					if (!chartDataList.contains(cid)) {
						chartDataList.add(cid);
					}
				}
			}
		}
		
		// Also keeps the last pace sample so the series reaches the end of the data.
		long indexForLastValue = -1;
		int lastDataIndex = getPaceList().size() - 1;
		if (lastDataIndex < getTimeList().size() && lastDataIndex >= 0) {
			indexForLastValue = getTimeList().get(lastDataIndex);
		}
		if (indexForLastValue != -1) {
			float hv = -1;
			if (lastDataIndex < paceCnt && lastDataIndex >= 0) {
				hv = getPaceList().get(lastDataIndex);
			}
			if (RunUtils.isPaceValid(hv)) {
				hv = convertTospkm(hv);
				int timeRep = getRealTime((int) indexForLastValue, getPauseList());
				if (timeRep != -1) {
					ChartIndexData cid = new ChartIndexData((int) (timeRep - trackId), (maxAdjustValue - hv) + m_minAdjustValue);
					if (!chartDataList.contains(cid)) {
						chartDataList.add(cid);
					}
				}
			}
		}
		
		return getNewList(chartDataList);
	}
	
	/**
	 * Scales by 1000 and truncates toward zero; for example, 0.3456 gives 345.
	 */
	private long convertTospkm(float minPkm) {
		return (long) (minPkm * 1000);
	}

	/**
	 * Same pattern as the pace chart without flipping: it samples speedList across the
	 * cost-plus-pause span, rounds each speed to two decimals, adds the max, min and last samples,
	 * and passes the result through getNewList.
	 */
	private List<ChartIndexData> prepareSpeedChartDataList() {
		List<ChartIndexData> chartDataList = new ArrayList<ChartIndexData>();
		int timeIndex = 0;

		int maxSpeedIndex = getMaxSpeedIndex();
		int minSpeedIndex = getMinSpeedIndex();
		int cnt = getSpeedList().size();
		int dataPointStep = (getTotalCostTime() + getTotalPauseTime()) / TOTAL_SHOWN_SPEED_POINT_COUNT;
		dataPointStep = (dataPointStep == 0) ? 1 : dataPointStep;
		for (timeIndex = 0; timeIndex <= getTotalCostTime() + getTotalPauseTime(); timeIndex = timeIndex + dataPointStep) {
			float paceValue = -1;
			if (!getSpeedList().isEmpty()) {
				int index = RunUtils.getIndex(timeIndex + getTrackId(), getTimeList());
				if (index >= 0 && index < getSpeedList().size()) {
					paceValue = getSpeedList().get(index);
				}
			}
			float filePaceValue = paceValue;
			if (RunUtils.isSpeedValid(filePaceValue)) {
				filePaceValue = getSpeed(paceValue);
				int timeRep = getRealTime((int) (timeIndex + getTrackId()), getPauseList());
				if (timeRep != -1) {
					ChartIndexData cid = new ChartIndexData((int) (timeRep - getTrackId()), filePaceValue);
					chartDataList.add(cid);
				}
			}
		}
		if (maxSpeedIndex < getTimeList().size() && maxSpeedIndex >= 0) {
			long indexForMaxValue = getTimeList().get(maxSpeedIndex);
			float hv = -1;
			if (maxSpeedIndex < cnt && maxSpeedIndex >= 0) {
				hv = getSpeedList().get(maxSpeedIndex);
			}
			if (RunUtils.isSpeedValid(hv)) {
				hv = getSpeed(hv);
				int timeRep = getRealTime((int) indexForMaxValue, getPauseList());
				if (timeRep != -1) {
					ChartIndexData cid = new ChartIndexData((int) (timeRep - getTrackId()), hv);
					if (!chartDataList.contains(cid)) {
						chartDataList.add(cid);
					}
				}
			}
		}
		if (minSpeedIndex != maxSpeedIndex && minSpeedIndex < getTimeList().size() && minSpeedIndex >= 0) {
			long indexForMinValue = getTimeList().get(minSpeedIndex);
			float hv = -1;
			if (minSpeedIndex < cnt && minSpeedIndex >= 0) {
				hv = getSpeedList().get(minSpeedIndex);
			}
			if (RunUtils.isSpeedValid(hv)) {
				hv = getSpeed(hv);
				int timeRep = getRealTime((int) indexForMinValue, getPauseList());
				if (timeRep != -1) {
					ChartIndexData cid = new ChartIndexData((int) (timeRep - getTrackId()), hv);
					if (!chartDataList.contains(cid)) {
						chartDataList.add(cid);
					}
				}
			}
		}
		
		long indexForLastValue = -1;
		int lastDataIndex = getSpeedList().size() - 1;
		if (lastDataIndex < getTimeList().size() && lastDataIndex >= 0) {
			indexForLastValue = getTimeList().get(lastDataIndex);
		}
		if (indexForLastValue != -1) {
			float hv = -1;
			if (lastDataIndex < cnt && lastDataIndex >= 0) {
				hv = getSpeedList().get(lastDataIndex);
			}
			if (RunUtils.isSpeedValid(hv)) {
				hv = getSpeed(hv);
				int timeRep = getRealTime((int) indexForLastValue, getPauseList());
				if (timeRep != -1) {
					ChartIndexData cid = new ChartIndexData((int) (timeRep - getTrackId()), hv);
					if (!chartDataList.contains(cid)) {
						chartDataList.add(cid);
					}
				}
			}
		}

		return getNewList(chartDataList);
	}

	/**
	 * Splits time into five bands from base = 220 - mUserAge: [90%, 100%), [80%, 90%), [70%, 80%),
	 * [60%, 70%) and [50%, 60%) of base, each bound passed through RunUtils.scaleFloat with 1. For
	 * age 30 the base is 190 and the bounds are 171, 152, 133, 114 and 95; rates at or above 190
	 * or below 95 count in no band. Index 0 of the result is the top band.
	 */
	private List<Float> prepareProgressItemsValueList() {

		List<Float> resultList = new ArrayList<Float>();

		float heartRateProgressItem1_3 = 0.0f;
		float heartRateProgressItem3_5 = 0.0f;
		float heartRateProgressItem5_7 = 0.0f;
		float heartRateProgressItem7_9 = 0.0f;
		float heartRateProgressItem9_LARGE = 0.0f;
		
		final int userAge = mUserAge;
		final int fatBurningLevel = 50;
		final int aerobicExerciseLevel = 60;
		final int anaerobicExerciseLevel = 70;
		final int maxAerobicExerciseLevel = 80;
		final int maxHeartRateLimit = 90;

		// 靶心率区间最大/最小值
		final int minUserClassLevel_01 = MAX_HEART - userAge;
		float maximumHeartRateOfFatBurning = minUserClassLevel_01 * (fatBurningLevel / 100f);
		float maximumHeartRateOfAerobicExercise = minUserClassLevel_01 * (aerobicExerciseLevel / 100f);
		float maximumHeartRateOfAnaerobicExercise = minUserClassLevel_01 * (anaerobicExerciseLevel / 100f);
		float maximumHeartRateOfMaxAerobicExercise = minUserClassLevel_01 * (maxAerobicExerciseLevel / 100f);
		float minmumHeartRateOfMaxLimit = minUserClassLevel_01 * (maxHeartRateLimit / 100f);

		maximumHeartRateOfFatBurning = RunUtils.scaleFloat(maximumHeartRateOfFatBurning, 1);
		maximumHeartRateOfAerobicExercise = RunUtils.scaleFloat(maximumHeartRateOfAerobicExercise, 1);
		maximumHeartRateOfAnaerobicExercise = RunUtils.scaleFloat(maximumHeartRateOfAnaerobicExercise, 1);
		maximumHeartRateOfMaxAerobicExercise = RunUtils.scaleFloat(maximumHeartRateOfMaxAerobicExercise, 1);
		minmumHeartRateOfMaxLimit = RunUtils.scaleFloat(minmumHeartRateOfMaxLimit, 1);
		int timeIndex = 0;

		// without plain heart rate data, use the timestamped heart rate entries
		if (getHeartList().isEmpty()) {
			// Each timed sample is weighted by the time to the next sample; gaps above 60 and the
			// final sample count as 1.
			for (HashMap<Long, Integer> heartRate : getHeart1List()) {

				long time = heartRate.keySet().iterator().next();
				int hr = heartRate.get(time);
				if (timeIndex == getHeart1List().size() - 1) {
					time = 1;
				} else {
					time = getHeart1List().get(timeIndex + 1).keySet().iterator().next() - time;
					if (time > 60) {
						time = 1;
					}
				}
				if (hr < minUserClassLevel_01 && hr >= minmumHeartRateOfMaxLimit) {
					heartRateProgressItem9_LARGE += time;
				} else if (hr < minmumHeartRateOfMaxLimit && hr >= maximumHeartRateOfMaxAerobicExercise) {
					heartRateProgressItem7_9 += time;
				} else if (hr < maximumHeartRateOfMaxAerobicExercise && hr >= maximumHeartRateOfAnaerobicExercise) {
					heartRateProgressItem5_7 += time;
				} else if (hr < maximumHeartRateOfAnaerobicExercise && hr >= maximumHeartRateOfAerobicExercise) {
					heartRateProgressItem3_5 += time;
				} else if (hr < maximumHeartRateOfAerobicExercise && hr >= maximumHeartRateOfFatBurning) {
					heartRateProgressItem1_3 += time;
				}
				timeIndex++;
			}

			resultList.add(0, heartRateProgressItem9_LARGE);
			resultList.add(1, heartRateProgressItem7_9);
			resultList.add(2, heartRateProgressItem5_7);
			resultList.add(3, heartRateProgressItem3_5);
			resultList.add(4, heartRateProgressItem1_3);
			return resultList;
		}
		// Plain samples are weighted by the timeList gap at the same position, and the last by 1;
		// the loop stops if heartList is longer than timeList.
		for (int heartRate : getHeartList()) {
			long time = 1;
			int index = timeIndex;
			if (index < 0 || index >= getTimeList().size()) {
				break;
			}
			if (timeIndex < getTimeList().size() - 1) {
				time = getTimeList().get(timeIndex + 1) - getTimeList().get(timeIndex);
			}
			if (heartRate < minUserClassLevel_01 && heartRate >= minmumHeartRateOfMaxLimit) {
				heartRateProgressItem9_LARGE += time;
			} else if (heartRate < minmumHeartRateOfMaxLimit && heartRate >= maximumHeartRateOfMaxAerobicExercise) {
				heartRateProgressItem7_9 += time;
			} else if (heartRate < maximumHeartRateOfMaxAerobicExercise && heartRate >= maximumHeartRateOfAnaerobicExercise) {
				heartRateProgressItem5_7 += time;
			} else if (heartRate < maximumHeartRateOfAnaerobicExercise && heartRate >= maximumHeartRateOfAerobicExercise) {
				heartRateProgressItem3_5 += time;
			} else if (heartRate < maximumHeartRateOfAerobicExercise && heartRate >= maximumHeartRateOfFatBurning) {
				heartRateProgressItem1_3 += time;
			}
			timeIndex++;
		}

		resultList.add(0, heartRateProgressItem9_LARGE);
		resultList.add(1, heartRateProgressItem7_9);
		resultList.add(2, heartRateProgressItem5_7);
		resultList.add(3, heartRateProgressItem3_5);
		resultList.add(4, heartRateProgressItem1_3);

		return resultList;
	}

	/**
	 * Also decides mMapSDKType.
	 */
	public void setPointLocationList(String str) {
		pointLocationList = createPointLocationFromStr(str);
	}

	public List<PointLocation> getPointLocationList() {
		return pointLocationList;
	}

	public void setFlagList(String str) {
		flagList = createFlagFromStr(str);
	}

	public List<Integer> getFlagList() {
		return flagList;
	}

	/**
	 * From detail version RUNNING_VERSION_LATEST on, bits 1-2 of each value are remapped: 0 to 2,
	 * 1 to 1, 2 to 3, 3 to 4. For example, 3 (binary 011) gives 1 and 4 (binary 100) gives 3.
	 * Older versions keep the raw value. createDisFromStr adds distance only after a point whose
	 * flag is 1.
	 */
	private List<Integer> createFlagFromStr(String str) {
		List<Integer> list = new ArrayList<Integer>();
		if (str == null || TextUtils.isEmpty(str)) {
			return list;
		}
		try {
			String flags[] = str.trim().split(";");
			for (String f : flags) {
				int value = Integer.parseInt(f);
				if (mDetailVersion >= RUNNING_VERSION_LATEST) {
					int divideType = (value >> 1) & 0x03;
					switch (divideType) {
						case 0: {
							value = 2;
						}
						break;
						case 1: {
							value = 1;
						}
						break;
						case 2: {
							value = 3;
						}
						break;
						default: {
							value = 4;
						}
						break;
					}
				}
				list.add(value);
			}
			return list;
		} catch (Exception e) {

		}
		return list;
	}

	/**
	 * Each ';' entry is "dlat,dlon" as integer deltas; the running sums are divided by 100000000
	 * and passed through RunUtils.scaleFloat with 8, so a first entry "3000000000,11600000000"
	 * gives 30.0, 116.0. An entry with an empty field becomes a 181/181 placeholder and does not
	 * move the sums. A malformed entry, including one without a comma, ends parsing through the
	 * caught exception and keeps the earlier points.
	 */
	private List<PointLocation> createPointLocationFromStr(String str) {
		List<PointLocation> locations = new ArrayList<PointLocation>();

		boolean needChangeMapSDK = true;
		if (str != null && !TextUtils.isEmpty(str)) {
			try {
				long sum_la = 0, sum_ln = 0;
				String[] items = str.trim().split(";");
				for (String item : items) {
					long la, ln;
					String[] los = item.split(",");
					if (los == null || los.length == 0 || TextUtils.isEmpty(los[0]) || TextUtils.isEmpty(los[1])) {
						PointLocation location = new PointLocation();
						location.setPointLatitude((float) MASK_LAT_LON);
						location.setPointLongitude((float) MASK_LAT_LON);
						locations.add(location);
						continue;
					}
					la = Long.parseLong(los[0]);
					ln = Long.parseLong(los[1]);
					sum_la += la;
					sum_ln += ln;

					PointLocation location = new PointLocation();
					location.setPointLatitude(RunUtils.scaleFloat(sum_la / 100000000f, 8));
					location.setPointLongitude(RunUtils.scaleFloat(sum_ln / 100000000f, 8));

					locations.add(location);

					// The first parsed point that AMapUtil accepts switches the choice to GAODE;
					// no later points are checked after that.
					if (needChangeMapSDK) {
						needChangeMapSDK = !AMapUtil.isLocForAmapAvailable(location.getPointLatitude(), location.getPointLongitude());
						if (!needChangeMapSDK) {
							mMapSDKType = MAP_TYPE_GAODE;
						}
					}
				}
			} catch (Exception e) {
			}
		}

		// GOOGLE when no point was accepted, including for an empty or null string.
		if (needChangeMapSDK) {
			mMapSDKType = MAP_TYPE_GOOGLE;
		}

		return locations;
	}

	/**
	 * Entries need at least two fields. The chart index is the first field times 60, truncated
	 * (1.5 gives 90), and the second field must parse as an integer. Times here are not passed
	 * through getRealTime.
	 */
	public void setPerformanceChartDataList(String performanceString) {

		mPerformanceChartDataList = new ArrayList<ChartIndexData>();
		if (TextUtils.isEmpty(performanceString)) {
			return;
		}
		String[] performanceValues = performanceString.split(";");

		for (int i = 0; i < performanceValues.length; i++) {
			if (TextUtils.isEmpty(performanceValues[i])) {
				continue;
			}
			String[] performanceItem = performanceValues[i].split(",");
			if (performanceItem.length >= 2) {

				float time = Float.valueOf(performanceItem[0]);
				int kcalValue = Integer.valueOf(performanceItem[1]);
				ChartIndexData cid = new ChartIndexData((int) (time * 60), kcalValue);
				mPerformanceChartDataList.add(cid);
			}
		}
	}

	public List<ChartIndexData> getPerformanceChartDataList() {
		return mPerformanceChartDataList;
	}

	/**
	 * Entries are "dt,...,value": dt is summed as tick from 0 and the last field is the value.
	 * Parsing stops once tick passes cost plus pause time, and negative values are skipped. Points
	 * in a pause are dropped from the chart but still count for mMinCadence and mMaxCadence, which
	 * end at Integer.MAX_VALUE and MIN_VALUE when no value was read.
	 */
	public void setCadenceChartDataList(String cadenceValueString) {

		mCadenceChartDataList = new ArrayList<ChartIndexData>();
		if (TextUtils.isEmpty(cadenceValueString)) {
			return;
		}
		String[] cadenceValues = cadenceValueString.split(";");

		int totalTime = getTotalCostTime();
		int totalPauseTime = getTotalPauseTime();
		int tick = 0;
		int minCadence = Integer.MAX_VALUE;
		int maxCadence = Integer.MIN_VALUE;
		for (int i = 0; i < cadenceValues.length; i++) {
			if (TextUtils.isEmpty(cadenceValues[i])) {
				continue;
			}
			String[] cadenceItem = cadenceValues[i].split(",");
			// split drops trailing empty strings, so an entry made only of commas gives a
			// zero-length array and is skipped here.
			if (cadenceItem.length < 1) {
				continue;
			}
			tick += Integer.valueOf(cadenceItem[0]);
			if (tick > totalTime + totalPauseTime) {
				break;
			}
			int time1 = getRealTime((int) (tick + trackId), getPauseList());

			int cadenceValue = Integer.valueOf(cadenceItem[cadenceItem.length - 1]);

			if (cadenceValue < 0) {
				continue;
			}
			if (cadenceValue < minCadence) { minCadence = cadenceValue; }
			if (cadenceValue > maxCadence) { maxCadence = cadenceValue; }

			if (time1 != -1) {
				ChartIndexData cid = new ChartIndexData((int) (time1 - trackId), cadenceValue);
				mCadenceChartDataList.add(cid);
			}
		}

		mMinCadence = minCadence;
		mMaxCadence = maxCadence;
	}

	public List<ChartIndexData> getCadenceChartDataList() {
		return mCadenceChartDataList;
	}

	/**
	 * Same rules as the cadence chart, with the last field parsed as a float and multiplied by 60
	 * (0.5 gives 30.0).
	 */
	public void setStrokeSpeedChartDataList(String strokeSpeedValueString) {

		mStrokeSpeedChartDataList = new ArrayList<ChartIndexData>();
		if (TextUtils.isEmpty(strokeSpeedValueString)) {
			return;
		}
		String[] strokeSpeedValues = strokeSpeedValueString.split(";");

		int totalTime = getTotalCostTime();
		int totalPauseTime = getTotalPauseTime();
		int tick = 0;
		float minStrokeSpeed = Float.MAX_VALUE;
		float maxStrokeSpeed = Float.MIN_VALUE;
		for (int i = 0; i < strokeSpeedValues.length; i++) {
			if (TextUtils.isEmpty(strokeSpeedValues[i])) {
				continue;
			}
			String[] strokeSpeedItem = strokeSpeedValues[i].split(",");
			if (strokeSpeedItem.length < 1) {
				continue;
			}
			tick += Integer.valueOf(strokeSpeedItem[0]);
			if (tick > totalTime + totalPauseTime) {
				break;
			}
			int time1 = getRealTime((int) (tick + trackId), getPauseList());

			float strokeSpeedValue = Float.valueOf(strokeSpeedItem[strokeSpeedItem.length - 1]) * 60;

			if (strokeSpeedValue < 0) {
				continue;
			}
			if (strokeSpeedValue < minStrokeSpeed) { minStrokeSpeed = strokeSpeedValue; }
			if (strokeSpeedValue > maxStrokeSpeed) { maxStrokeSpeed = strokeSpeedValue; }

			if (time1 != -1) {
				ChartIndexData cid = new ChartIndexData((int) (time1 - trackId), strokeSpeedValue);
				mStrokeSpeedChartDataList.add(cid);
			}
		}

		mMinStrokeSpeed = minStrokeSpeed;
		mMaxStrokeSpeed = maxStrokeSpeed;
	}

	/**
	 * Samples altitudeList across the cost-plus-pause span via RunUtils.getIndex on timeList and
	 * plots each valid altitude divided by 100 with integer division (12345 gives 123). It then
	 * adds the max, min and last samples and passes the result through getNewList.
	 */
	private List<ChartIndexData> prepareAltiChartDataList() {
		List<ChartIndexData> chartDataList = new ArrayList<ChartIndexData>();
		final long trackId = getTrackId();
		if (!isAltitudeNonEmpty()) {
			return getNewList(chartDataList);
		}
		final int indexForAltiMaxValue = getMaxAltiIndex();
		final int indexForAltiMinValue = getMinAltiIndex();
		long altiDataMaxIndex = -1;
		long altiDataMinIndex = -1;
		long altiDataNoZeroIndex = -1;

		int altiDataStep = (getTotalCostTime() + getTotalPauseTime()) / TOTAL_SHOWN_ALTI_POINT_COUNT;

		altiDataStep = (altiDataStep == 0) ? 1 : altiDataStep;
		for (int timeIndex = 0; timeIndex <= getTotalCostTime() + getTotalPauseTime(); timeIndex = timeIndex + altiDataStep) {
			int alti = -1;
			if (!getAltitudeList().isEmpty()) {
				int index = RunUtils.getIndex(timeIndex + trackId, getTimeList());
				if (index >= 0 && index < getAltitudeList().size()) {
					alti = getAltitudeList().get(index);
				}
			}
			if (RunUtils.isAltiValid(alti)) {
				int time = (int) (timeIndex + trackId);
				int timeRep = getRealTime(time, getPauseList());
				if (timeRep != -1) {
					ChartIndexData cid = new ChartIndexData((int) (timeRep - trackId), alti / 100);
					chartDataList.add(cid);
				}
			}
		}

		if (indexForAltiMaxValue < getTimeList().size() && indexForAltiMaxValue >= 0) {
			altiDataMaxIndex = getTimeList().get(indexForAltiMaxValue);
		}
		if (altiDataMaxIndex != -1) {
			int hv = -1;
			if (indexForAltiMaxValue >= 0 && indexForAltiMaxValue < getAltitudeList().size()) {
				hv = getAltitudeList().get(indexForAltiMaxValue);
			}
			if (RunUtils.isAltiValid(hv)) {
				int timeRep = getRealTime((int) altiDataMaxIndex, getPauseList());
				if (timeRep != -1) {
					ChartIndexData cid = new ChartIndexData((int) (timeRep - trackId), hv / 100);
					if (!chartDataList.contains(cid)) {
						chartDataList.add(cid);
					}
				}
			}
		}
		// The minimum is skipped when it shares the maximum's index.
		if (indexForAltiMinValue != indexForAltiMaxValue) {
			if (indexForAltiMinValue < getTimeList().size() && indexForAltiMinValue >= 0) {
				altiDataMinIndex = getTimeList().get(indexForAltiMinValue);
			}
			if (altiDataMinIndex != -1) {
				int hv = -1;
				if (indexForAltiMinValue >= 0 && indexForAltiMinValue < getAltitudeList().size()) {
					hv = getAltitudeList().get(indexForAltiMinValue);
				}
				if (RunUtils.isAltiValid(hv)) {
					int timeRep = getRealTime((int) altiDataMinIndex, getPauseList());
					if (timeRep != -1) {
						ChartIndexData cid = new ChartIndexData((int) (timeRep - trackId), hv / 100);
						if (!chartDataList.contains(cid)) {
							chartDataList.add(cid);
						}
					}
				}
			}
		}
		
		int lastDataIndex = getAltitudeList().size() - 1;
		if (lastDataIndex < getTimeList().size() && lastDataIndex >= 0) {
			altiDataNoZeroIndex = getTimeList().get(lastDataIndex);
		}
		if (altiDataNoZeroIndex != -1) {
			int hv = -1;
			if (lastDataIndex >= 0 && lastDataIndex < getAltitudeList().size()) {
				hv = getAltitudeList().get(lastDataIndex);
			}
			if (RunUtils.isAltiValid(hv)) {
				int timeRep = getRealTime((int) altiDataNoZeroIndex, getPauseList());
				if (timeRep != -1) {
					ChartIndexData cid = new ChartIndexData((int) (timeRep - trackId), hv / 100);
					if (!chartDataList.contains(cid)) {
						chartDataList.add(cid);
					}
				}
			}
		}

		return getNewList(chartDataList);
	}

	/**
	 * One chart point, with index as the x position and value as the y value. Equality uses the
	 * index alone, so contains and getNewList treat two points at the same index as one point
	 * whatever their values.
	 */
	public static class ChartIndexData {
		int index;

		float value;

		public ChartIndexData(int index, float value) {
			this.index = index;
			this.value = value;
		}

		public int getIndex() {
			return this.index;
		}

		@Override
		public boolean equals(Object object) {
			return getIndex() == ((ChartIndexData) object).getIndex();
		}

		public float getValue() {
			return this.value;
		}

		/**
		 * Changed in place by the flip step of preparePaceChartDataList.
		 */
		public void setValue(float m) {
			this.value = m;
		}

		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("ChartIndexData{");
			sb.append("index=").append(index);
			sb.append(", value=").append(value);
			sb.append('}');
			return sb.toString();
		}
	}

	/**
	 * Sorts the input in place by index and returns a new list keeping the first point per index.
	 * The sort is stable, so indexes [5a, 2, 5b] give [2, 5a]. The contains check makes this
	 * quadratic in the list size.
	 */
	private List<ChartIndexData> getNewList(List<ChartIndexData> chartDataList) {

		Collections.sort(chartDataList, new Comparator<ChartIndexData>() {
			@Override
			public int compare(ChartIndexData left, ChartIndexData right) {
				return (left.getIndex() - right.getIndex());
			}
		});

		List<ChartIndexData> newDataList = new ArrayList<ChartIndexData>();
		for (int i = 0; i < chartDataList.size(); i++) {
			if (!newDataList.contains(chartDataList.get(i))) {
				newDataList.add(chartDataList.get(i));
			}
		}
		return newDataList;
	}

	/**
	 * Converts an absolute time to active time by subtracting the durations of pauses that end at
	 * or before it. The walk returns at the first pause that starts after time, so pauses must be
	 * in ascending start order. It returns -1 inside a pause [start, start + duration) or when the
	 * result falls below trackId. With trackId 1000 and one pause at 1100 lasting 50: 1080 gives
	 * 1080, 1120 gives -1, 1200 gives 1150.
	 */
	private int getRealTime(int time, List<PauseModel> pauses) {
		int pausedTime = 0;
		for (int i = 0; i < pauses.size(); i++) {
			long currentTime = time;
			if (currentTime < pauses.get(i).getPauseStartTime()) {
				int realTime = time - pausedTime;
				if (realTime < getTrackId()) {
					return -1;
				}
				return realTime;
			}
			// inside a pause
			if (currentTime < pauses.get(i).getPauseStartTime() + pauses.get(i).getPauseDuration()) {
				return -1;
			}
			pausedTime += pauses.get(i).getPauseDuration();
		}
		int realTime = time - pausedTime;
		if (realTime < getTrackId()) {
			return -1;
		}
		return realTime;
	}

	/**
	 * Rounds half up to two decimals via BigDecimal (12.3456 gives 12.35), starting from the
	 * float's exact binary value.
	 */
	private float getSpeed(float speed) {
		BigDecimal bigDecimal = new BigDecimal(speed);
		bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
		return bigDecimal.floatValue();
	}

	/**
	 * Affects only later setHeartList calls.
	 */
	public void setOverHeart(int overHeart) {
		this.mOverHeart = overHeart;
	}

	public float getMaxStrokeSpeed() {
		return mMaxStrokeSpeed;
	}

	public float getMinStrokeSpeed() {
		return mMinStrokeSpeed;
	}

	public void setVersion(int version) {
		this.mVersion = version;
	}

	public int getVersion() {
		return mVersion;
	}

	/**
	 * Read when setHeartProgressList builds the zone durations, so set it first.
	 */
	public void setUserAge(int age) {
		this.mUserAge = age;
	}

	public List<ChartIndexData> getStrideChartDataList() {
		return mStrideChartDataList;
	}

	public int getMaxStepFrequency() {
		return mMaxStepFrequency;
	}

	public int getMinStepFrequency() {
		return mMinStepFrequency;
	}

	public int getMaxCadence() {
		return mMaxCadence;
	}

	public int getMinCadence() {
		return mMinCadence;
	}

	public List<ChartIndexData> getStrokeSpeedChartDataList() {
		return mStrokeSpeedChartDataList;
	}

	public int getMaxStride() {
		return mMaxStride;
	}

	public int getMinStride() {
		return mMinStride;
	}

	public List<ChartIndexData> getFrequencyChartDataList() {
		return mFrequencyChartDataList;
	}

	/**
	 * Call before setFlagList, which reads it to choose flag decoding.
	 */
	public void setDetailVersion(int mDetailVersion) {
		this.mDetailVersion = mDetailVersion;
	}

	/**
	 * Entries with at least four fields give both values: the last field is frequency and the one
	 * before it is stride. Once any entry has fewer than four fields, every later entry reads only
	 * its last field as stride, and frequency keeps its last parsed value (0 if none). An entry is
	 * skipped only when both values are negative, and points in pauses are dropped but still count
	 * for the extremes. An empty string returns with the fields unchanged.
	 */
	public void setFrequencyChartDataList(String frequencyValueString) {
		List<ChartIndexData> frequencysList = new ArrayList<ChartIndexData>();
		List<ChartIndexData> stridesList = new ArrayList<ChartIndexData>();
		if (TextUtils.isEmpty(frequencyValueString)) {
			return;
		}
		String[] frequencyValues = frequencyValueString.split(";");

		int totalTime = getTotalCostTime() + getTotalPauseTime();
		int tick = 0;
		int frequency = 0;
		int stride = 0;
		int minStride = Integer.MAX_VALUE;
		int maxStride = Integer.MIN_VALUE;
		int minFrequency = Integer.MAX_VALUE;
		int maxFrequency = Integer.MIN_VALUE;
		boolean stepFrequencyValid = true;
		ChartIndexData minFrequencyIndex = null;
		ChartIndexData maxFrequencyIndex = null;
		ChartIndexData minStrideIndex = null;
		ChartIndexData maxStrideIndex = null;
		for (int i = 0; i < frequencyValues.length; i++) {
			if (TextUtils.isEmpty(frequencyValues[i])) {
				continue;
			}
			String[] frequencyItem = frequencyValues[i].split(",");
			// The flag is never reset, so one short entry switches the reading rule for the rest
			// of the string.
			if (frequencyItem.length < 4) {
				stepFrequencyValid = false;
			}
			// tick also advances for entries later skipped, so the time offsets of later entries
			// stay correct.
			tick += Integer.valueOf(frequencyItem[0]);
			if (tick > totalTime) {
				break;
			}

			if (stepFrequencyValid) {
				frequency = Integer.valueOf(frequencyItem[frequencyItem.length - 1]);
				stride = Integer.valueOf(frequencyItem[frequencyItem.length - 2]);
			} else {
				stride = Integer.valueOf(frequencyItem[frequencyItem.length - 1]);
			}
			if (frequency < 0 && stride < 0) {
				continue;
			}

			int time1 = getRealTime((int) (tick + trackId), getPauseList());
			if (frequency < minFrequency && frequency >= 0) {
				minFrequency = frequency;
			}
			if (frequency > maxFrequency && frequency >= 0) {
				maxFrequency = frequency;
			}
			if (stride < minStride && stride >= 0) {
				minStride = stride;
			}
			if (stride > maxStride && stride >= 0) {
				maxStride = stride;
			}

			if (time1 != -1) {
				if (frequency >= 0) {
					ChartIndexData cid = new ChartIndexData((int) (time1 - trackId), frequency);
					if (frequency == maxFrequency) {
						maxFrequencyIndex = cid;
					} else if (frequency == minFrequency) {
						minFrequencyIndex = cid;
					}

					frequencysList.add(cid);
				}
				if (stride >= 0) {
					ChartIndexData cid = new ChartIndexData((int) (time1 - trackId), stride);
					if (stride == maxStride) {
						maxStrideIndex = cid;
					} else if (stride == minStride) {
						minStrideIndex = cid;
					}
					stridesList.add(cid);
				}
			}
		}

		int totalValidIndexCount = 0;
		int dataPointStepF = 1;
		totalValidIndexCount = frequencysList.size();
		// Both the frequency series and the stride series are down-sampled with a cap of 200,
		// re-adding their own max and min points, as the speed chart does.
		dataPointStepF = totalValidIndexCount / TOTAL_SHOWN_HEART_POINT_COUNT;

		dataPointStepF = (dataPointStepF <= 0) ? 1 : dataPointStepF;
		if (totalValidIndexCount <= TOTAL_SHOWN_HEART_POINT_COUNT) {
			mFrequencyChartDataList = frequencysList;
		} else {
			mFrequencyChartDataList = new ArrayList<ChartIndexData>();
			for (int timeIndex = 0; timeIndex < totalValidIndexCount; timeIndex = timeIndex + dataPointStepF) {
				mFrequencyChartDataList.add(frequencysList.get(timeIndex));
			}
			boolean reSort = false;
			if (maxFrequencyIndex != null) {
				if (!mFrequencyChartDataList.contains(maxFrequencyIndex)) {
					mFrequencyChartDataList.add(maxFrequencyIndex);
					reSort = true;
				}
			}
			if (minFrequencyIndex != null) {
				if (!mFrequencyChartDataList.contains(minFrequencyIndex)) {
					mFrequencyChartDataList.add(minFrequencyIndex);
					reSort = true;
				}
			}
			if (reSort) {
				Collections.sort(mFrequencyChartDataList, new Comparator<ChartIndexData>() {
					@Override
					public int compare(ChartIndexData left, ChartIndexData right) {
						return (left.getIndex() - right.getIndex());
					}
				});
			}
		}

		totalValidIndexCount = stridesList.size();
		int dataPointStepS = totalValidIndexCount / TOTAL_SHOWN_HEART_POINT_COUNT;
		dataPointStepS = (dataPointStepS <= 0) ? 1 : dataPointStepS;
		if (totalValidIndexCount <= TOTAL_SHOWN_HEART_POINT_COUNT) {
			mStrideChartDataList = stridesList;
		} else {
			mStrideChartDataList = new ArrayList<ChartIndexData>();
			for (int timeIndex = 0; timeIndex < totalValidIndexCount; timeIndex = timeIndex + dataPointStepS) {
				mStrideChartDataList.add(stridesList.get(timeIndex));
			}
			boolean reSort = false;
			if (maxStrideIndex != null) {
				if (!mStrideChartDataList.contains(maxStrideIndex)) {
					mStrideChartDataList.add(maxStrideIndex);
					reSort = true;
				}
			}
			if (minStrideIndex != null) {
				if (!mStrideChartDataList.contains(minStrideIndex)) {
					mStrideChartDataList.add(minStrideIndex);
					reSort = true;
				}
			}
			if (reSort) {
				Collections.sort(mStrideChartDataList, new Comparator<ChartIndexData>() {
					@Override
					public int compare(ChartIndexData left,ChartIndexData right) {
						return (left.getIndex() - right.getIndex());
					}
				});
			}
		}
		// Extremes cover every non-negative value read, including those in pauses, and stay at
		// Integer.MAX_VALUE and MIN_VALUE when none was read.
		mMinStepFrequency = minFrequency;
		mMaxStepFrequency = maxFrequency;
		mMinStride = minStride;
		mMaxStride = maxStride;
	}

	public int getDetailVersion() {
		return mDetailVersion;
	}
	public String getBarometerAltitude() {
		return mBarometerAltitude;
	}

	public void setBarometerAltitude(String BarometerAltitude) {
		this.mBarometerAltitude = BarometerAltitude;
	}

	/**
	 * The helper's result is read as four lists assigned in order: auto, manual, interval, skiing.
	 * An empty or null string leaves the current lists.
	 */
	public void setSegmentInfo(String segment_info){
		if (TextUtils.isEmpty(segment_info)) {
			return;
		}
		List segmentList = SportSegmentDataHelper.initSegmentData(segment_info);
		mAutoSegmentDataList = (List<SportSegmentData>) segmentList.get(0);
		mManualSegmentDataList = (List<SportSegmentData>) segmentList.get(1);
		mIntervalSegmentDataList = (List<SportSegmentData>) segmentList.get(2);
		mSkiingSegmentDataList = (List<SportSegmentData>) segmentList.get(3);
	}

	/**
	 * Read by preparePaceChartDataList(true), which allows paces up to 6.0 when
	 * SportType.isShowSwim accepts this type.
	 */
	public void setSportType(int sportType) {
		this.mSportType = sportType;
	}

	public int getSportType() {
		return mSportType;
	}

	public List<SportSegmentData> getAutoSegmentDataList() {
		return mAutoSegmentDataList;
	}

	public List<SportSegmentData> getManualSegmentDataList() {
		return mManualSegmentDataList;
	}

	public List<SportSegmentData> getIntervalSegmentDataList() {
		return mIntervalSegmentDataList;
	}
	public List<SportSegmentData> getSkiingSegmentDataList() {
		return mSkiingSegmentDataList;
	}
	public int getMapSDKType() {
		return mMapSDKType;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

    /**
     * Distance marker. As a non-static inner class it is created inside TrackData or through
     * trackData.new Marked(type). mDis and mCt start at -1, and isValid reports whether both have
     * been set.
     */
    public class Marked {
        public static final int TYPE_MARKED_KILO = 0;
        public static final int TYPE_MARKED_MILE = 1;

        int mType;
        int mDis = -1;
        int mCt = -1;
        double mLat;
        double mLon;

        public Marked(int type) {
            mType = type;
        }

        public int getDis() {
            return mDis;
        }

        public int getCt() {
            return mCt;
        }

        public double getLat() {
            return mLat;
        }

        public double getLon() {
            return mLon;
        }

        public boolean isValid() {
            return (mDis != -1 && mCt != -1);
        }

        public void setDis(int mDis) {
            this.mDis = mDis;
        }

        public void setCt(int mCt) {
            this.mCt = mCt;
        }

        public void setLat(double lat) {
            this.mLat = lat;
        }

        public void setLon(double lon) {
            this.mLon = lon;
        }

        public String toString() {
            return " mDis " + mDis + " mCt " + mCt;
        }
    }

    /**
     * Float latitude and longitude of one point; 181 in both marks an entry whose coordinate was
     * empty.
     */
    public class PointLocation {
        float pointLatitude;

        float pointLongitude;

        public float getPointLatitude() {
            return pointLatitude;
        }

        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("point latitude ").append(pointLatitude);
            sb.append(" point longitude ").append(pointLongitude);
            return sb.toString();
        }

        /**
         * @param pointLatitude the pointLatitude to set
         */
        public void setPointLatitude(float pointLatitude) {
            this.pointLatitude = pointLatitude;
        }

        /**
         * @return the pointLongitude
         */
        public float getPointLongitude() {
            return pointLongitude;
        }

        /**
         * @param pointLongitude the pointLongitude to set
         */
        public void setPointLongitude(float pointLongitude) {
            this.pointLongitude = pointLongitude;
        }
    }

    /**
     * One pause. Its start time is on the same absolute scale as timeList, since getRealTime
     * compares summed times against it; the duration, index range and type are stored as parsed.
     */
    public class PauseModel {
        int type;
        int pauseDuration;
        long pauseStartTime;
        int startIndex;
        int endIndex;

        public long getPauseStartTime() {
            return pauseStartTime;
        }

        public void setPauseStartTime(long pauseStartTime) {
            this.pauseStartTime = pauseStartTime;
        }

        /**
         * @return the pauseDuration
         */
        public int getPauseDuration() {
            return pauseDuration;
        }

        /**
         * @param pauseDuration the pauseDuration to set
         */
        public void setPauseDuration(int pauseDuration) {
            this.pauseDuration = pauseDuration;
        }

        /**
         * @return the startIndex
         */
        public int getStartIndex() {
            return startIndex;
        }

        /**
         * @param startIndex the startIndex to set
         */
        public void setStartIndex(int startIndex) {
            this.startIndex = startIndex;
        }

        public int getEndIndex() {
            return endIndex;
        }

        public void setEndIndex(int endIndex) {
            this.endIndex = endIndex;
        }

        /**
         * @return the type
         */
        public int getType() {
            return type;
        }

        /**
         * @param type the type to set
         */
        public void setType(int type) {
            this.type = type;
        }

    }

    class StepModel {

        int stepCount;
        int stepStride;
        float stepTime;

        public int getStepCount() {
            return stepCount;
        }

        public void setStepTime(float stepTime) {
            this.stepTime = stepTime;
        }

        public void setStepCount(int stepCount) {
            this.stepCount = stepCount;
        }

        public int getStepStride() {
            return stepStride;
        }

        public void setStepStride(int stepStride) {
            this.stepStride = stepStride;
        }

        public float getStepTime() {
            return stepTime;
        }

        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("stepTime ").append(stepTime);
            sb.append(" stepCount ").append(stepCount);
            sb.append(" stepStride ").append(stepStride);
            return sb.toString();
        }
    }
}
