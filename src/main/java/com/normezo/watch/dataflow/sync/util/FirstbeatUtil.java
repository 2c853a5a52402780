package com.normezo.watch.dataflow.sync.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.normezo.watch.dataflow.model.firstbeat.bean.SportLoadDataItem;
import com.normezo.watch.dataflow.model.firstbeat.bean.VO2maxDataItem;
import com.normezo.watch.util.Log;

import java.lang.reflect.Modifier;

/**
 * Reads the Firstbeat records the watch uploads (the JSON of one day's sport load or VO2max, as
 * key_data: see SportDataUtil.unzip).
 */
public class FirstbeatUtil {
    private static final String TAG = "FirstbeatUtil";
    // as the cloud's replies are read (FirstbeatDataAPI): final fields are not written from JSON
    private static final Gson GSON = new GsonBuilder()
            .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC).create();

    /** The sport load of the JSON, null when it is not one. */
    public static SportLoadDataItem transDataToSportLoad(String json) {
        return parse(json, SportLoadDataItem.class);
    }

    /** The VO2max of the JSON, null when it is not one. */
    public static VO2maxDataItem transDataToVO2max(String json) {
        return parse(json, VO2maxDataItem.class);
    }

    private static <T> T parse(String json, Class<T> type) {
        try {
            return GSON.fromJson(SportDataUtil.unzip(json), type);
        } catch (JsonParseException | IllegalStateException e) {
            Log.w(TAG, "Not a " + type.getSimpleName() + " : " + json, e);
            return null;
        }
    }
}
