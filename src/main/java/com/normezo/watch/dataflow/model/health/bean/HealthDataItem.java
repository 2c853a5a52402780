/*
 * A persisted health record, stored through ActiveAndroid in the health_data_did table, that holds
 * one date's raw data bytes and heart-rate bytes for one device. The date and the summary are
 * inherited from DataItem, and the toString methods read them alongside this class's own fields.
 */
package com.normezo.watch.dataflow.model.health.bean;

import android.support.annotation.NonNull;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.normezo.watch.dataflow.model.DataItem;

@Table(name = "health_data_did")
public class HealthDataItem extends DataItem {

    @Column(name = "data")
    private byte[] data;

    /**
     * The device id belongs to the unique group "group", so an insert that breaks that group's
     * uniqueness aborts instead of replacing the row. It also belongs to the "date" index group.
     */
    @Column(name = "did", indexGroups = "date", onUniqueConflicts = Column.ConflictAction.ABORT,
            uniqueGroups = "group")
    private String deviceId;

    private int deviceSource;

    @Column(name = "heart_rate_data")
    private byte[] heartRateData;

    @Column(name = "timezone")
    private String timezone;//时区

    public HealthDataItem() {
        super();
    }

    /**
     * The inherited date is set directly after the implicit no-argument super() call, so every
     * other field starts at its default.
     */
    public HealthDataItem(@NonNull String date) {
        this.date = date;
    }

    public String getDId() {
        return deviceId;
    }

    public byte[] getData() {
        return data;
    }

    public int getDeviceSource() {
        return deviceSource;
    }

    public byte[] getHeartRateData() {
        return heartRateData;
    }

    public void setDId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setDeviceSource(int deviceSource) {
        this.deviceSource = deviceSource;
    }

    public void setHeartRateData(byte[] heartRateData) {
        this.heartRateData = heartRateData;
    }

    @Override
    public String toString() {
        // Both byte arrays are logged by length only, so a 1024-byte data blob shows as "Data :
        // 1024" and a missing one shows as "null".
        StringBuilder builder = new StringBuilder();
        builder.append("\n<Date : ");
        builder.append(date);
        builder.append(", DID : ");
        builder.append(deviceId);
        builder.append(", DeviceSource : ");
        builder.append(deviceSource);
        builder.append(", Summary Raw : ");
        builder.append(summary);
        builder.append(", Data : ");
        builder.append(data != null ? String.valueOf(data.length) : "null");
        builder.append(", HearRateData : ");
        builder.append(heartRateData != null ? String.valueOf(heartRateData.length) : "null");
        builder.append(">");
        return builder.toString();
    }

    /**
     * Compact form: the date, the device and the summary.
     */
    public String toStringShort() {
        StringBuilder builder = new StringBuilder();
        builder.append("<Date : ");
        builder.append(date);
        builder.append(", DID : ");
        builder.append(deviceId);
        builder.append(", Summary : ");
        builder.append(summary);
        builder.append(">");
        return builder.toString();
    }
}
