package com.normezo.watch.dataflow.sync.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.normezo.watch.dataflow.model.sport.bean.SportDetail;
import com.normezo.watch.dataflow.model.sport.bean.SportSummary;
import com.normezo.watch.transport.httpsupport.model.DataItem;
import com.normezo.watch.transport.httpsupport.model.DataUtils;
import com.normezo.watch.util.Log;

import unnamed.SportDataParser;

/**
 * Reads the sport records the watch uploads (the JSON of one summary or one detail, as key_data:
 * see unzip).
 */
public class SportDataUtil {
    private static final String TAG = "SportDataUtil";

    /**
     * The text of the watch's key_data, which a DataItem carries compressed; decoded as
     * DataUtils.drillUnzipData does (setData keeps the compressed form and compresses plain text).
     */
    static String unzip(String keyData) {
        DataItem item = new DataItem();
        item.setData(keyData);
        return DataUtils.drillUnzipData(item);
    }

    /** The summary of the JSON, null when it is not one. */
    public static SportSummary transDataToSummaryItem(String json) {
        try {
            return SportDataParser.parseSummary(unzip(json));
        } catch (JsonParseException | IllegalStateException e) {
            Log.w(TAG, "Not a summary : " + json, e);
            return null;
        }
    }

    /** The detail of the JSON, null when it is not one. */
    public static SportDetail transDataToDetailItem(String json) {
        try {
            return new Gson().fromJson(unzip(json), SportDetail.class);
        } catch (JsonParseException | IllegalStateException e) {
            Log.w(TAG, "Not a detail : " + json, e);
            return null;
        }
    }
}
