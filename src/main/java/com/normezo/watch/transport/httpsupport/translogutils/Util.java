/*
 * Holds shared constants for the transport logs: action strings, tag names and debug switches. The
 * debug switches are fixed once, when the class is first loaded, by checking for a marker file on
 * external storage.
 */
package com.normezo.watch.transport.httpsupport.translogutils;

import android.os.Environment;

import java.io.File;

public class Util {
    public static final String ACTION_DELETE_SUMMARY = "com.normezo.watch.sport.delete_summary";
    public static final String ACTION_DOWNLOAD_STATISTIC = "com.normezo.watch.sport.download_statistic";
    public static final String ACTION_HEALTH = "com.normezo.watch.health.upload_history";
    public static final String ACTION_HEALTH_RATE = "com.normezo.watch.health.upload_heartrate";
    public static final String ACTION_SPORT_DOWNLOAD_DETAIL = "com.normezo.watch.sport.download_detail";
    public static final String ACTION_SPORT_DOWNLOAD_SUMMARY = "com.normezo.watch.sport.download_summary";
    public static final String ACTION_SPORT_UPLOAD_DETAIL = "com.normezo.watch.sport.upload_detail";
    public static final String ACTION_SPORT_UPLOAD_SUMMARY = "com.normezo.watch.sport.upload_summary";
    public static final String ACTION_XXX = "com.normezo.watch.xxx";
    public static final boolean DEBUG;
    public static final boolean DEBUG_SERVER;
    public static final boolean SPRING_LOG_ENALBE = true;
    public static final String TRANS_TAG = "LOG_TRANS";
    /**
     * Lists the same three suffixes as the separate TRANS_TAG_SPORT, TRANS_TAG_HEALTH and
     * TRANS_TAG_TEST constants.
     */
    public static final String[] TRANS_TAGS = new String[]{"_SPORT", "_HEALTH", "_TEST"};
    public static final String TRANS_TAG_HEALTH = "_HEALTH";
    public static final String TRANS_TAG_N = "LOG_TRANS_NEW";
    public static final String TRANS_TAG_SPORT = "_SPORT";
    public static final String TRANS_TAG_TEST = "_TEST";

    static {
        boolean iniExists = false;
        // A file named springchannel.ini in the external storage root turns debug on; its contents
        // are not read, and the result lasts until the process restarts.
        File file = new File(Environment.getExternalStorageDirectory() + "/springchannel.ini");
        if (file.exists()) {
            iniExists = true;
        }
        DEBUG = iniExists;
        // ANDing with true leaves DEBUG unchanged, so DEBUG_SERVER always equals DEBUG.
        DEBUG_SERVER = (DEBUG & true);
    }
}
