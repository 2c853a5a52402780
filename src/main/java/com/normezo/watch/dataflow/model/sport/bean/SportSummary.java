/*
 * Holds one workout summary that is both a row of the sport_summary table, mapped by ActiveAndroid
 * through the @Column fields, and an object Gson fills from or writes to JSON through the
 * @SerializedName keys. The two mappings overlap only in part: some stored fields take their JSON
 * key from the Java field name, and many JSON values have no column, so a value survives a save
 * and reload only if its field carries @Column. Every accessor is a plain field read or write
 * except the two pace getters, which choose between the stored max and min pace by the record's
 * version. Nested ChildItem values pair a track id with a type, and two builders render the record
 * as text.
 */
package com.normezo.watch.dataflow.model.sport.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;
import com.normezo.watch.companion.util.NumberFormatter;
import com.normezo.watch.companion.util.TimeUtil;

import java.util.List;

@Table(name = "sport_summary")
public class SportSummary extends Model {

    public static final String COLUMN_TRACK_ID = "trackid";
    public static final String COLUMN_SOURCE_DATA = "source_data";
    public static final String COLUMN_SOURCE = "source";
    public static final String COLUMN_DIS = "dis";
    public static final String COLUMN_CAL = "cal";
    public static final String COLUMN_AVG_HEART_RATE = "avg_heart_rate";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_END_TIME = "end_time";
    public static final String COLUMN_RUN_TIME = "run_time";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_SPORT_MODE = "sport_mode";
    public static final String COLUMN_PARENT_TRACK_ID = "parent_trackid";

    /**
     * These private names can only be used by this class's own annotations.
     */
    private static final String COLUMN_AVG_PACE = "avg_pace";
    private static final String COLUMN_BIND_DEVICE = "bind_device";
    private static final String COLUMN_TOTAL_STEP = "total_step";
    private static final String COLUMN_AVG_STRIDE_LENGTH = "avg_stride_length";
    private static final String COLUMN_MAX_FREQUENCY = "max_frequency";
    private static final String COLUMN_AVG_FREQUENCY = "avg_frequency";
    private static final String COLUMN_MAX_ALTITUDE = "max_altitude";
    private static final String COLUMN_MIN_ALTITUDE = "min_altitude";
    private static final String COLUMN_ALTITUDE_ASCEND = "altitude_ascend";
    private static final String COLUMN_ALTITUDE_DESCEND = "altitude_descend";
    private static final String COLUMN_LAP_DISTANCE = "lap_distance";
    public static final String COLUMN_CLIMB_DIS_DESCEND = "climb_dis_descend";
    private static final String COLUMN_FLIGHT_RATIO = "flight_ratio";
    private static final String COLUMN_LANDING_TIME = "landing_time";
    private static final String COLUMN_FOREFOOT_RATIO = "forefoot_ratio";
    private static final String COLUMN_CITY = "city";
    private static final String COLUMN_LOCATION = "location";
    private static final String COLUMN_MAX_PACE = "max_pace";
    private static final String COLUMN_MIN_PACE = "min_pace";
    public static final String COLUMN_VERSION = "version";
    private static final String COLUMN_CLIMB_DIS_DESCEND_TIME = "climb_dis_descend_time";
    private static final String COLUMN_CLIMB_DIS_ASCEND_TIME = "climb_dis_ascend_time";
    private static final String COLUMN_MAX_CADENCE = "max_cadence";
    private static final String COLUMN_AVG_CADENCE = "avg_cadence";
    private static final String COLUMN_DISTANCE_ASCEND = "distance_ascend";
    public static final String COLUMN_STROKES = "strokes";
    public static final String COLUMN_SYNCED = "synced";

    /**
     * The child_list JSON value is kept as a raw string and has no column; nothing in this class
     * parses it into childList.
     */
    @SerializedName("child_list")
    private String childListData;

    /**
     * trackid, source and type form the unique group "group" with REPLACE, so saving a summary
     * whose three values match an existing row replaces that row instead of adding a second one;
     * the column is also indexed and may not be null.
     */
    @SerializedName(COLUMN_TRACK_ID)
    @Column(name = COLUMN_TRACK_ID, index = true, notNull = true, uniqueGroups = "group", onUniqueConflicts = Column.ConflictAction.REPLACE)
    private long trackid;

    @Column(name = COLUMN_SOURCE_DATA)
    private String sourceData;

    /**
     * Second member of the unique group; since SQLite treats NULLs in a unique constraint as
     * distinct, rows whose source is null never replace one another.
     */
    @SerializedName(COLUMN_SOURCE)
    @Column(name = COLUMN_SOURCE, uniqueGroups = "group", onUniqueConflicts = Column.ConflictAction.REPLACE)
    private String source;

    /**
     * total distance
     */
    @Column(name = COLUMN_DIS)
    private int distance;

    /**
     * calorie
     */
    @Column(name = COLUMN_CAL)
    private int cal;

    @SerializedName(COLUMN_END_TIME)
    @Column(name = COLUMN_END_TIME)
    private long endtime;

    @SerializedName(COLUMN_RUN_TIME)
    @Column(name = COLUMN_RUN_TIME)
    private int runtime;

    @SerializedName(COLUMN_AVG_PACE)
    @Column(name = COLUMN_AVG_PACE)
    private float avgPace;

    /**
     * Third member of the unique group: two summaries with the same trackid and source but a
     * different type stay separate rows.
     */
    @SerializedName(COLUMN_TYPE)
    @Column(name = COLUMN_TYPE, uniqueGroups = "group", onUniqueConflicts = Column.ConflictAction.REPLACE)
    private int type;

    @SerializedName(COLUMN_LOCATION)
    @Column(name = COLUMN_LOCATION)
    private String location;

    @SerializedName(COLUMN_CITY)
    @Column(name = COLUMN_CITY)
    private String city;

    @SerializedName(COLUMN_BIND_DEVICE)
    @Column(name = COLUMN_BIND_DEVICE)
    private String bindDevice;

    @SerializedName(COLUMN_MAX_PACE)
    @Column(name = COLUMN_MAX_PACE)
    private float maxPace;

    @SerializedName(COLUMN_MIN_PACE)
    @Column(name = COLUMN_MIN_PACE)
    private float minPace;

    /**
     * Besides being stored, this decides which field getMaxPace and getMinPace read; left at its
     * default of 0 it falls in the 14-or-below branch.
     */
    @SerializedName(COLUMN_VERSION)
    @Column(name = COLUMN_VERSION)
    private int version;

    @SerializedName(COLUMN_DISTANCE_ASCEND)
    @Column(name = COLUMN_DISTANCE_ASCEND)
    private int climbDisAscend;

    @SerializedName(COLUMN_ALTITUDE_ASCEND)
    @Column(name = COLUMN_ALTITUDE_ASCEND)
    private int altitudeAscend;

    @SerializedName(COLUMN_ALTITUDE_DESCEND)
    @Column(name = COLUMN_ALTITUDE_DESCEND)
    private int altitudeDescend;

    @SerializedName(COLUMN_LAP_DISTANCE)
    @Column(name = COLUMN_LAP_DISTANCE)
    private int lapDistance;

    @SerializedName(COLUMN_CLIMB_DIS_DESCEND)
    @Column(name = COLUMN_CLIMB_DIS_DESCEND)
    private int climbDisDescend;

    @SerializedName(COLUMN_FLIGHT_RATIO)
    @Column(name = COLUMN_FLIGHT_RATIO)
    private int flightRatio;

    @SerializedName(COLUMN_LANDING_TIME)
    @Column(name = COLUMN_LANDING_TIME)
    private int landingTime;

    @SerializedName(COLUMN_FOREFOOT_RATIO)
    @Column(name = COLUMN_FOREFOOT_RATIO)
    private int forefootRatio;

    /**
     * Stored under avg_frequency, but its JSON key is the field name avgFrequency; the JSON key
     * avg_frequency fills the unstored float sourceAvgFrequency instead.
     */
    @Column(name = COLUMN_AVG_FREQUENCY)
    private int avgFrequency;

    @SerializedName(COLUMN_MAX_FREQUENCY)
    @Column(name = COLUMN_MAX_FREQUENCY)
    private int maxFrequency;

    @SerializedName(COLUMN_TOTAL_STEP)
    @Column(name = COLUMN_TOTAL_STEP)
    private int totalStep;

    @SerializedName(COLUMN_MAX_ALTITUDE)
    @Column(name = COLUMN_MAX_ALTITUDE)
    private int maxAltitude;

    @SerializedName(COLUMN_MIN_ALTITUDE)
    @Column(name = COLUMN_MIN_ALTITUDE)
    private int minAltitude;

    @SerializedName(COLUMN_AVG_STRIDE_LENGTH)
    @Column(name = COLUMN_AVG_STRIDE_LENGTH)
    private int avgStrideLength;

    /**
     * Stored in the avg_heart_rate column, yet the JSON key avg_heart_rate feeds sourceAvgHR, not
     * this field; Gson maps this one under avgHr.
     */
    @Column(name = COLUMN_AVG_HEART_RATE)
    private int avgHr;

    @SerializedName(COLUMN_DATE)
    @Column(name = COLUMN_DATE)
    private String date;

    @SerializedName(COLUMN_CLIMB_DIS_DESCEND_TIME)
    @Column(name = COLUMN_CLIMB_DIS_DESCEND_TIME)
    private int climbDisDescendTime;

    @SerializedName(COLUMN_CLIMB_DIS_ASCEND_TIME)
    @Column(name = COLUMN_CLIMB_DIS_ASCEND_TIME)
    private int climbDisAscendTime;

    @SerializedName(COLUMN_MAX_CADENCE)
    @Column(name = COLUMN_MAX_CADENCE)
    private int maxCadence;

    @SerializedName(COLUMN_AVG_CADENCE)
    @Column(name = COLUMN_AVG_CADENCE)
    private int avgCadence;

    @Column(name = COLUMN_SYNCED)
    private int synced;

    /**
     * Neither annotated nor a column: Gson maps it under the key childList, and the table never
     * holds it.
     */
    private List<ChildItem> childList;

    /**
     * Heart rate extremes come only from JSON; they have no column, so a summary loaded from the
     * table has them at 0.
     */
    @SerializedName("max_heart_rate")
    private int maxHR;

    @SerializedName("min_heart_rate")
    private int minHR;

    /**
     * The training-effect and swim values start at -1 rather than 0 and none of them has a column,
     * so they exist only in memory and JSON.
     */
    @SerializedName("te")
    private int teValue = -1;

    @SerializedName("swolf")
    private int swimSWOLF = -1;

    @SerializedName("total_strokes")
    private int swimStrokes = -1;

    @SerializedName("total_trips")
    private int swimTurns = -1;

    @SerializedName("avg_stroke_speed")
    private float swimAvgStrokeSpeed = -1;

    @SerializedName("max_stroke_speed")
    private float swimMaxStrokeSpeed = -1;

    @SerializedName("avg_distance_per_stroke")
    private float swimDistancePerStroke = -1;

    @SerializedName("swim_pool_length")
    private int swimPoolLength = -1;

    @SerializedName("swim_style")
    private int swimStyle = -1;

    /**
     * Filled from the JSON key avg_heart_rate as a float, kept apart from the stored int avgHr and
     * never saved.
     */
    @SerializedName("avg_heart_rate")
    private float sourceAvgHR;

    /**
     * Float read from JSON calorie; the stored int cal is separate and maps to JSON key cal.
     */
    @SerializedName("calorie")
    private float sourceCalorie;

    /**
     * The JSON key dis fills this unstored float, while the stored int distance, whose column is
     * also dis, maps to JSON key distance; e.g. {"dis": 5234.6} sets sourceDistance to 5234.6 and
     * leaves distance at 0.
     */
    @SerializedName("dis")
    private float sourceDistance;

    /**
     * JSON-only, 0 unless the JSON or setUnit supplies another value.
     */
    @SerializedName("unit")
    private int unit = 0;

    /**
     * Raw JSON string with no column; this class does not parse it.
     */
    @SerializedName("extra")
    private String extra;

    /**
     * The literal key equals COLUMN_SPORT_MODE's value, so JSON and table use the same name;
     * defaults to 0.
     */
    @SerializedName("sport_mode")
    @Column(name = COLUMN_SPORT_MODE)
    private int sportMode = 0;

    @SerializedName("avg_frequency")
    private float sourceAvgFrequency;

    /**
     * Downhill counts come only from JSON and are not stored.
     */
    @SerializedName("downhill_num")
    private int downhillNumber;

    @SerializedName("downhill_max_altitude_desend")
    private int maxDownhillFallMileage;

    /**
     * Stored under strokes; the forehand, backhand and serve counts below have no column and live
     * only in JSON.
     */
    @SerializedName(COLUMN_STROKES)
    @Column(name = COLUMN_STROKES)
    private int tennisStrokes;

    @SerializedName("fore_hand")
    private int tennisForeHand;

    @SerializedName("back_hand")
    private int tennisBackHand;

    @SerializedName("serve")
    private int tennisServe;

    /**
     * JSON-only, not stored.
     */
    @SerializedName("second_half_start_time")
    private int halfStartTime;

    /**
     * Stored and serialized under parent_trackid; this class sets no link between this value and
     * the ChildItem entries.
     */
    @SerializedName(COLUMN_PARENT_TRACK_ID)
    @Column(name = COLUMN_PARENT_TRACK_ID)
    private long parentTrackId;

    /**
     * get altitude ascending
     */
    public int getAltitudeAscend() {
        return altitudeAscend;
    }

    /**
     * get altitude descending
     */
    public int getAltitudeDescend() {
        return altitudeDescend;
    }

    /**
     * get average cadence
     */
    public int getAvgCadence() {
        return avgCadence;
    }

    /**
     * get averaged stride frequency
     */
    public int getAvgFrequency() {
        return avgFrequency;
    }

    /**
     * get average heart rate
     *
     * @return value of avg. HR
     */
    public int getAvgHr() {
        // Returns the stored int, not the float sourceAvgHR read from JSON avg_heart_rate.
        return avgHr;
    }

    /**
     * get average pace
     */
    public float getAvgPace() {
        return avgPace;
    }

    /**
     * get average stride
     */
    public int getAvgStrideLength() {
        return avgStrideLength;
    }

    public String getBindDevice() {
        return bindDevice;
    }

    /**
     * get calorie
     */
    public int getCal() {
        // Returns the stored int cal, not sourceCalorie from JSON calorie.
        return cal;
    }

    /**
     * Returns the held list itself, null until set, so changes made through it change this
     * summary.
     */
    public List<ChildItem> getChildList() {
        return childList;
    }

    public String getChildListData() {
        return childListData;
    }

    public String getCity() {
        return city;
    }

    public int getClimbDisAscend() {
        return climbDisAscend;
    }

    /**
     * get climb ascending time
     */
    public int getClimbDisAscendTime() {
        return climbDisAscendTime;
    }

    public int getClimbDisDescend() {
        return climbDisDescend;
    }

    /**
     * get climb descending time
     */
    public int getClimbDisDescendTime() {
        return climbDisDescendTime;
    }

    /**
     * get exercise date
     */
    public String getDate() {
        return date;
    }

    /**
     * get distance
     */
    public int getDis() {
        // Returns the stored int distance, which is not the float sourceDistance filled from JSON
        // dis.
        return distance;
    }

    /**
     * get downhill number
     */
    public int getDownhillNumber() {
        return downhillNumber;
    }

    public long getEndtime() {
        return endtime;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * get the flight ratio
     */
    public int getFlightRatio() {
        return flightRatio;
    }

    /**
     * get the forefoot ratio
     */
    public int getForefootRatio() {
        return forefootRatio;
    }

    public int getHalfStartTime() {
        return halfStartTime;
    }

    /**
     * get the landing time
     */
    public int getLandingTime() {
        return landingTime;
    }

    public int getLapDistance() {
        return lapDistance;
    }

    public String getLocation() {
        return location;
    }

    public int getMaxAltitude() {
        return maxAltitude;
    }

    /**
     * get max. cadence
     */
    public int getMaxCadence() {
        return maxCadence;
    }

    /**
     * get downhill fall mileage
     */
    public int getMaxDownhillFallMileage() {
        return maxDownhillFallMileage;
    }

    /**
     * get max. stride frequency
     */
    public int getMaxFrequency() {
        return maxFrequency;
    }

    public int getMaxHR() {
        return maxHR;
    }

    /**
     * get max. pace; up to version 14 max and min pace are stored swapped
     */
    public float getMaxPace() {
        // An unset version of 0 also takes this branch; e.g. version 12 with maxPace 300 and
        // minPace 420 returns 420, while version 15 with the same fields returns 300.
        if (version <= 14) {
            return minPace;
        } else {
            return maxPace;
        }
    }

    public int getMinAltitude() {
        return minAltitude;
    }

    public int getMinHR() {
        return minHR;
    }

    /**
     * get min. pace; up to version 14 max and min pace are stored swapped
     */
    public float getMinPace() {
        // Mirror of getMaxPace: version 12 with maxPace 300 and minPace 420 returns 300, version
        // 15 returns 420.
        if (version <= 14) {
            return maxPace;
        } else {
            return minPace;
        }
    }

    public long getParentTrackId() {
        return parentTrackId;
    }

    /**
     * get total run time
     */
    public int getRuntime() {
        return runtime;
    }

    /**
     * get the running source
     */
    public String getSource() {
        return source;
    }

    public float getSourceAvgFrequency() {
        return sourceAvgFrequency;
    }

    public float getSourceAvgHR() {
        return sourceAvgHR;
    }

    public float getSourceCalorie() {
        return sourceCalorie;
    }

    public String getSourceData() {
        return sourceData;
    }

    public float getSourceDistance() {
        return sourceDistance;
    }

    public int getSportMode() {
        return sportMode;
    }

    public float getSwimAvgStrokeSpeed() {
        return swimAvgStrokeSpeed;
    }

    public float getSwimDistancePerStroke() {
        return swimDistancePerStroke;
    }

    public float getSwimMaxStrokeSpeed() {
        return swimMaxStrokeSpeed;
    }

    public int getSwimPoolLength() {
        return swimPoolLength;
    }

    public int getSwimSWOLF() {
        return swimSWOLF;
    }

    public int getSwimStrokes() {
        return swimStrokes;
    }

    public int getSwimStyle() {
        return swimStyle;
    }

    public int getSwimTurns() {
        return swimTurns;
    }

    public int getSynced() {
        return synced;
    }

    public int getTeValue() {
        return teValue;
    }

    public int getTennisBackHand() {
        return tennisBackHand;
    }

    public int getTennisForeHand() {
        return tennisForeHand;
    }

    public int getTennisServe() {
        return tennisServe;
    }

    public int getTennisStrokes() {
        return tennisStrokes;
    }

    public int getTotalStep() {
        return totalStep;
    }

    /**
     * get the id of workout, unix timestamp(in second).
     */
    public long getTrackid() {
        return trackid;
    }

    /**
     * get exercise type.
     */
    public int getType() {
        return type;
    }

    /**
     * get unit
     */
    public int getUnit() {
        return unit;
    }

    public int getVersion() {
        return version;
    }

    public void setAltitudeAscend(int altitudeAscend) {
        this.altitudeAscend = altitudeAscend;
    }

    public void setAltitudeDescend(int altitudeDescend) {
        this.altitudeDescend = altitudeDescend;
    }

    public void setAvgCadence(int avgCadence) {
        this.avgCadence = avgCadence;
    }

    public void setAvgFrequency(int avgFrequency) {
        this.avgFrequency = avgFrequency;
    }

    public void setAvgHr(int avgHr) {
        this.avgHr = avgHr;
    }

    public void setAvgPace(float avgPace) {
        this.avgPace = avgPace;
    }

    public void setAvgStrideLength(int avgStrideLength) {
        this.avgStrideLength = avgStrideLength;
    }

    public void setBindDevice(String bindDevice) {
        this.bindDevice = bindDevice;
    }

    public void setCal(int cal) {
        this.cal = cal;
    }

    public void setChildList(List<ChildItem> childList) {
        this.childList = childList;
    }

    public void setChildListData(String childListData) {
        this.childListData = childListData;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setClimbDisAscend(int climbDisAscend) {
        this.climbDisAscend = climbDisAscend;
    }

    public void setClimbDisAscendTime(int climbDisAscendTime) {
        this.climbDisAscendTime = climbDisAscendTime;
    }

    public void setClimbDisDescend(int climbDisDescend) {
        this.climbDisDescend = climbDisDescend;
    }

    public void setClimbDisDescendTime(int climbDisDescendTime) {
        this.climbDisDescendTime = climbDisDescendTime;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDis(int distance) {
        this.distance = distance;
    }

    public void setDownhillNumber(int downhillNumber) {
        this.downhillNumber = downhillNumber;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setFlightRatio(int flightRatio) {
        this.flightRatio = flightRatio;
    }

    public void setForefootRatio(int forefootRatio) {
        this.forefootRatio = forefootRatio;
    }

    public void setHalfStartTime(int halfStartTime) {
        this.halfStartTime = halfStartTime;
    }

    public void setLandingTime(int landingTime) {
        this.landingTime = landingTime;
    }

    public void setLapDistance(int lapDistance) {
        this.lapDistance = lapDistance;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * set max. altitude
     *
     * @param maxAltitude int, Max. altitude
     */
    public void setMaxAltitude(int maxAltitude) {
        this.maxAltitude = maxAltitude;
    }

    public void setMaxCadence(int maxCadence) {
        this.maxCadence = maxCadence;
    }

    public void setMaxDownhillFallMileage(int maxDownhillFallMileage) {
        this.maxDownhillFallMileage = maxDownhillFallMileage;
    }

    public void setMaxFrequency(int maxFrequency) {
        this.maxFrequency = maxFrequency;
    }

    public void setMaxHR(int maxHR) {
        this.maxHR = maxHR;
    }

    /**
     * Writes the raw field with no version check: on a record with version 10, setMaxPace(300)
     * makes getMinPace return 300 and leaves getMaxPace unchanged.
     */
    public void setMaxPace(float maxPace) {
        this.maxPace = maxPace;
    }

    public void setMinAltitude(int minAltitude) {
        this.minAltitude = minAltitude;
    }

    public void setMinHR(int minHR) {
        this.minHR = minHR;
    }

    /**
     * Same raw write as setMaxPace: with version 10, setMinPace(420) changes what getMaxPace
     * returns.
     */
    public void setMinPace(float minPace) {
        this.minPace = minPace;
    }

    public void setParentTrackId(long parentTrackId) {
        this.parentTrackId = parentTrackId;
    }

    public void setRuntime(int runtime) {
        this.runtime = runtime;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSourceAvgFrequency(float sourceAvgFrequency) {
        this.sourceAvgFrequency = sourceAvgFrequency;
    }

    public void setSourceAvgHR(float sourceAvgHR) {
        this.sourceAvgHR = sourceAvgHR;
    }

    public void setSourceCalorie(float sourceCalorie) {
        this.sourceCalorie = sourceCalorie;
    }

    public void setSourceData(String sourceData) {
        this.sourceData = sourceData;
    }

    public void setSourceDistance(float sourceDistance) {
        this.sourceDistance = sourceDistance;
    }

    public void setSportMode(int sportMode) {
        this.sportMode = sportMode;
    }

    public void setSwimAvgStrokeSpeed(float swimAvgStrokeSpeed) {
        this.swimAvgStrokeSpeed = swimAvgStrokeSpeed;
    }

    public void setSwimDistancePerStroke(float swimDistancePerStroke) {
        this.swimDistancePerStroke = swimDistancePerStroke;
    }

    public void setSwimMaxStrokeSpeed(float swimMaxStrokeSpeed) {
        this.swimMaxStrokeSpeed = swimMaxStrokeSpeed;
    }

    public void setSwimPoolLength(int swimPoolLength) {
        this.swimPoolLength = swimPoolLength;
    }

    public void setSwimSWOLF(int swimSWOLF) {
        this.swimSWOLF = swimSWOLF;
    }

    public void setSwimStrokes(int swimStrokes) {
        this.swimStrokes = swimStrokes;
    }

    public void setSwimStyle(int swimStyle) {
        this.swimStyle = swimStyle;
    }

    public void setSwimTurns(int swimTurns) {
        this.swimTurns = swimTurns;
    }

    public void setSynced(int synced) {
        this.synced = synced;
    }

    public void setTeValue(int teValue) {
        this.teValue = teValue;
    }

    public void setTennisBackHand(int tennisBackHand) {
        this.tennisBackHand = tennisBackHand;
    }

    public void setTennisForeHand(int tennisForeHand) {
        this.tennisForeHand = tennisForeHand;
    }

    public void setTennisServe(int tennisServe) {
        this.tennisServe = tennisServe;
    }

    public void setTennisStrokes(int tennisStrokes) {
        this.tennisStrokes = tennisStrokes;
    }

    public void setTotalStep(int totalStep) {
        this.totalStep = totalStep;
    }

    public void setTrackid(long trackid) {
        this.trackid = trackid;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    /**
     * Moving the version across the 14/15 boundary switches which field each pace getter reads
     * without moving any values; raising it from 14 to 15 makes getMaxPace and getMinPace trade
     * results.
     */
    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // trackid holds seconds, so it is multiplied by 1000L for the millisecond-based formatter,
        // e.g. 1500000000 becomes 1500000000000; distance is divided by 1000 as a double and
        // formatted to two decimals, so 5234 is shown from 5.234.
        return "\n<" + "TrackID : " + trackid + "|"
                + TimeUtil.formatDateTime(trackid * 1000L, "yyyy-MM-dd HH:mm:ss")
                + ", End : " + endtime
                + ", Type : " + type
                + ", Runtime : " + runtime + "|"
                + TimeUtil.formatDuration(runtime)
                + ", Dis : " + distance + "|"
                + NumberFormatter.formatDouble2String((double) distance / 1000, 2)
                + ", Cal : " + cal
                + ", AvgHR : " + avgHr
                + ", V : " + version
                + ", Parent : " + parentTrackId
                + '>';
    }

    public String toStringAll() {
        // Prints the raw maxPace and minPace fields, not the version-corrected getter values, so
        // for version 14 or lower they disagree with getMaxPace and getMinPace; the swim values,
        // the source floats, sourceData, childListData and parentTrackId are left out.
        return "\n<" +
                "trackid=" + trackid +
                ", source='" + source + '\'' +
                ", dis=" + distance +
                ", cal=" + cal +
                ", endtime=" + endtime +
                ", runtime=" + runtime +
                ", avgPace=" + avgPace +
                ", avgFrequency=" + avgFrequency +
                ", type=" + type +
                ", location='" + location + '\'' +
                ", city='" + city + '\'' +
                ", forefootRatio=" + forefootRatio +
                ", bindDevice='" + bindDevice + '\'' +
                ", maxPace=" + maxPace +
                ", minPace=" + minPace +
                ", version=" + version +
                ", altitudeAscend=" + altitudeAscend +
                ", altitudeDescend=" + altitudeDescend +
                ", totalStep=" + totalStep +
                ", avgStrideLength=" + avgStrideLength +
                ", maxFrequency=" + maxFrequency +
                ", maxAltitude=" + maxAltitude +
                ", minAltitude=" + minAltitude +
                ", lapDistance=" + lapDistance +
                ", climbDisDescend=" + climbDisDescend +
                ", climbDisAscendTime=" + climbDisAscendTime +
                ", climbDisDescendTime=" + climbDisDescendTime +
                ", climbDisAscend=" + climbDisAscend +
                ", maxCadence=" + maxCadence +
                ", avgCadence=" + avgCadence +
                ", landingTime=" + landingTime +
                ", flightRatio=" + flightRatio +
                ", avgHr=" + avgHr +
                ", date='" + date + '\'' +
                ", synced=" + synced +
                ", ChildList : " + childList +
                ", MaxHR : " + maxHR +
                ", MinHR : " + minHR +
                ", TE : " + teValue +
                ", unit : " + unit +
                ", extra : " + extra +
                ", sportMode :" + sportMode +
                ", downhillNumber :" + downhillNumber +
                ", maxDownhillFallMileage :" + maxDownhillFallMileage +
                ", tennisStrokes :" + tennisStrokes +
                ", tennisForeHand :" + tennisForeHand +
                ", tennisBackHand :" + tennisBackHand +
                ", tennisServe :" + tennisServe +
                ", halfStartTime :" + halfStartTime +
                '>';
    }

    /**
     * Plain holder, not a Model, so it has no table; with no annotations Gson maps its fields
     * under the keys type and trackid.
     */
    public static class ChildItem {

        private int type;

        private long trackid;

        public long getTrackid() {
            return trackid;
        }

        public int getType() {
            return type;
        }

        public void setTrackid(long trackid) {
            this.trackid = trackid;
        }

        public void setType(int type) {
            this.type = type;
        }

        @Override
        public String toString() {
            // toStringAll prints childList through List.toString, which calls this for each item,
            // e.g. a list with one item of trackid 1 and type 2 appears as [<TrackId : 1, Type :
            // 2>].
            return "<" +
                    "TrackId : " + trackid +
                    ", Type : " + type +
                    '>';
        }
    }

}
