/*
 * Describes one device's binding record as plain properties, with a toString for logging. The
 * properties are a device id and MAC address, numeric type, source and status codes, three
 * timestamps, and free-form platform and extra info. The timestamps are stored as ints and
 * converted only when printed: toString multiplies each by 1000 and formats it through TimeUtil.
 * Every other field is appended as stored.
 */
package com.normezo.watch.companion.cloud.bean;

import com.normezo.watch.companion.util.TimeUtil;

public class CloudDeviceBindInfo {

    private String additionalInfo;
    /**
     * The three time fields are ints that toString multiplies by 1000 before formatting. They are
     * therefore held at a scale 1000 times coarser than the values TimeUtil.formatDateTime
     * receives.
     */
    private int applicationTime;

    private int bindingStatus;
    private String deviceId;
    private int deviceSource;
    private int deviceType;
    private String lastBindingPlatform;
    private int lastDataSyncTime;
    private int lastStatusUpdateTime;

    private String macAddress;

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public int getApplicationTime() {
        return applicationTime;
    }

    public int getBindingStatus() {
        return bindingStatus;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getDeviceSource() {
        return deviceSource;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getLastBindingPlatform() {
        return lastBindingPlatform;
    }

    public int getLastDataSyncTime() {
        return lastDataSyncTime;
    }

    public int getLastStatusUpdateTime() {
        return lastStatusUpdateTime;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setAdditionalInfo(String mAdditionalInfo) {
        this.additionalInfo = mAdditionalInfo;
    }

    public void setApplicationTime(int mApplicationTime) {
        this.applicationTime = mApplicationTime;
    }

    public void setBindingStatus(int mBindingStatus) {
        this.bindingStatus = mBindingStatus;
    }

    public void setDeviceId(String mDeviceId) {
        this.deviceId = mDeviceId;
    }

    public void setDeviceSource(int mDeviceSource) {
        this.deviceSource = mDeviceSource;
    }

    public void setDeviceType(int mDeviceType) {
        this.deviceType = mDeviceType;
    }

    public void setLastBindingPlatform(String mLastBindingPlatform) {
        this.lastBindingPlatform = mLastBindingPlatform;
    }

    public void setLastDataSyncTime(int mLastDataSyncTime) {
        this.lastDataSyncTime = mLastDataSyncTime;
    }

    public void setLastStatusUpdateTime(int mLastStatusUpdateTime) {
        this.lastStatusUpdateTime = mLastStatusUpdateTime;
    }

    public void setMacAddress(String mMacAddress) {
        this.macAddress = mMacAddress;
    }

    /**
     * Builds a single line of the form <DeviceType : 1, DeviceSource : 2, DeviceId : ...>. The
     * order is fixed here, not taken from the field declarations, and null strings print as
     * "null".
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("<");
        builder.append("DeviceType : ");
        builder.append(deviceType);
        builder.append(", DeviceSource : ");
        builder.append(deviceSource);
        builder.append(", DeviceId : ");
        builder.append(deviceId);
        builder.append(", MacAddress : ");
        builder.append(macAddress);
        builder.append(", BindingStatus : ");
        builder.append(bindingStatus);
        builder.append(", ApplicationTime : ");
        // Multiplying by 1000L widens to long before the product is formed, so 3,000,000 yields
        // 3,000,000,000 instead of overflowing int. The next two timestamps work the same way, and
        // a zero field is still formatted rather than skipped.
        builder.append(TimeUtil.formatDateTime(applicationTime * 1000L));
        builder.append(", LastDataSyncTime : ");
        builder.append(TimeUtil.formatDateTime(lastDataSyncTime * 1000L));
        builder.append(", LastStatusUpdateTime : ");
        builder.append(TimeUtil.formatDateTime(lastStatusUpdateTime * 1000L));
        builder.append(", LastBindingPlatform : ");
        builder.append(lastBindingPlatform);
        builder.append(", AdditionalInfo : ");
        builder.append(additionalInfo);
        builder.append(">");
        return builder.toString();
    }
}
