package com.normezo.watch.dataflow.model.firstbeat.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

/**
 * The training load of one day as the watch and the cloud send it: the day's load and the sum of
 * the last 7 days with its optimal range and the overreaching limit, all in 1/65536 units. One row
 * per date: saving another item of the same date replaces the stored one.
 */
@Table(name = "sport_load")
public class SportLoadDataItem extends Model {

    @SerializedName("date")
    @Column(name = "date", notNull = true, uniqueGroups = "date", onUniqueConflicts = Column.ConflictAction.REPLACE)
    private String date;

    /** When the watch last changed the load, in milliseconds. */
    @SerializedName("updateTime")
    @Column(name = "update_time")
    private long updateTime;

    @SerializedName("dailyTL")
    @Column(name = "daily_tl")
    private int dailyTL;

    @SerializedName("weeklyTLSum")
    @Column(name = "weekly_tl_sum")
    private int weeklyTLSum;

    @SerializedName("weeklyTLSumOptimalMin")
    @Column(name = "weekly_tl_sum_optimal_min")
    private int weeklyTLSumOptimalMin;

    @SerializedName("weeklyTLSumOptimalMax")
    @Column(name = "weekly_tl_sum_optimal_max")
    private int weeklyTLSumOptimalMax;

    @SerializedName("weeklyTLSumOverreaching")
    @Column(name = "weekly_tl_sum_overreaching")
    private int weeklyTLSumOverreaching;

    public String getDate() {
        return date;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public int getDailyTL() {
        return dailyTL;
    }

    public int getWeeklyTLSum() {
        return weeklyTLSum;
    }

    public int getWeeklyTLSumOptimalMin() {
        return weeklyTLSumOptimalMin;
    }

    public int getWeeklyTLSumOptimalMax() {
        return weeklyTLSumOptimalMax;
    }

    public int getWeeklyTLSumOverreaching() {
        return weeklyTLSumOverreaching;
    }

    @Override
    public String toString() {
        return "SportLoad<" + date + ", daily " + dailyTL + ", weekly " + weeklyTLSum + " ("
                + weeklyTLSumOptimalMin + ".." + weeklyTLSumOptimalMax + ", " + weeklyTLSumOverreaching
                + "), " + updateTime + ">";
    }
}
