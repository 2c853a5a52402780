/*
 * Wraps one day of sleep data at 4 bytes per minute. The buffer is kept only when its length
 * divided by 4 gives 1440; otherwise getBinaryData returns null.
 */
package com.normezo.watch.dataflow.model.health.process;

import android.util.Log;

/**
 * 每分钟4bytes的睡眠数据
 */
public class DaySleepData {
    // 每分钟4bytes，共5760 bytes
    public static final int MINUTES_COUNT = 1440;
    public static final int BYTES_EVERY_MINUTE = 4;
    private static final String TAG = "DaySleepData";
    private byte[] binaryData; // 数据

    public DaySleepData(byte[] source) {
        if (source == null) {
            Log.w(TAG, "init DaySleepData with null data!");
            return;
        }
        // Integer division is used here, so any length from 5760 to 5763 passes and keeps its
        // trailing bytes.
        if (source.length / BYTES_EVERY_MINUTE != MINUTES_COUNT) {
            Log.e(TAG, "illegal length of sleep data! data will be null.");
            return;
        }
        binaryData = source;
    }

    public byte[] getBinaryData() {
        return binaryData;
    }
}
