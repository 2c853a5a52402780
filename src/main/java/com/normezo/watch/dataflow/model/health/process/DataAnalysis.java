/*
 * Java entry points to the native library "dataProcess", with one Java method that drives a whole
 * analysis pass. dataPostProcessNative takes up to three DaySportData buffers and runs the native
 * calls in a fixed order: initData, initHRData, setBandType, setSleepVariationParameters,
 * processData, getData, getSleepQualityScores and finally destoryData. The SleepInfo and StepsInfo
 * that getData fills are attached to previousDayData. dataPostProcess only forwards to it.
 */
package com.normezo.watch.dataflow.model.health.process;

import android.util.Log;

public final class DataAnalysis {
    private static final String TAG = "DataAnalysis";

    static {
        try {
            System.loadLibrary("dataProcess");
            // getVersion is itself native, so it can only run once loadLibrary has returned; a
            // failure there skips the version log.
            Log.i(TAG, "DataAnalysis version:" + getVersion());
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    public static native void destoryData();

    public static native void getData(SleepInfo sleepInfo, StepsInfo stepsInfo);

    public static native double getDefaultDailyCaloriesGoal(PersonInfo info);

    public static native void getSleepQualityScores(SleepInfo sleepInfo);

    public static native void setBandType(int type);

    /**
     * Only this native entry is synchronized, on the DataAnalysis class monitor, and the lock is
     * held just for this call.
     */
    public static synchronized native void initData(PersonInfo person,
                                                    int epochTime,
                                                    byte[] targetData,
                                                    int targetLength,
                                                    byte[] yestodayData,
                                                    int yestodayLength,
                                                    byte[] todayData,
                                                    int todayLength);

    public static native void initHRData(byte[] targetData,
                                         int targetLength,
                                         byte[] yestodayData,
                                         int yestodayLength);

    public static native String getVersion();

    public static native void processData();

    public static native void setSleepVariationParameters(
            double debrisWeight, double percentileMethodAnchor, int percentileMethod);

    public static void dataPostProcessNative(PersonInfo person, DaySportData mainDayData, DaySportData previousDayData,
                                             DaySportData nextDayData,
                                             double debrisWeight, double percentileMethodAnchor, int percentileMethod) {

        // previousDayData is the day that receives the results, so without it nothing is computed
        // and nothing is set.
        if (previousDayData == null) {
            return;
        }
        byte[] yData = null;
        int yLength = 0;

        byte[] yHrData = null;
        int yHrLength = 0;

        // mainDayData is optional; when it is null, a null array with length 0 goes to the native
        // side for both streams.
        if (mainDayData != null) {
            yData = mainDayData.getBinaryData();
            yLength = yData.length;

            yHrData = mainDayData.getHrBinaryData();
            yHrLength = yHrData.length;
        }

        // The DaySportData constructor replaces null buffers with 0xff-filled ones, so these
        // getters return arrays and .length is safe here.
        byte[] tData = previousDayData.getBinaryData();
        int tLength = tData.length;

        byte[] tHrData = previousDayData.getHrBinaryData();
        int tHrLength = tHrData.length;

        // No heart-rate buffer is passed for nextDayData; only its step buffer goes to initData.
        byte[] nData = null;
        int nLength = 0;
        if (nextDayData != null) {
            nData = nextDayData.getBinaryData();
            nLength = nData.length;
        }

        // person must be non-null, since its toString runs here before any native call.
        Log.d(TAG, "init params info:" + person.toString());
        Log.d(TAG, "yData length:" + yLength + " tData length:" + tLength + " nData length:" + nLength);
        Log.d(TAG, "yHrData lenght:" + yHrLength + " tHrData length:" + tHrLength);
        // Note the slot mapping. mainDayData fills targetData, previousDayData fills yestodayData
        // and nextDayData fills todayData. The value 60 is passed as epochTime.
        initData(person, 60, yData, yLength, tData, tLength, nData, nLength);
        initHRData(yHrData, yHrLength, tHrData, tHrLength);
        setBandType(6);

        setSleepVariationParameters(debrisWeight, percentileMethodAnchor, percentileMethod);

        processData();

        // Both result objects start with only the day string; the log line prints them before
        // getData fills them.
        SleepInfo sleepInfo = new SleepInfo(previousDayData.getDay());
        StepsInfo stepsInfo = new StepsInfo(previousDayData.getDay());
        Log.d(TAG, "sleepInfo >> " + sleepInfo.toString() + "StepsInfo >> " + stepsInfo.toString());

        getData(sleepInfo, stepsInfo);

        getSleepQualityScores(sleepInfo);

        // Results go onto previousDayData, not mainDayData, matching the day used to build them.
        previousDayData.setSleepInfo(sleepInfo);
        previousDayData.setStepsInfo(stepsInfo);

        // Called last, after the results have been copied into the Java objects.
        destoryData();
    }

    public static void dataPostProcess(PersonInfo person, DaySportData mainDayData, DaySportData previousDayData, DaySportData nextDayData,
                                       double debrisWeight, double percentileMethodAnchor, int percentileMethod) {
        dataPostProcessNative(person, mainDayData, previousDayData, nextDayData, debrisWeight, percentileMethodAnchor, percentileMethod);
    }

}
