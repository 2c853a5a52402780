package com.normezo.passport.entity;

/**
 * The phone as the account service knows it.
 */
public class Device {
    private String deviceidType;
    private String deviceid;
    private String deviceModel;

    public Device(String deviceidType, String deviceid, String deviceModel) {
        this.deviceidType = deviceidType;
        this.deviceid = deviceid;
        this.deviceModel = deviceModel;
    }

    public String getDeviceidType() {
        return deviceidType;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public String getDeviceModel() {
        return deviceModel;
    }
}
