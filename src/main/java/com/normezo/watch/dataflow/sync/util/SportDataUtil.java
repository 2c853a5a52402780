package com.normezo.watch.dataflow.sync.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.normezo.watch.dataflow.model.sport.bean.SportDetail;
import com.normezo.watch.dataflow.model.sport.bean.SportSummary;
import com.normezo.watch.util.Log;

import unnamed.SportDataParser;

/**
 * Reads the sport records the watch uploads (the JSON of one summary or one detail).
 */
public class SportDataUtil {
    private static final String TAG = "SportDataUtil";

    /** The summary of the JSON, null when it is not one. */
    public static SportSummary transDataToSummaryItem(String json) {
        try {
            return SportDataParser.parseSummary(json);
        } catch (JsonParseException | IllegalStateException e) {
            Log.w(TAG, "Not a summary : " + json, e);
            return null;
        }
    }

    /** The detail of the JSON, null when it is not one. */
    public static SportDetail transDataToDetailItem(String json) {
        try {
            return new Gson().fromJson(json, SportDetail.class);
        } catch (JsonParseException | IllegalStateException e) {
            Log.w(TAG, "Not a detail : " + json, e);
            return null;
        }
    }
}
