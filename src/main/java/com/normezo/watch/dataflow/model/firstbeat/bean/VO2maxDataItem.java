package com.normezo.watch.dataflow.model.firstbeat.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

/**
 * The VO2max estimate (ml/kg/min) of one day, for running and for walking (-1 when the watch gave
 * none), as the watch and the cloud send it. One row per date: saving another item of the same date
 * replaces the stored one.
 */
@Table(name = "vo2max")
public class VO2maxDataItem extends Model {

    @SerializedName("date")
    @Column(name = "date", notNull = true, uniqueGroups = "date", onUniqueConflicts = Column.ConflictAction.REPLACE)
    private String date;

    /** When the watch last changed the estimate, in milliseconds. */
    @SerializedName("updateTime")
    @Column(name = "update_time")
    private long updateTime;

    @SerializedName("vo2maxRun")
    @Column(name = "vo2max_run")
    private float vo2maxRun = -1;

    @SerializedName("vo2maxWalk")
    @Column(name = "vo2max_walk")
    private float vo2maxWalk = -1;

    public String getDate() {
        return date;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public float getVo2maxRun() {
        return vo2maxRun;
    }

    public float getVo2maxWalk() {
        return vo2maxWalk;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setVo2maxRun(float vo2maxRun) {
        this.vo2maxRun = vo2maxRun;
    }

    public void setVo2maxWalk(float vo2maxWalk) {
        this.vo2maxWalk = vo2maxWalk;
    }

    @Override
    public String toString() {
        return "VO2max<" + date + ", run " + vo2maxRun + ", walk " + vo2maxWalk + ", " + updateTime + ">";
    }
}
