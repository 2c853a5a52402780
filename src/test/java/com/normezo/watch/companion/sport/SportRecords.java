package com.normezo.watch.companion.sport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.normezo.watch.companion.sport.map.Geohash;
import com.normezo.watch.companion.util.DateDay;
import com.normezo.watch.dataflow.model.sport.SportDetailManager;
import com.normezo.watch.dataflow.model.sport.SportSummaryManager;
import com.normezo.watch.dataflow.model.sport.bean.SportDetail;
import com.normezo.watch.dataflow.model.sport.bean.SportSummary;

import java.util.concurrent.Callable;

/** Sport records stored in the app's database as a sync stores them, for the sport screens' tests. */
public final class SportRecords {
    public static final String SOURCE = "run.watch.normezo.com";

    private SportRecords() {
    }

    /** Saves a summary of the type with the JSON fields given (e.g. ",\"dis\":2500"). */
    public static SportSummary summary(long trackId, int type, String fields) {
        String json = "{\"trackid\":" + trackId + ",\"source\":\"" + SOURCE + "\",\"type\":" + type + fields + "}";
        SportSummary summary = new Gson().fromJson(json, SportSummary.class);
        summary.setSourceData(json);
        summary.setDis((int) summary.getSourceDistance());
        summary.setDate(DateDay.from(trackId * 1000L).str());
        assertTrue(SportSummaryManager.getManager().save(summary));
        return summary;
    }

    /** Saves the detail (the track) of a record. */
    public static void detail(long trackId, SportDetail detail) {
        detail.setTrackid(trackId);
        detail.setSource(SOURCE);
        assertTrue(SportDetailManager.getManager().save(detail));
    }

    /** A 2.5 km outdoor run in 800 s with two kilometre marks (300 s, 330 s) and its track. */
    public static void outdoorRun(long trackId) {
        summary(trackId, 1, ",\"dis\":2500,\"calorie\":200.4,\"run_time\":800,\"end_time\":" + (trackId + 900)
                + ",\"avg_pace\":0.32,\"avg_heart_rate\":150");
        SportDetail detail = new SportDetail();
        detail.setBulkll("3000000000,12000000000;100000,100000;100000,100000");
        detail.setBulktime("0;300;330");
        detail.setBulkflag("1;1;1");
        detail.setBulkpace("0.3;0.3;0.33");
        String mark = Geohash.encode(30.001, 120.001);
        detail.setKilomarked("0,300," + mark + ",1;1,330," + mark + ",2");
        detail(trackId, detail);
    }

    /** Runs the main looper until the condition holds (background work lands there), for up to 10 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.call());
    }
}
