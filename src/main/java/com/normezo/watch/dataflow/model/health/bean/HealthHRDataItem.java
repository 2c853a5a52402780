/*
 * A persisted single heart-rate reading, stored through ActiveAndroid in the heart_rate_did table
 * and keyed by device id and timestamp. Equality and hashing are defined only by the timestamp, so
 * hash-based collections treat readings taken at the same moment as duplicates. The rest of the
 * class is plain field access and two log formats.
 */
package com.normezo.watch.dataflow.model.health.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "heart_rate_did")
public class HealthHRDataItem extends Model {
    private static final String COLUMN_HEART_RATE = "heart_rate";
    private static final String COLUMN_TIMESTAMP = "timestamp";
    private static final String COLUMN_TIMEZONE = "timezone";

    /**
     * The device id and the timestamp both belong to the unique group "group", so a second reading
     * with the same device id and timestamp aborts its insert.
     */
    @Column(name = "did", onUniqueConflicts = Column.ConflictAction.ABORT,
            uniqueGroups = "group")
    private String deviceId;

    /**
     * This field is not annotated as a column, so it is never stored and reads back as 0.
     */
    private int deviceSource;

    @Column(name = COLUMN_HEART_RATE)
    private int heartRate;

    @Column(name = COLUMN_TIMESTAMP, index = true, notNull = true,
            onUniqueConflicts = Column.ConflictAction.ABORT,
            uniqueGroups = "group")
    private long timestamp;

    /**
     * The timezone is not annotated as a column either, so it is not persisted even though a
     * column-name constant exists for it.
     */
    private int timezone; //时区

    @Override
    public boolean equals(Object o) {
        // Only the timestamp is compared, so readings from two different devices taken at the same
        // timestamp count as equal. This matches hashCode, which also depends on the timestamp
        // alone.
        return o instanceof HealthHRDataItem && timestamp == ((HealthHRDataItem) o).timestamp;
    }

    @Override
    public int hashCode() {
        // This folds the high 32 bits into the low 32 bits, the same way Long.hashCode does. For
        // example, timestamp 2^32+2 gives (2^32+2) ^ 1 = 2^32+3, and the cast to int keeps 3.
        return (int) (timestamp ^ (timestamp >>> 32));
    }

    public String getDId() {
        return deviceId;
    }

    public int getDeviceSource() {
        return deviceSource;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getTimezone() {
        return timezone;
    }

    public void setDId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceSource(int deviceSource) {
        this.deviceSource = deviceSource;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTimezone(int timezone) {
        this.timezone = timezone;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("<Timestamp : ");
        builder.append(timestamp);
        builder.append(", DID : ");
        builder.append(deviceId);
        builder.append(", DeviceSource : ");
        builder.append(deviceSource);
        builder.append(", Timezone : ");
        builder.append(timezone);
        builder.append(" HeartRate : ");
        builder.append(heartRate);
        builder.append(">");
        return builder.toString();
    }

    public String toStringShort() {
        StringBuilder builder = new StringBuilder();
        builder.append("<Timestamp : ");
        builder.append(timestamp);
        builder.append(", DID : ");
        builder.append(deviceId);
        builder.append(", HR : ");
        builder.append(heartRate);
        builder.append(">");
        return builder.toString();
    }
}
