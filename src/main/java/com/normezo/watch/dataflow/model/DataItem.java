package com.normezo.watch.dataflow.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;

/**
 * A stored day of data: its date (yyyy-MM-dd), the day's summary as JSON and the sync flags. The
 * date and the subclass's device id form the unique group "group" and the index group "date".
 */
public abstract class DataItem extends Model {

    @Column(name = "date", indexGroups = "date",
            onUniqueConflicts = Column.ConflictAction.ABORT, uniqueGroups = "group")
    protected String date;

    @Column(name = "summary")
    protected String summary;

    /**
     * Bit flags of where the day has been synced (0x400 summary and 0x800 detail from the cloud).
     */
    @Column(name = "synced")
    protected int synced;

    public String getDate() {
        return date;
    }

    public String getSummary() {
        return summary;
    }

    public int getSynced() {
        return synced;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setSynced(int synced) {
        this.synced = synced;
    }
}
