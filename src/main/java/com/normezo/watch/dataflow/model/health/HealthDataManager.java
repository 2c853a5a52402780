package com.normezo.watch.dataflow.model.health;

import android.text.TextUtils;

import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.normezo.watch.dataflow.model.health.bean.HealthDataItem;
import com.normezo.watch.dataflow.model.health.bean.HealthSummaryItem;
import com.normezo.watch.dataflow.model.sport.BaseSportManager;
import com.normezo.watch.util.Log;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stored days of health data (health_data_did): a day's row is its per-minute data, its heart
 * rates, its summary (JSON) and its sync flags.
 */
public class HealthDataManager extends BaseSportManager<HealthDataItem> {
    private static HealthDataManager instance;

    public static synchronized HealthDataManager getManager() {
        if (instance == null) {
            instance = new HealthDataManager();
        }
        return instance;
    }

    @Override
    public String tag() {
        return "HealthDataManager";
    }

    @Override
    public Class<HealthDataItem> itemClassType() {
        return HealthDataItem.class;
    }

    /** The row of date (yyyy-MM-dd), or null. */
    public HealthDataItem get(String date) {
        return new Select().from(HealthDataItem.class).where("date=?", date).orderBy("Id ASC").executeSingle();
    }

    /** The row of date with its sync flags (the whole row, so that saving it keeps its data), or null. */
    public HealthDataItem getSyncState(String date) {
        return get(date);
    }

    /** The summary of date, or null when the day has none. */
    public HealthSummaryItem getSummary(String date) {
        HealthDataItem item = new Select("Id", "date", "summary").from(HealthDataItem.class).where("date=?", date)
                .orderBy("Id ASC").executeSingle();
        return item == null ? null : parseSummary(item);
    }

    /** The summaries of the days from..to (inclusive) that have one, by day in date order. */
    public Map<String, HealthSummaryItem> getAllSummary(String from, String to) {
        List<HealthDataItem> items = new Select("Id", "date", "summary").from(HealthDataItem.class)
                .where("date>=?", from).and("date<=?", to).orderBy("date ASC").execute();
        Map<String, HealthSummaryItem> summaries = new LinkedHashMap<>();
        for (HealthDataItem item : items) {
            HealthSummaryItem summary = parseSummary(item);
            if (summary != null && !summaries.containsKey(item.getDate())) {
                summaries.put(item.getDate(), summary);
            }
        }
        return summaries;
    }

    /** The first stored day, or null when none is. */
    public String getStartDay() {
        HealthDataItem item = new Select("Id", "date").from(HealthDataItem.class).orderBy("date ASC").executeSingle();
        return item == null ? null : item.getDate();
    }

    private HealthSummaryItem parseSummary(HealthDataItem item) {
        if (TextUtils.isEmpty(item.getSummary())) {
            return null;
        }
        try {
            HealthSummaryItem summary = new Gson().fromJson(item.getSummary(), HealthSummaryItem.class);
            if (summary != null) {
                summary.setDate(item.getDate());
            }
            return summary;
        } catch (JsonSyntaxException e) {
            Log.w(tag(), "Bad Summary : " + item.getDate(), e);
            return null;
        }
    }
}
