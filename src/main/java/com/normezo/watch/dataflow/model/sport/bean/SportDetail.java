/*
 * Stores one sport track's detail record as a row of the sport_detail table through
 * ActiveAndroid's Model, with most per-sample series held as String columns that the class saves
 * and returns without parsing. The public COLUMN_ constants are the names the @Column annotations
 * use, so queries elsewhere can refer to the same columns. Track id and source together form the
 * unique group "group", so saving a second row with the same pair is aborted under ActiveAndroid's
 * conflict rule. Getters and setters only move values in and out; segmentInfoIsEmpty and toString
 * are the only methods that do more than a single field access.
 */
package com.normezo.watch.dataflow.model.sport.bean;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * ActiveAndroid maps this class to a table by this name, so changing it sends every read and save
 * to a different table.
 */
@Table(name = "sport_detail")
public class SportDetail extends Model {
    public static final String COLUMN_TRACK_ID = "trackid";
    public static final String COLUMN_SOURCE = "source";
    public static final String COLUMN_SEGMENT = "segment";
    public static final String COLUMN_LONGITUDE_LATITUDE = "longitude_latitude";
    public static final String COLUMN_GAIT = "gait";
    public static final String COLUMN_ALTITUDE = "altitude";
    public static final String COLUMN_ACCURACY = "accuracy";
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_FLAG = "flag";
    public static final String COLUMN_PAUSE = "pause";
    public static final String COLUMN_MILE_PACE = "mile_pace";
    public static final String COLUMN_KILO_PACE = "kilo_pace";
    public static final String COLUMN_DISTANCE = "distance";
    public static final String COLUMN_AIR_PRESSURE_ALTITUDE = "air_pressure_altitude";
    public static final String COLUMN_HEART_RATE = "heart_rate";
    public static final String COLUMN_PACE = "pace";
    public static final String COLUMN_DELTA_TIME_ALTITUDE = "delta_time_altitude";
    public static final String COLUMN_STROKE_SPEED = "stroke_speed";
    public static final String COLUMN_CADENCE = "cadence";
    public static final String COLUMN_LAP = "lap";
    public static final String COLUMN_SPEED = "speed";
    public static final String COLUMN_PERFORMANCE_STATUS = "performance_status";
    public static final String COLUMN_SYNCED = "synced";
    public static final String COLUMN_VERSION = "version";
    /**
     * Indexed and required, and in unique group "group" with source, so the pair must be unique:
     * saving trackid 5 with source "a" twice aborts the second insert, while trackid 5 with source
     * "b" is accepted. Under SQLite's unique rules, rows whose source is null do not collide with
     * each other.
     */
    @Column(name = COLUMN_TRACK_ID, index = true, notNull = true,uniqueGroups = "group", onUniqueConflicts = Column.ConflictAction.ABORT)
    private long trackid;

    /**
     * 轨迹来源
     */
    @Column(name = COLUMN_SOURCE, uniqueGroups = "group", onUniqueConflicts = Column.ConflictAction.ABORT)
    private String source;


    /**
     * A primitive int, so a row saved without calling setSegment stores 0.
     */
    @Column(name = COLUMN_SEGMENT)
    private int segment;

    /**
     * From here the series columns are opaque Strings that this class neither splits nor
     * validates, so their format is set entirely by the code that writes them.
     */
    @Column(name = COLUMN_LONGITUDE_LATITUDE)
    private String bulkll;

    @Column(name = COLUMN_GAIT)
    private String bulkgait;

    @Column(name = COLUMN_ALTITUDE)
    private String bulkal;

    @Column(name = COLUMN_ACCURACY)
    private String bulkacc;

    @Column(name = COLUMN_TIME)
    private String bulktime;

    @Column(name = COLUMN_FLAG)
    private String bulkflag;

    @Column(name = COLUMN_PAUSE)
    private String bulkpause;

    @Column(name = COLUMN_MILE_PACE)
    private String milemarked;

    @Column(name = COLUMN_KILO_PACE)
    private String kilomarked;

    @Column(name = COLUMN_DISTANCE)
    private String bulkdistance;

    @Column(name = COLUMN_AIR_PRESSURE_ALTITUDE)
    private String bulkbarometerAltitude;

    @Column(name = COLUMN_HEART_RATE)
    private String bulkhr;

    @Column(name = COLUMN_PACE)
    private String bulkpace;

    @Column(name = COLUMN_DELTA_TIME_ALTITUDE)
    private String deltaTimeAltitude;

    @Column(name = COLUMN_STROKE_SPEED)
    private String strokeSpeed;

    @Column(name = COLUMN_CADENCE)
    private String cadence;

    @Column(name = COLUMN_LAP)
    private String lap;

    @Column(name = COLUMN_SPEED)
    private String speed;

    @Column(name = COLUMN_PERFORMANCE_STATUS)
    private String performanceStatus;

    /**
     * A primitive int that stays 0 until setSynced is called.
     */
    @Column(name = COLUMN_SYNCED)
    private int synced;
    /**
     * Exposed through getV and setV rather than accessors named after the field, so search for
     * those names when tracing where the version is read or written.
     */
    @Column(name = COLUMN_VERSION)
    private int version;


    public String getBulkacc() {
        return bulkacc;
    }

    public String getBulkal() {
        return bulkal;
    }

    public String getBulkbarometerAltitude() {
        return bulkbarometerAltitude;
    }

    public String getBulkdistance() {
        return bulkdistance;
    }

    public String getBulkflag() {
        return bulkflag;
    }

    public String getBulkgait() {
        return bulkgait;
    }

    public String getBulkhr() {
        return bulkhr;
    }

    public String getBulkll() {
        return bulkll;
    }

    public String getBulkpace() {
        return bulkpace;
    }

    public String getBulkpause() {
        return bulkpause;
    }

    public String getBulktime() {
        return bulktime;
    }

    public String getCadence() {
        return cadence;
    }

    public String getDeltaTimeAltitude() {
        return deltaTimeAltitude;
    }

    public String getKilomarked() {
        return kilomarked;
    }

    public String getLap() {
        return lap;
    }

    public String getMilemarked() {
        return milemarked;
    }

    public String getPerformanceStatus() {
        return performanceStatus;
    }

    public int getSegment() {
        return segment;
    }

    public String getSource() {
        return source;
    }

    public String getSpeed() {
        return speed;
    }

    public String getStrokeSpeed() {
        return strokeSpeed;
    }

    public int getSynced() {
        return synced;
    }

    public long getTrackid() {
        return trackid;
    }

    /**
     * Returns the version column; pairs with setV.
     */
    public int getV() {
        return version;
    }

    /**
     * Looks only at lap: TextUtils.isEmpty is true for null or "", so a row whose lap was never
     * set or was set empty counts as having no segment info even when the other series are filled.
     */
    public boolean segmentInfoIsEmpty(){
        return TextUtils.isEmpty(lap);
    }

    public void setBulkacc(String bulkacc) {
        this.bulkacc = bulkacc;
    }

    public void setBulkal(String bulkal) {
        this.bulkal = bulkal;
    }

    public void setBulkbarometerAltitude(String bulkbarometerAltitude) {
        this.bulkbarometerAltitude = bulkbarometerAltitude;
    }

    public void setBulkdistance(String bulkdistance) {
        this.bulkdistance = bulkdistance;
    }

    public void setBulkflag(String bulkflag) {
        this.bulkflag = bulkflag;
    }

    public void setBulkgait(String bulkgait) {
        this.bulkgait = bulkgait;
    }

    public void setBulkhr(String bulkhr) {
        this.bulkhr = bulkhr;
    }

    public void setBulkll(String bulkll) {
        this.bulkll = bulkll;
    }

    public void setBulkpace(String bulkpace) {
        this.bulkpace = bulkpace;
    }

    public void setBulkpause(String bulkpause) {
        this.bulkpause = bulkpause;
    }

    public void setBulktime(String bulktime) {
        this.bulktime = bulktime;
    }

    public void setCadence(String cadence) {
        this.cadence = cadence;
    }

    public void setDeltaTimeAltitude(String deltaTimeAltitude) {
        this.deltaTimeAltitude = deltaTimeAltitude;
    }

    public void setKilomarked(String kilomarked) {
        this.kilomarked = kilomarked;
    }

    public void setLap(String lap) {
        this.lap = lap;
    }

    public void setMilemarked(String milemarked) {
        this.milemarked = milemarked;
    }

    public void setPerformanceStatus(String performanceStatus) {
        this.performanceStatus = performanceStatus;
    }

    public void setSegment(int segment) {
        this.segment = segment;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public void setStrokeSpeed(String strokeSpeed) {
        this.strokeSpeed = strokeSpeed;
    }

    /**
     * The Integer argument is unboxed on assignment, so passing null throws NullPointerException
     * and leaves synced unchanged.
     */
    public void setSynced(Integer synced) {
        this.synced = synced;
    }

    public void setTrackid(long trackid) {
        this.trackid = trackid;
    }

    /**
     * Unboxes like setSynced, so a null version throws NullPointerException.
     */
    public void setV(Integer version) {
        this.version = version;
    }

    /**
     * The label reads RunningDetail rather than the class name, null string fields print as the
     * text null, and the Model's own row id is not included.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("RunningDetail{");
        sb.append("trackid=").append(trackid);
        sb.append(", source='").append(source).append('\'');
        sb.append(", segment=").append(segment);
        sb.append(", bulkll='").append(bulkll).append('\'');
        sb.append(", bulkgait='").append(bulkgait).append('\'');
        sb.append(", bulkal='").append(bulkal).append('\'');
        sb.append(", bulkacc='").append(bulkacc).append('\'');
        sb.append(", bulktime='").append(bulktime).append('\'');
        sb.append(", bulkflag='").append(bulkflag).append('\'');
        sb.append(", bulkpace='").append(bulkpace).append('\'');
        sb.append(", bulkpause='").append(bulkpause).append('\'');
        sb.append(", kilomarked='").append(kilomarked).append('\'');
        sb.append(", bulkdistance='").append(bulkdistance).append('\'');
        sb.append(", bulkbarometerAltitude='").append(bulkbarometerAltitude).append('\'');
        sb.append(", bulkhr='").append(bulkhr).append('\'');
        sb.append(", milemarked='").append(milemarked).append('\'');
        sb.append(", DeltaTimeAltitude : ").append(deltaTimeAltitude);
        sb.append(", StrokeSpeed : ").append(strokeSpeed);
        sb.append(", Cadence : ").append(cadence);
        sb.append(", Performance : ").append(performanceStatus);
        sb.append(", lap : ").append(lap);
        sb.append(", speed : ").append(speed);
        sb.append(", v=").append(version);
        sb.append(", synced=").append(synced);
        sb.append('}');
        return sb.toString();
    }
}
