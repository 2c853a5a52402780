/*
 * A plain holder with no annotations that groups health data for one device. It carries the device
 * id and the last sync time, along with an array of MetaData entries. Each MetaData entry holds
 * one date's source, a summary kept as a string, and an array of MetaDataValue segments, each
 * bounded by start and stop ints and carrying its own device id, value and heart-rate string. The
 * toString methods nest one inside another through Arrays.toString, so a whole tree prints as one
 * string.
 */
package com.normezo.watch.dataflow.model.health.bean;

import java.util.Arrays;

public class HealthTransDataItem {

    private String deviceId;
    /**
     * The last sync time is held as an int. HealthHRDataItem keeps its timestamps as long.
     */
    private int lastSyncTime;
    /**
     * The metadata array may be null. Arrays.toString then prints "null" instead of throwing.
     */
    private MetaData[] metadata;

    public String getDId() {
        return deviceId;
    }

    public int getLastSyncTime() {
        return lastSyncTime;
    }

    public MetaData[] getMetadata() {
        return metadata;
    }

    public void setDId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setLastSyncTime(int lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public void setMetadata(MetaData[] metadata) {
        this.metadata = metadata;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("<LastSyncTime : ");
        builder.append(lastSyncTime);
        builder.append(", DID : ");
        builder.append(deviceId);
        builder.append("\nMetaData :");
        builder.append(Arrays.toString(metadata));
        builder.append(">");
        return builder.toString();
    }

    /**
     * Data for one date within the transfer. Its summary stays as a raw string, and its values are
     * per-segment entries.
     */
    public static class MetaData {
        private String date;
        private int source;
        /**
         * The summary stays as an unparsed string here. Nothing in this class turns it into a
         * structured object.
         */
        private String summary;
        private MetaDataValue[] values;

        public String getDate() {
            return date;
        }

        public int getSource() {
            return source;
        }

        public String getSummary() {
            return summary;
        }

        public MetaDataValue[] getValues() {
            return values;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setSource(int source) {
            this.source = source;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public void setValues(MetaDataValue[] values) {
            this.values = values;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("<Date : ");
            builder.append(date);
            builder.append(", Source : ");
            builder.append(source);
            builder.append("\n\tSummary : ");
            builder.append(summary);
            builder.append("\n\tValues : ");
            // A null values array prints as "null". A non-empty one prints each MetaDataValue with
            // its own tabbed lines.
            builder.append(Arrays.toString(values));
            builder.append(">");
            return builder.toString();
        }
    }

    /**
     * One time segment of data. It carries its own did, which is separate from the outer item's
     * deviceId.
     */
    public static class MetaDataValue {
        private String did;
        /**
         * The heart-rate data here is a String. HealthDataItem stores its heart-rate data as a
         * byte array.
         */
        private String heartRateData;
        private int start;
        private int stop;
        private String value;

        public String getDId() {
            return did;
        }

        public String getHeartRateData() {
            return heartRateData;
        }

        public int getStart() {
            return start;
        }

        public int getStop() {
            return stop;
        }

        public String getValue() {
            return value;
        }

        public void setDId(String did) {
            this.did = did;
        }

        public void setHeartRateData(String heartRateData) {
            this.heartRateData = heartRateData;
        }

        public void setStart(int start) {
            this.start = start;
        }

        public void setStop(int stop) {
            this.stop = stop;
        }

        public void setValue(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("<Start : ");
            builder.append(start);
            builder.append(", Stop : ");
            builder.append(stop);
            builder.append(", DID : ");
            builder.append(did);
            builder.append("\n\t\tValue : ");
            builder.append(value);
            builder.append("\n\t\tHeartRateData : ");
            builder.append(heartRateData);
            builder.append(">");
            return builder.toString();
        }
    }

}
