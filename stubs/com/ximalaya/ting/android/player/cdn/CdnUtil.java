package com.ximalaya.ting.android.player.cdn;

import com.normezo.watch.util.Log;
import com.ximalaya.ting.android.opensdk.model.xdcs.CdnConfigModel;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the audio player SDK's CdnUtil (not served), and stand-in for its CDN quality
 * statistics (XDCS): the settings in force (none, so no collecting, until setCdnConfigModel), the
 * helpers that fill a record, and the report, which is only logged and kept (getStatRecords).
 */
public final class CdnUtil {
    private static final String TAG = "CdnUtil";
    private static volatile CdnConfigModel sCdnConfigModel;
    private static final List<CdnCollectDataForPlay> STATS = new ArrayList<>();

    private CdnUtil() {
    }

    public static CdnConfigModel getCdnConfigModel() {
        return sCdnConfigModel;
    }

    /** The settings to collect by; null stops collecting. */
    public static void setCdnConfigModel(CdnConfigModel model) {
        sCdnConfigModel = model;
    }

    /**
     * value to one decimal place: as it is when inUnit, else milliseconds to seconds (3456 ms gives
     * 3.5).
     */
    public static float oneDecimal(float value, boolean inUnit) {
        float shown = inUnit ? value : value / 1000f;
        return Math.round(shown * 10) / 10f;
    }

    /** The address of url's host, as the URL names it. */
    public static String getUrlIp(String url) {
        try {
            return new URL(url).getHost();
        } catch (Exception e) {
            return "";
        }
    }

    /** The exception with its stack, as text. */
    public static String exception2String(Throwable e) {
        StringWriter text = new StringWriter();
        e.printStackTrace(new PrintWriter(text));
        return text.toString();
    }

    /** Reports a failed or slow download. */
    public static void statDownLoadCDN(CdnCollectDataForPlay data, CdnConfigModel model) {
        Log.i(TAG, "CDN report: " + data);
        synchronized (STATS) {
            STATS.add(data);
        }
    }

    /** The records reported so far. */
    public static List<CdnCollectDataForPlay> getStatRecords() {
        synchronized (STATS) {
            return new ArrayList<>(STATS);
        }
    }
}
