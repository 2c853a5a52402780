/*
 * Turns a watch reply bundle into a BatteryInfo and formats the time since the last charge.
 * Missing values get markers: Long.MIN_VALUE for the charge timestamp and -1 for the day count.
 * The formatter uses these to choose between the whole-day count and an exact timestamp.
 */
package com.normezo.watch.companion.battery;

import android.content.Context;
import android.content.res.Resources;

import com.normezo.watch.companion.battery.bean.BatteryInfo;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.transport.DataBundle;

public class BatteryInfoHelper {

    public static final String KEY_BATTERY_LEVEL = "BatteryLevel";
    public static final String KEY_IS_CHARGING = "BatteryIsCharging";
    public static final String KEY_CHARGING_INTERVAL_DAYS = "ChargingIntervalDays";
    public static final String KEY_CHARGING_TIME = "ChargingTime";
    public static final String KEY_SYNC = "Sync";
    public static final String TAG = "BatteryInfoHelper";

    public static BatteryInfo getBatteryInfo(DataBundle reply) {
        BatteryInfo info = new BatteryInfo();
        info.setBatteryCharging(reply.getBoolean(KEY_IS_CHARGING));
        info.setBatteryLevel(reply.getInt(KEY_BATTERY_LEVEL));
        // Long.MIN_VALUE and -1 mark absent keys, and formatBatteryIntervalText checks for exactly
        // these values.
        info.setBatteryChargingTime(reply.getLong(KEY_CHARGING_TIME, Long.MIN_VALUE));
        info.setBatteryIntervalDay(reply.getInt(KEY_CHARGING_INTERVAL_DAYS, -1));
        return info;
    }

    public static String formatBatteryIntervalText(Context context, int days, long chargingTime) {
        String intervalText = "";

        // With no timestamp only the day count is used: -1 means no record, 0 means less than a
        // day, and anything else gives plural days.
        if (chargingTime == Long.MIN_VALUE) {
            if (days == -1) {
                intervalText = context.getResources().getString(R.string.battery_charge_no_charge_record);
            } else if (days < 1) {
                intervalText = context.getResources().getString(R.string.battery_charge_less_than_oneday);
            } else {
                String dayString = context.getResources().getQuantityString(R.plurals.plural_days, days, days);
                intervalText = context.getResources().getString(R.string.battery_charging_since_last_charge, dayString);
            }
            return intervalText;
        }

        long now = System.currentTimeMillis();

        String noChargingRecordTxt = context.getResources().getString(R.string.battery_charge_no_charge_record);

        // A negative or future timestamp counts as no record, so interval below is never negative.
        if (chargingTime < 0 || (now - chargingTime < 0))
            return noChargingRecordTxt;

        long interval = Math.abs(now - chargingTime);
        int oneDayMS = 24 * 60 * 60 * 1000;
        int oneHourMS = 60 * 60 * 1000;
        // For example 90,000,000 ms gives dayCount 1 (over 86,400,000) and hourCount 1 (remainder
        // 3,600,000), which reads as one day and one hour.
        int dayCount = (int) (interval / oneDayMS);
        int hourCount = (int) (interval % oneDayMS / oneHourMS);

        // Under a day, under an hour has its own text; otherwise only hours are shown.
        if (dayCount < 1) {
            if (hourCount < 1) {
                return context.getResources().getString(R.string.battery_charging_intervalLessHour);
            } else {
                String hourString = context.getResources().getQuantityString(R.plurals.plural_hours, hourCount, hourCount);
                return context.getResources().getString(R.string.battery_charging_since_last_charge, hourString);
            }
        }

        // Gaps over 60 days are shown as no charge record.
        if (dayCount > 60)
            return noChargingRecordTxt;

        // Whole days show days only; otherwise days and hours are joined with a space into the
        // same template.
        if (hourCount < 1) {
            String dayString = context.getResources().getQuantityString(R.plurals.plural_days, dayCount, dayCount);
            intervalText = context.getResources().getString(R.string.battery_charging_since_last_charge, dayString);
        } else {
            String dayString = context.getResources().getQuantityString(R.plurals.plural_days, dayCount, dayCount);
            String hourString = context.getResources().getQuantityString(R.plurals.plural_hours, hourCount, hourCount);
            intervalText = context.getResources().getString(R.string.battery_charging_since_last_charge,dayString + " " + hourString);
        }
        return intervalText;
    }
}
