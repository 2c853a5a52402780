package com.normezo.watch.companion.sport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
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
