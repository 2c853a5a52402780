/*
 * One day of sport data: a step buffer of 3 bytes per minute (4320 bytes), a heart-rate buffer of
 * 1 byte per minute (1440 bytes), and the SleepInfo and StepsInfo that DataAnalysis attaches after
 * processing. The constructor swaps null buffers for 0xff-filled ones and decodes valid step data
 * into one SportData per minute. extractHeartRateWithMode packs the first step byte and the
 * heart-rate byte of each minute into pairs. getStepsPer10Min sums steps over fixed intervals.
 */
package com.normezo.watch.dataflow.model.health.process;

import android.support.annotation.Nullable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 每分钟一条数据，每条3bytes
 */
public class DaySportData {

    public static final String TAG = "DaySportData";
    /**
     * These values define the output of extractHeartRateWithMode: two bytes per minute, step first
     * and heart rate second.
     */
    private static int VALUES_PER_MINUTE = 2;
    private static int STEP_OFFSET = 0;
    private static int HR_OFFSET = 1;
    private byte[] binaryData; // 数据
    private byte[] hrBinaryData = null;
    private ArrayList<SportData> sportDataList = null;
    private final String day; // 日期

    private SleepInfo sleepInfo = null;
    public StepsInfo mStepsInfo = null;

    /**
     * 构造一个运动监测数据类的实例
     *
     * @param day        日期
     * @param source     运动数据，1440条，每分钟3bytes
     * @param hrByteData 心率数据
     */
    public DaySportData(String day, @Nullable byte[] source, @Nullable byte[] hrByteData) {
        this.day = day;
        binaryData = source;
        hrBinaryData = hrByteData;

        // After this block and the next, neither buffer field is null, which DataAnalysis relies
        // on when it reads .length.
        if (binaryData == null) {
            // 1440 minutes * 3 bytes, filled with 0xff
            byte[] emptyData = new byte[4320];
            Log.w(TAG, "null data, new all 0xff bytes");
            Arrays.fill(emptyData, (byte) 0xff);
            binaryData = emptyData;
        }

        if (hrByteData == null) {
            byte[] hrEmptyData = new byte[1440];
            Log.w(TAG, "null hrBytes, new all 0xff bytes");
            Arrays.fill(hrEmptyData, (byte) 0xff);
            hrBinaryData = hrEmptyData;
        }

        // With a wrong length the raw buffer is still kept, but sportDataList stays null, so
        // getStepsPer10Min returns null.
        if (binaryData.length != 4320) {
            Log.w(TAG, "source length illegal!!!");
        } else {
            sportDataList = new ArrayList<SportData>(1440);
            for (int i = 0; i < 1440; i++) {
                // Minute i reads bytes 3i to 3i+2 as unsigned values; for example, minute 2 reads
                // bytes 6, 7 and 8.
                sportDataList.add(new SportData(i,
                        binaryData[i * 3 + 0] & 0xff,
                        binaryData[i * 3 + 1] & 0xff,
                        binaryData[i * 3 + 2] & 0xff));
            }
        }

        // A wrong heart-rate length is only logged; extractHeartRateWithMode pads the missing
        // minutes itself.
        if (hrBinaryData.length != 1440) {
            Log.w(TAG, "hr source length illegal!!!");
        }
    }

    @Nullable
    public byte[] extractHeartRateWithMode() {
        byte[] allData = null;

        if (binaryData != null && hrBinaryData != null) {

            allData = new byte[1440 * VALUES_PER_MINUTE];

            for (int i = 0; i < 1440; i++) {
                // Minutes past the end of a short buffer read as 0xff, so the checks below turn
                // them into the same values as missing data.
                byte step = i * 3 < binaryData.length ? binaryData[i * 3 + 0] : (byte) 0xff;
                byte hr = i < hrBinaryData.length ? hrBinaryData[i] : (byte) 0xff;

                // The masked test matches both 0xfe and 0xff, and both become 0.
                if ((hr & 0xff) == 0xff || (hr & 0xfe) == 0xfe) {
                    hr = 0;
                }

                // A missing step byte (0xff) is written as 0x7e.
                if ((step & 0xff) == 0xff) {
                    step = 0x7e;
                }

                // Minute i fills indices 2i and 2i+1; for example, minute 10 writes indices 20 and
                // 21.
                allData[i * VALUES_PER_MINUTE + STEP_OFFSET] = step;
                allData[i * VALUES_PER_MINUTE + HR_OFFSET] = hr;
            }

        } else {
            Log.d(TAG, "Data or HrBytes is null!!");
            return null;
        }
        return allData;
    }

    /**
     * 获取原始数据
     *
     * @return 原始数据
     */
    public byte[] getBinaryData() {
        return binaryData;
    }

    /**
     * 获取日期
     *
     * @return 日期
     */
    public String getDay() {
        return day;
    }

    public byte[] getHrBinaryData() {
        return hrBinaryData;
    }

    public SleepInfo getSleepInfo() {
        return sleepInfo;
    }

    public StepsInfo getStepsInfo() {
        return mStepsInfo;
    }

    /**
     * 每10分钟分组
     *
     * @return List<SportData>
     */
    @Nullable
    public List<SportData> getStepsPer10Min() {
        // 1440 divides evenly by 10, which gives 144 groups with indices 0 to 143.
        return groupStepsByInterval(10);
    }

    public void setSleepInfo(SleepInfo sleepInfo) {
        Log.d(TAG, "setSleepInfo");
        this.sleepInfo = sleepInfo;
    }

    public void setStepsInfo(StepsInfo mStepsInfo) {
        Log.d(TAG, "setStepsInfo");
        this.mStepsInfo = mStepsInfo;
    }

    /**
     * 按分钟间隔累计步数分组
     */
    @Nullable
    private List<SportData> groupStepsByInterval(int minute) {
        if (minute < 0 || minute > 1440) {
            Log.d(TAG, "minute " + minute + " is invalid!!");
            return null;
        }

        // This returns null when the constructor rejected the step buffer length.
        if (sportDataList == null || sportDataList.size() != 1440) {
            return null;
        }

        List<SportData> sportDataArrayList = new ArrayList<SportData>();
        int groupIndex = 0;
        int countStep = 0;
        for (int i = 0; i < sportDataList.size(); i++) {
            // 0xff marks a minute without data, not 255 steps
            if (sportDataList.get(i).getStep() != 0xff) {
                countStep += sportDataList.get(i).getStep();
            }
            // A group is emitted only when i+1 is a multiple of minute, so a remainder is dropped.
            // For example, with 7 there are 205 groups and the last 5 minutes are never added.
            if ((i + 1) % minute == 0) {
                // The two-argument SportData puts the group index where the per-minute entries
                // hold the minute index, and carries the interval's step sum.
                SportData sportData = new SportData(groupIndex, countStep);
                sportDataArrayList.add(sportData);
                countStep = 0;
                groupIndex++;
            }
        }

        return sportDataArrayList;
    }

}
