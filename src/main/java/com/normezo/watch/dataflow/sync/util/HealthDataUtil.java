package com.normezo.watch.dataflow.sync.util;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.normezo.watch.dataflow.model.health.bean.HealthTransDataItem;
import com.normezo.watch.dataflow.model.health.bean.HealthTransHRItem;
import com.normezo.watch.util.Log;

import java.util.Arrays;

/**
 * Health data between its transfer form and the stored form. A day is 1440 minutes: 3 bytes a
 * minute of activity data (4320) and 1 byte a minute of heart rate (1440), 0xff where nothing was
 * recorded. The cloud and the watch send the bytes as Base64 text.
 */
public class HealthDataUtil {
    private static final String TAG = "HealthDataUtil";
    private static final int MINUTES = 1440;

    /** The bytes of Base64 text, or null for none or text that is not Base64. */
    public static byte[] rawDataToBytes(String rawData) {
        if (TextUtils.isEmpty(rawData)) {
            return null;
        }
        try {
            return Base64.decode(rawData, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Bad RawData", e);
            return null;
        }
    }

    /** The heart rate (0 to 255) of one measurement sent as Base64 text; 0 for none. */
    public static int rawDataToHeartRate(String rawData) {
        byte[] bytes = rawDataToBytes(rawData);
        return bytes == null || bytes.length == 0 ? 0 : bytes[0] & 0xff;
    }

    /** A day's activity data with minutes start..stop (inclusive) taken from source. */
    public static byte[] mergeRawData(byte[] source, byte[] target, int start, int stop) {
        return merge(source, target, start, stop, 3);
    }

    /** A day's heart rates with minutes start..stop (inclusive) taken from source. */
    public static byte[] mergeRawDataHeartRate(byte[] source, byte[] target, int start, int stop) {
        return merge(source, target, start, stop, 1);
    }

    /**
     * source is a whole day or the minutes from start on; a missing or short target is a day of
     * nothing recorded. Minutes past the day or past source stay as target has them.
     */
    private static byte[] merge(byte[] source, byte[] target, int start, int stop, int bytesPerMinute) {
        byte[] merged = new byte[MINUTES * bytesPerMinute];
        Arrays.fill(merged, (byte) 0xff);
        if (target != null) {
            System.arraycopy(target, 0, merged, 0, Math.min(target.length, merged.length));
        }
        if (source == null) {
            return merged;
        }
        int from = Math.max(start, 0);
        int to = Math.min(stop, MINUTES - 1);
        boolean wholeDay = source.length == merged.length;
        for (int minute = from; minute <= to; minute++) {
            int at = (wholeDay ? minute : minute - start) * bytesPerMinute;
            if (at + bytesPerMinute > source.length) {
                break;
            }
            System.arraycopy(source, at, merged, minute * bytesPerMinute, bytesPerMinute);
        }
        return merged;
    }

    /** The watch's health upload (JSON as key_data, see SportDataUtil.unzip), or null when it is not one. */
    public static HealthTransDataItem transDataToHealthItem(String json) {
        try {
            return new Gson().fromJson(SportDataUtil.unzip(json), HealthTransDataItem.class);
        } catch (JsonSyntaxException e) {
            Log.w(TAG, "Bad Health TransData", e);
            return null;
        }
    }

    /** The watch's heart rate upload (a JSON array), or null when it is not one. */
    public static HealthTransHRItem[] transDataToHRItem(String json) {
        try {
            return new Gson().fromJson(SportDataUtil.unzip(json), HealthTransHRItem[].class);
        } catch (JsonSyntaxException e) {
            Log.w(TAG, "Bad HR TransData", e);
            return null;
        }
    }
}
