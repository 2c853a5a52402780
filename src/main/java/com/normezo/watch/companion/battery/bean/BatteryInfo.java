package com.normezo.watch.companion.battery.bean;

/**
 * The watch's battery as it reports it (BatteryInfoHelper.getBatteryInfo): level in percent,
 * whether it charges, and the last charge as a time in milliseconds (Long.MIN_VALUE when the
 * watch sent none) or as a day count (-1 when it sent none).
 */
public class BatteryInfo {
    private boolean batteryCharging;
    private int batteryLevel;
    private long batteryChargingTime;
    private int batteryIntervalDay;

    public boolean isBatteryCharging() {
        return batteryCharging;
    }

    public void setBatteryCharging(boolean batteryCharging) {
        this.batteryCharging = batteryCharging;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public long getBatteryChargingTime() {
        return batteryChargingTime;
    }

    public void setBatteryChargingTime(long batteryChargingTime) {
        this.batteryChargingTime = batteryChargingTime;
    }

    public int getBatteryIntervalDay() {
        return batteryIntervalDay;
    }

    public void setBatteryIntervalDay(int batteryIntervalDay) {
        this.batteryIntervalDay = batteryIntervalDay;
    }
}
