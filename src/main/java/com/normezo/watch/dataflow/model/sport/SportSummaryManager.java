/*
 * Reads and deletes sport summary rows in the sport_summary table through ActiveAndroid, using one
 * lazily created instance shared by all callers. A record is addressed by the triple of trackid,
 * source and type, and a null or empty source is always queried as the empty string. The list,
 * latest and statistics queries treat types from 1000 to 2000 inclusive as child records and leave
 * them out unless a positive type is requested. get rebuilds a full record from its stored JSON
 * source data and then fills derived fields and child items. The list queries return rows with
 * only a fixed set of columns loaded.
 */
package com.normezo.watch.dataflow.model.sport;

import android.database.Cursor;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.google.gson.GsonBuilder;
import com.normezo.watch.companion.util.DateDay;
import com.normezo.watch.companion.util.TimeUtil;
import com.normezo.watch.dataflow.model.sport.bean.SportStatistics;
import com.normezo.watch.dataflow.model.sport.bean.SportSummary;
import com.normezo.watch.util.Log;

import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SportSummaryManager extends BaseSportManager<SportSummary> {
    /**
     * Calorie cap for getStat. A row whose cal exceeds 30000 adds 0 to the calorie sum, while a
     * row at exactly 30000 still adds its value.
     */
    public static final int MAX_KCAL = 30000;
    /**
     * SPORT_CHILD_TYPE and SPORT_MIX_TYPE bound the band that unfiltered queries exclude with
     * "type < 1000 OR type > 2000". Both ends, 1000 and 2000, fall inside the excluded band.
     */
    public static final int SPORT_CHILD_TYPE = 1000;
    public static final int SPORT_MIX_TYPE = 2000;
    private static SportSummaryManager instance;
    /**
     * Column subsets for partial selects. Rows loaded with them have only these columns read from
     * the table.
     */
    private static final String[] idAndTrackIdColumns = new String[]{"Id", "trackid"};
    private static final String[] summaryColumns = new String[]{"Id", "trackid", "type", "end_time", "date", "run_time", "dis", "cal", "avg_heart_rate", "source", "version", "synced", "sport_mode", "climb_dis_descend", "strokes"};
    private static final String[] sourceDataColumns = new String[]{"Id", "source_data"};

    /**
     * Shared lookup by the record key. executeSingle returns the first match or null. Source is
     * normalized to "" the same way as in deleteRecord and has, so all three address the same row.
     */
    private SportSummary querySummary(Select select, long trackId, String source, int type) {
        return select.from(itemClassType()).where("trackid=?", Long.valueOf(trackId)).and("source=?", TextUtils.isEmpty(source) ? "" : source).and("type=?", Integer.valueOf(type)).executeSingle();
    }

    /**
     * Turns the JSON array text of child entries into ChildItem objects holding trackid and type;
     * optLong and optInt return 0 for a missing field. A null or empty string gives an empty list.
     * Malformed JSON is printed and returns the items parsed before the failure, so the result is
     * never null.
     */
    private List<SportSummary.ChildItem> parseChildList(String childListData) {
        List<SportSummary.ChildItem> childList = new ArrayList<>();
        if (TextUtils.isEmpty(childListData)) {
            return childList;
        }
        try {
            JSONArray jsonArray = new JSONArray(childListData);
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                long originTrackid = object.optLong("trackid");
                // Track ids beyond the int range are in milliseconds; convert to seconds
                if (originTrackid > Integer.MAX_VALUE) {
                    // For example, 1600000000000 exceeds 2147483647 and becomes 1600000000, while
                    // 1600000000 itself is kept as is.
                    originTrackid /= 1000;
                }
                SportSummary.ChildItem childItem = new SportSummary.ChildItem();
                childItem.setTrackid(originTrackid);
                childItem.setType(object.optInt("type"));
                childList.add(childItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return childList;
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static SportSummaryManager getManager() {
        if (instance == null) {
            instance = new SportSummaryManager();
        }
        return instance;
    }

    /**
     * Deletes every row that matches the key triple, so duplicate rows with the same trackid,
     * source and type all go; no match deletes nothing.
     */
    public void deleteRecord(long trackid, String source, int type) {
        new Delete().from(SportSummary.class).where("trackid=?", Long.valueOf(trackid)).and("source=?", TextUtils.isEmpty(source) ? "" : source).and("type=?", Integer.valueOf(type)).execute();
    }

    /**
     * Loads only Id and source_data for the key and then rebuilds a full SportSummary from that
     * JSON. Returns null when no row exists or its source data is empty.
     */
    public SportSummary get(long trackid, String source, int type) {
        SportSummary summary = querySummary(new Select(sourceDataColumns), trackid, source, type);
        String sourceData = null;
        if (summary != null) {
            sourceData = summary.getSourceData();
            Log.d(tag(), "Query SportSummary SourceData : " + sourceData);
        }
        SportSummary result = null;
        if (!TextUtils.isEmpty(sourceData)) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            // Skip final, transient and static fields
            gsonBuilder.excludeFieldsWithModifiers(new int[]{Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC});
            // Gson fills the object from the stored JSON. The fields set below are then derived
            // from the parsed source values.
            result = gsonBuilder.create().fromJson(sourceData, SportSummary.class);
            // trackid is in seconds, so it is multiplied by 1000 to get the millisecond time that
            // the day string is built from.
            result.setDate(DateDay.from(result.getTrackid() * 1000L).str());
            // Rounding mode 4 is BigDecimal.ROUND_HALF_UP. A source calorie of 12.5 becomes 13,
            // and 12.4 becomes 12, before the cast to int.
            result.setCal((int) new BigDecimal(result.getSourceCalorie()).setScale(0, 4).doubleValue());
            // The casts truncate toward zero: a distance of 1234.9 becomes 1234, and average heart
            // rate and frequency are cut the same way.
            result.setDis((int) result.getSourceDistance());
            result.setAvgHr((int) result.getSourceAvgHR());
            result.setAvgFrequency((int) result.getSourceAvgFrequency());
            result.setChildList(parseChildList(result.getChildListData()));
        }
        Log.d(tag(), new StringBuilder().append("Get SportSummary : [").append(trackid).append(", ").append(source).append(", ").append(type).append("]").append(result).append(result != null ? new StringBuilder().append('\n').append(result.toStringAll()).toString() : "").toString());
        return result;
    }

    /**
     * Returns up to limit rows with trackid strictly below timeSeconds, newest first, so passing
     * the smallest trackid of one result fetches the next older batch. A positive type matches
     * that type only. Zero or a negative type keeps every type outside 1000 to 2000: 999 and 2001
     * stay, while 1000, 1500 and 2000 are dropped.
     */
    public List<SportSummary> getAll(long timeSeconds, int type, int limit) {
        From from = new Select(summaryColumns).from(itemClassType()).where("trackid < ?", Long.valueOf(timeSeconds));
        if (type > 0) {
            from.and("type = ?", Integer.valueOf(type));
        } else {
            // The parentheses are split across the two clause strings so that the OR stays grouped
            // apart from the trackid condition.
            from.and("(type < ?", Integer.valueOf(SPORT_CHILD_TYPE)).or("type > ?)", Integer.valueOf(SPORT_MIX_TYPE));
        }
        List list = from.orderBy("trackid DESC").limit(limit).execute();
        // timeSeconds is multiplied by 1000 because the formatter takes milliseconds.
        Log.d(tag(), new StringBuilder().append("Get All SportSummary : [From : ").append(TimeUtil.formatDateTime(timeSeconds * 1000, "yyyy-MM-dd HH:mm:ss")).append(", Type : ").append(type).append(", Limit : :").append(limit).append("], Size : ").append(list.size()).append(itemsToShortString(list)).toString());
        return list;
    }

    /**
     * Picks the row with the largest trackid outside the child band. Only Id and trackid are
     * loaded, and null is returned when no row qualifies.
     */
    public SportSummary getLatest() {
        SportSummary summary = new Select(idAndTrackIdColumns).from(itemClassType()).and("(type < ?", Integer.valueOf(SPORT_CHILD_TYPE)).or("type > ?)", Integer.valueOf(SPORT_MIX_TYPE)).orderBy("trackid DESC").executeSingle();
        Log.d(tag(), new StringBuilder().append("Get Latest SportSummary : ").append(summary).toString());
        return summary;
    }

    /**
     * Orders by the date column, not by trackid, and loads all columns. A type of zero or less
     * applies no type filter, so unlike getAll and getLatest this result can include the child
     * band.
     */
    public SportSummary getOldest(int type) {
        From from = new Select().from(itemClassType());
        if (type > 0) {
            from.where("type=?", Integer.valueOf(type));
        }
        SportSummary summary = from.orderBy("date ASC").executeSingle();
        Log.d(tag(), new StringBuilder().append("Get Oldest SportSummary : ").append(summary).toString());
        return summary;
    }

    /**
     * Type -1 means every type outside the child band, with no date bounds.
     */
    public SportStatistics getStat() {
        return getStat(-1, null, null);
    }

    public SportStatistics getStat(int type) {
        return getStat(type, null, null);
    }

    /**
     * Builds one aggregate query that returns four values: the sum of a measure chosen by sport
     * type, the capped calorie sum, the run time sum and the row count. Sport type 11 sums
     * climb_dis_descend and type 17 sums strokes instead of dis, but the first value is still
     * stored through setDis.
     */
    public SportStatistics getStat(int sportType, String fromDate, String toDate) {
        String key = sportType == 11 ? "climb_dis_descend" : sportType == 17 ? "strokes" : "dis";
        String baseSql = new StringBuilder().append("SELECT SUM(").append(key).append("),").append("SUM(CASE WHEN ").append("cal").append("<=").append(MAX_KCAL).append(" THEN ").append("cal").append(" ELSE ").append("0").append(" END),").append("SUM(").append("run_time").append(")").append(",").append("COUNT(*)").append(" FROM sport_summary").toString();
        // A positive type filters to exactly that type; otherwise the same 1000 to 2000 exclusion
        // as in getAll applies. Either branch ends with a WHERE clause, which is why the date
        // bounds below start with AND.
        String sql = sportType > 0 ? new StringBuilder().append(baseSql).append(" WHERE type = ").append(sportType).toString() : new StringBuilder().append(baseSql).append(" WHERE (type < ").append(SPORT_CHILD_TYPE).append(" OR type > ").append(SPORT_MIX_TYPE).append(")").toString();
        // Each bound is added only when DateDay.checkIsLegal accepts it. Both bounds are
        // inclusive, so a fromDate equal to toDate selects that single date.
        if (DateDay.checkIsLegal(fromDate)) {
            sql = new StringBuilder().append(sql).append(" AND date >= '").append(fromDate).append("'").toString();
        }
        if (DateDay.checkIsLegal(toDate)) {
            sql = new StringBuilder().append(sql).append(" AND date <= '").append(toDate).append("'").toString();
        }
        SportStatistics sportStatistics = null;
        Cursor cursor = null;
        try {
            cursor = ActiveAndroid.getDatabase().rawQuery(sql, null);
            // An aggregate query without GROUP BY returns one row even when no row matches, with a
            // count of 0. Any exception is printed and leaves the result null, so callers can
            // receive null.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToNext();
                int dis = cursor.getInt(0);
                int calorie = cursor.getInt(1);
                int runTime = cursor.getInt(2);
                int count = cursor.getInt(3);
                sportStatistics = new SportStatistics();
                sportStatistics.setDis(dis);
                sportStatistics.setCalorie(calorie);
                sportStatistics.setRuntime(runTime);
                sportStatistics.setCount(count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.d(tag(), new StringBuilder().append("Get Stat : [Type : ").append(sportType).append(", ").append(fromDate).append("~").append(toDate).append("] : ").append(sportStatistics).toString());
        return sportStatistics;
    }

    public boolean has(long trackid, String source, int type) {
        // Counts rows for the key triple with the same "" normalization as querySummary; any count
        // of one or more gives true.
        long count = new Select().from(itemClassType()).where("trackid = ?", Long.valueOf(trackid)).and("source = ?", TextUtils.isEmpty(source) ? "" : source).and("type = ?", Integer.valueOf(type)).count();
        boolean hasRecord = count > 0;
        Log.d(tag(), new StringBuilder().append("Already has SportSummary : [").append(trackid).append(", ").append(source).append(", ").append(type).append("]").toString());
        return hasRecord;
    }

    public boolean hasDataByType(int type) {
        // True when any row has exactly this type. Child types are included, because this query
        // applies no band exclusion.
        return new Select().from(itemClassType()).where("type=?", Integer.valueOf(type)).count() > 0;
    }

    @Override
    public Class<SportSummary> itemClassType() {
        return SportSummary.class;
    }

    @Override
    protected String itemToShortString(SportSummary item) {
        // Shows an item as its trackid in angle brackets, such as "<1600000000>", for list
        // logging; a null item gives null.
        return item == null ? null : new StringBuilder().append("<").append(item.getTrackid()).append(">").toString();
    }

    @Override
    public String tag() {
        // Log tag used by every log call in this class.
        return "SportSummaryManager";
    }
}
