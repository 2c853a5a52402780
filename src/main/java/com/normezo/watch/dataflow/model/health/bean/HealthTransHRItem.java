/*
 * A plain holder for heart-rate data from one device, made up of the device id and source, a long
 * generation time, an int time zone and the heart-rate data as a string.
 */
package com.normezo.watch.dataflow.model.health.bean;

public class HealthTransHRItem {

    private String deviceId;
    private int deviceSource;
    /**
     * The generation time is a long, while the time zone is a separate int.
     */
    private long generatedTime;
    private String heartRateData;
    private int timeZone;

    public String getDeviceId() {
        return deviceId;
    }

    public int getDeviceSource() {
        return deviceSource;
    }

    public long getGeneratedTime() {
        return generatedTime;
    }

    public String getHeartRateData() {
        return heartRateData;
    }

    public int getTimeZone() {
        return timeZone;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceSource(int deviceSource) {
        this.deviceSource = deviceSource;
    }

    public void setGeneratedTime(long generatedTime) {
        this.generatedTime = generatedTime;
    }

    public void setHeartRateData(String heartRateData) {
        this.heartRateData = heartRateData;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * Only the heart-rate string and the generation time are printed. The device id, the source
     * and the time zone are left out.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("<HR : ");
        builder.append(heartRateData);
        builder.append(", Timestamp : ");
        builder.append(generatedTime);
        builder.append(">");
        return builder.toString();
    }
}
