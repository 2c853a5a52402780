/*
 * Serves a watch companion's health data through per-date static caches in front of
 * HealthDataManager, HRDataManager and AnalysisUtils. The request methods check their cache first
 * and otherwise load, build and store the result, while the getCached methods only read.
 * requestDetail is the hub: the sleep chart and the all-day heart-rate detail both build on it,
 * and it may run a cloud sync for the day and its neighbours before reading. The step goal and the
 * all-day heart-rate switch are parsed lazily from one JSON user setting, and the update methods
 * post a HealthDataUpdatedEvent on the main thread when a value changes. clearAllCache resets
 * every cache and setting, while removeCache and removeCaches drop single days and the week and
 * month totals that cover them.
 */
package com.normezo.watch.companion.dataflow;

import android.content.Context;
import android.support.annotation.AnyThread;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.normezo.watch.companion.account.UserInfoManager;
import com.normezo.watch.companion.event.HealthDataUpdatedEvent;
import com.normezo.watch.companion.sync.SyncCloudHealthHelper;
import com.normezo.watch.companion.usersettings.UserSettings;
import com.normezo.watch.companion.util.DateDay;
import com.normezo.watch.companion.util.Rx;
import com.normezo.watch.companion.util.RxBus;
import com.normezo.watch.dataflow.chart.DynamicDetailChartView;
import com.normezo.watch.dataflow.model.health.AnalysisUtils;
import com.normezo.watch.dataflow.model.health.HRDataManager;
import com.normezo.watch.dataflow.model.health.HealthDataManager;
import com.normezo.watch.dataflow.model.health.bean.HealthDataItem;
import com.normezo.watch.dataflow.model.health.bean.HealthHRDataItem;
import com.normezo.watch.dataflow.model.health.bean.HealthSummaryItem;
import com.normezo.watch.dataflow.model.health.process.DaySportData;
import com.normezo.watch.dataflow.model.health.process.HeartRateDetailsInfo;
import com.normezo.watch.dataflow.model.health.process.SleepInfo;
import com.normezo.watch.dataflow.model.health.process.StageSleep;
import com.normezo.watch.util.Log;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class HealthData {
    /**
     * -1 means the goal has not been read yet. getUserGoalSteps loads it on first use, and
     * clearAllCache sets it back to -1.
     */
    private static int userGoalSteps = -1;
    /**
     * Memoized by getStartDay. It falls back to today when the database returns no start day.
     */
    private static String startDay;
    /**
     * Daily summaries keyed by the date string. A key mapped to null means the day was looked up
     * and nothing was stored, which is why readers test containsKey instead of checking get for
     * null.
     */
    private static Map<String, HealthSummaryItem> summaryCache = Collections.synchronizedMap(new HashMap<String, HealthSummaryItem>());
    /**
     * Week and month totals, keyed by buildSummaryKey. Each date maps to four keys: week or month,
     * each for steps or sleep.
     */
    private static Map<String, HealthSummaryItem> weekMonthSummaryCache = Collections.synchronizedMap(new HashMap<String, HealthSummaryItem>());
    // Keeps only the 12 most recently added days
    private static Map<String, DaySportData> detailCache = Collections.synchronizedMap(new LinkedHashMap<String, DaySportData>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry eldest) {
            // The map keeps insertion order, so putting an existing key again does not move it.
            // The thirteenth distinct put evicts the day inserted first, not the one read least
            // recently.
            return size() > 12;
        }
    });
    /**
     * Only non-null results are stored, so a day whose analysis returned null is computed again on
     * the next request.
     */
    private static Map<String, HeartRateDetailsInfo> allDayHRDetailCache = Collections.synchronizedMap(new HashMap<String, HeartRateDetailsInfo>());
    /**
     * Built sleep charts per date. The capacity of 1 is only the starting size; the map grows as
     * dates are added.
     */
    private static Map<String, SleepChartData> sleepChartDataCache = Collections.synchronizedMap(new HashMap<String, SleepChartData>(1));
    /**
     * Built all-day heart-rate charts per date, including charts that turned out empty.
     */
    private static Map<String, DynamicDetailChartView.DynamicDetailChartData> allDayHRChartDataCache = Collections.synchronizedMap(new HashMap<String, DynamicDetailChartView.DynamicDetailChartData>(1));

    /**
     * A single cached line chart of recent heart-rate readings. clearCacheHR and clearAllCache
     * drop it.
     */
    private static DynamicDetailChartView.DynamicDetailChartData hrChartData;
    /**
     * Null means the setting has not been read yet. isAllDayHR fills it under the class lock.
     */
    private static AtomicBoolean allDayHRFlag;

    /**
     * Returns chart data even when requestDetail gives null, which happens for a future date. In
     * that case the indices stay 0 and chartData carries no sleep items.
     */
    private static SleepChartData buildSleepChartData(Context context, String date) {
        SleepChartData result = new SleepChartData();
        DynamicDetailChartView.DynamicDetailChartData chartData = new DynamicDetailChartView.DynamicDetailChartData();
        DaySportData daySportData = requestDetail(context, date);
        if (daySportData != null) {
            SleepInfo sleepInfo = daySportData.getSleepInfo();
            // Falls back to a fresh SleepInfo for the date, so a day without sleep analysis still
            // supplies indices and a stage list.
            if (sleepInfo == null) sleepInfo = new SleepInfo(date);
            result.startIndex = sleepInfo.getStartIndex();
            result.endIndex = sleepInfo.getStopIndex();
            ArrayList<StageSleep> details = sleepInfo.getStageSleep();
            ArrayList<DynamicDetailChartView.SleepDetailItem> items = new ArrayList<>();
            boolean isAllZeroData = true;
            for (StageSleep stage : details) {
                DynamicDetailChartView.SleepDetailItem item = new DynamicDetailChartView.SleepDetailItem();
                // Stage minutes are offset by 1440, one day of minutes. A stage with start 1500
                // and stop 1529 becomes index 60 with length 30, since stop is inclusive.
                item.index = stage.start - 1440;
                item.length = stage.stop - stage.start + 1;
                // Stage modes 4, 5, 7 and 100 become chart modes 2, 3, 1 and 4. Any other stage
                // mode leaves item.mode as constructed.
                switch (stage.mode) {
                    case 4:
                        item.mode = 2;
                        break;
                    case 5:
                        item.mode = 3;
                        break;
                    case 7:
                        item.mode = 1;
                        break;
                    case 100:
                        item.mode = 4;
                        break;
                }
                // The flag stays true only while every item so far has mode 0 or less. Items are
                // added either way.
                if (isAllZeroData) {
                    if (item.mode > 0) isAllZeroData = false;
                }
                items.add(item);
            }
            chartData.isAllZeroData = isAllZeroData;
            chartData.sleepData = items;
        }
        result.chartData = chartData;
        return result;
    }


    private static DynamicDetailChartView.DynamicDetailChartData buildHRChartData() {
        DynamicDetailChartView.DynamicDetailChartData chartData = new DynamicDetailChartView.DynamicDetailChartData();
        List<DynamicDetailChartView.LineDetailItem> list = new ArrayList<>();
        // Asks for readings from epoch second 0 up to now, passing 10 as the last argument.
        List<HealthHRDataItem> items = HRDataManager.getManager().getAll(0L, System.currentTimeMillis() / 1000L, 10);
        if (items != null) {
            int size = items.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    HealthHRDataItem item = items.get(i);
                    DynamicDetailChartView.LineDetailItem lineItem = new DynamicDetailChartView.LineDetailItem();
                    // The first reading returned gets index 9 and each later one moves one step
                    // left, so three readings get indices 9, 8 and 7.
                    lineItem.index = (9 - i);
                    lineItem.value = item.getHeartRate();
                    list.add(lineItem);
                }
            }
        }
        chartData.lineChartData = list;
        return chartData;
    }

    /**
     * Returns the cached total for the period containing date. On a miss it preloads the period's
     * daily summaries into summaryCache and returns null, so callers must treat null as "not
     * aggregated yet".
     */
    private static HealthSummaryItem loadWeekMonthSummary(String date, boolean isWeek, boolean isStep) {
        DateDay day = DateDay.from(date);
        String key = buildSummaryKey(day, isWeek, isStep);
        if (weekMonthSummaryCache.containsKey(key)) {
            Log.d("HealthData", "Summary WeekMonth Cached : " + key);
            return weekMonthSummaryCache.get(key);
        }
        // Both ends are inclusive: a week preload covers date through date+7, which is eight days,
        // and a month preload runs to the month's last day.
        if (isWeek) preloadSummaryCache(date, day.add(7).str());
        else preloadSummaryCache(date, day.getMonthEndDay().str());
        return null;
    }

    private static String weekKey(DateDay dateDay) {
        // Pairs DateDay.weekYear with Calendar's WEEK_OF_YEAR. That week number depends on the
        // Calendar's locale settings for the first day of the week.
        return dateDay.weekYear() + "-" + dateDay.calendar().get(Calendar.WEEK_OF_YEAR) + "-week";
    }

    @NonNull
    private static String buildSummaryKey(DateDay day, boolean isWeek, boolean isStep) {
        String prefix = isWeek ? weekKey(day) : monthKey(day);
        return isStep ? prefix + "-step" : prefix + "-sleep";
    }

    /**
     * Queues a day for cloud sync. Days whose offset from stop is 2 or less are skipped, so they
     * are never queued from here. A day that passes SyncCloudHealthHelper.checkIsNeedSync is
     * queued if it has no stored sync state, or if its stored state also fails
     * checkIsNeedSyncFromDB.
     */
    private static void collectDayToSync(DateDay day, DateDay stop, List<String> needSync, List<String> needRefresh) {
        int offset = stop.offsetDay(day);
        if (offset <= 2) return;
        if (SyncCloudHealthHelper.checkIsNeedSync(day.str())) {
            HealthDataItem dbItem = HealthDataManager.getManager().getSyncState(day.str());
            if (dbItem == null) {
                needSync.add(day.str());
            } else {
                if (SyncCloudHealthHelper.checkIsNeedSyncFromDB(day.str(), dbItem))
                    needSync.add(day.str());
            }
        }
    }

    /*
     * Once the week and month summaries of a past period are cached,
     * drops the daily summaries that period covers.
     */
    private static void trimSummaryCache(String startDay, boolean isWeek) {
        DateDay start = DateDay.from(startDay);
        DateDay stop = DateDay.today();
        // The month check also applies to weeks, so a week inside the current month is never
        // trimmed, even when the week itself has ended.
        if (isWeek && stop.offsetWeek(start) == 0) return;
        if (stop.offsetMonth(start) == 0) return;
        // Trims only when both the step week key and the sleep month key for start are already
        // cached.
        if (!weekMonthSummaryCache.containsKey(buildSummaryKey(start, true, true)))
            return;
        if (!weekMonthSummaryCache.containsKey(buildSummaryKey(start, false, false)))
            return;
        // The trimmed range is inclusive and clipped to today. A week starting on the 1st drops
        // days 1 through 8, and a month drops the 1st through its last day.
        if (isWeek) {
            stop = start.add(7);
        } else {
            stop = start.getMonthEndDay();
        }
        DateDay today = DateDay.today();
        if (stop.after(today)) stop = today;
        Log.d("HealthData", "Summary Cached Before : " + summaryCache.size());
        while (!start.after(stop)) {
            summaryCache.remove(start.str());
            start = start.tomorrow();
        }
        Log.d("HealthData", "Summary Cached After : " + summaryCache.size());
    }

    /**
     * The first stored total wins: a later call for an existing key is ignored. removeCache must
     * drop the key before a new total can be stored, and each new store is followed by a trim of
     * the covered days.
     */
    private static void cacheWeekMonthSummary(String startOfWeek, boolean isWeek, boolean isStep, HealthSummaryItem summaryItem) {
        DateDay dateDay = DateDay.from(startOfWeek);
        String key = buildSummaryKey(dateDay, isWeek, isStep);
        if (!weekMonthSummaryCache.containsKey(key)) {
            Log.d("HealthData", "Cache WeekMonth Summary : <" + key + ">");
            weekMonthSummaryCache.put(key, summaryItem);
            trimSummaryCache(startOfWeek, isWeek);
        }
    }

    /**
     * Walks from from through to inclusive and returns true at the first day with no key. A day
     * stored as null counts as present. If from is after to, it returns false.
     */
    private static boolean hasMissingSummary(String from, String to) {
        DateDay start = DateDay.from(from);
        DateDay stop = DateDay.from(to);
        while (!start.after(stop)) {
            if (!summaryCache.containsKey(start.str())) return true;
            start = start.tomorrow();
        }
        return false;
    }

    /**
     * Reads the regulated rate as byte pairs, with the mode first and the rate second, one pair
     * per minute. It charts up to 121 minutes starting two hours before the current clock time,
     * whichever date is requested.
     */
    private static DynamicDetailChartView.DynamicDetailChartData buildAllDayHRChartData(Context context, String date) {
        DynamicDetailChartView.DynamicDetailChartData chartData = new DynamicDetailChartView.DynamicDetailChartData();
        List<DynamicDetailChartView.FullDayHRDetailItem> list = new ArrayList<>();
        HeartRateDetailsInfo info = requestAllDayHRDetail(context, date);
        if (info != null) {
            byte[] hr = info.getRegulateHeartRate();
            if (hr != null) {
                Calendar ca = Calendar.getInstance();
                // At 10:30, min is 630, then 510 after subtracting two hours, so reading starts at
                // byte 1020. Before 02:00 the start clamps to 0.
                int min = ca.get(Calendar.HOUR_OF_DAY) * 60 + ca.get(Calendar.MINUTE);
                min -= 120;
                int start = min * 2;
                if (start < 0) start = 0;
                int index = 0;
                boolean isAllZeroData = true;
                while (start < hr.length && index <= 120) {
                    DynamicDetailChartView.FullDayHRDetailItem item = new DynamicDetailChartView.FullDayHRDetailItem();
                    item.index = index++;
                    // Masking with 0xff reads the byte as unsigned, so rates from 128 to 255 stay
                    // positive.
                    item.heartRate = (hr[start + 1] & 0xff);
                    if (isAllZeroData) {
                        if (item.heartRate > 0) isAllZeroData = false;
                    }
                    item.mode = hr[start];
                    list.add(item);
                    start += 2;
                }
                chartData.isAllZeroData = isAllZeroData;
            }
        }
        chartData.heartRateData = list;
        return chartData;
    }

    private static String monthKey(DateDay day) {
        // Calendar.MONTH is zero-based, so March produces keys of the form year-2-month.
        return day.year() + "-" + day.calendar().get(Calendar.MONTH) + "-month";
    }

    /**
     * Returns 8000 when the config is empty, has no step_target, or cannot be parsed. val keeps
     * 8000 whenever the constructor throws.
     */
    private static int parseStepGoal(String config) {
        int val = 8000;
        if (TextUtils.isEmpty(config)) return val;
        try {
            JSONObject obj = new JSONObject(config);
            val = obj.optInt("step_target", 8000);
            Log.d("HealthData", "Read GoalSteps: " + val);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("HealthData", "Parse WatchHealth Err!!", e);
        }
        return val;
    }

    /**
     * Only an allday_heartrate value of exactly 1 turns the switch on. An empty config, a missing
     * key, any other number or a parse error all give false.
     */
    private static boolean parseAllDayHREnabled(String config) {
        boolean isAllDay = false;
        if (TextUtils.isEmpty(config)) return isAllDay;
        try {
            JSONObject obj = new JSONObject(config);
            int val = obj.optInt("allday_heartrate", 0);
            isAllDay = val == 1;
            Log.d("HealthData", "Read AllDay HR Is ON : " + isAllDay);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("HealthData", "Parse AllDay HR Err!!", e);
        }
        return isAllDay;
    }


    /**
     * Any day in the same month gives the same key as startOfMonth, because buildSummaryKey uses
     * only the year and month.
     */
    public static void cacheSleepMonthSummary(String startOfMonth, HealthSummaryItem summaryItem) {
        cacheWeekMonthSummary(startOfMonth, false, false, summaryItem);
    }

    /**
     * Stores the sleep total for the week; the key uses only the week-year and week number.
     */
    public static void cacheSleepWeekSummary(String startOfWeek, HealthSummaryItem summaryItem) {
        cacheWeekMonthSummary(startOfWeek, true, false, summaryItem);
    }

    public static void cacheStepMonthSummary(String startOfMonth, HealthSummaryItem summaryItem) {
        cacheWeekMonthSummary(startOfMonth, false, true, summaryItem);
    }

    public static void cacheStepWeekSummary(String startOfWeek, HealthSummaryItem summaryItem) {
        cacheWeekMonthSummary(startOfWeek, true, true, summaryItem);
    }

    /**
     * Also resets the lazily read settings, so the next getters read UserSettings and the database
     * again.
     */
    public static void clearAllCache() {
        summaryCache.clear();
        detailCache.clear();
        allDayHRDetailCache.clear();
        weekMonthSummaryCache.clear();
        sleepChartDataCache.clear();
        allDayHRChartDataCache.clear();
        hrChartData = null;
        startDay = null;
        userGoalSteps = -1;
        allDayHRFlag = null;
    }

    /**
     * Drops only the recent heart-rate line chart; requestHRChartData rebuilds it on the next
     * call.
     */
    public static void clearCacheHR() {
        hrChartData = null;
    }

    /**
     * Read-only: returns null for a date that has not been built, without building it.
     */
    public static DynamicDetailChartView.DynamicDetailChartData getCachedAllDayHRChartData(String date) {
        return allDayHRChartDataCache.get(date);
    }

    @AnyThread
    public static HeartRateDetailsInfo getCachedAllDayHRDetail(String date) {
        return allDayHRDetailCache.get(date);
    }

    @AnyThread
    public static DaySportData getCachedDetail(String date) {
        return detailCache.get(date);
    }

    public static DynamicDetailChartView.DynamicDetailChartData getCachedHRChartData() {
        return hrChartData;
    }

    public static SleepChartData getCachedSleepChartData(String date) {
        return sleepChartDataCache.get(date);
    }

    /**
     * Returns null both for a day never loaded and for a day loaded as empty.
     */
    @AnyThread
    public static HealthSummaryItem getCachedSummary(String date) {
        return summaryCache.get(date);
    }

    /**
     * Type 1 marks days with more than zero steps and type 16 marks days with sleep duration above
     * zero. Any other type gives an empty list. The order follows the key set of the returned map.
     */
    public static List<String> getCalendarMarkDates(DateDay start, DateDay stop, int type) {
        List<String> list = new ArrayList<>();
        Map<String, HealthSummaryItem> summary = HealthDataManager.getManager().getAllSummary(start.str(), stop.str());
        Set<String> daySet = summary.keySet();
        for (String date : daySet) {
            HealthSummaryItem summaryItem = summary.get(date);
            if (summaryItem != null) {
                switch (type) {
                    case 1:
                        if (summaryItem.getStep() != null && summaryItem.getStep().getTotal() > 0)
                            list.add(date);
                        break;
                    case 16:
                        if (summaryItem.getSleep() != null && summaryItem.getSleep().getDuration() > 0)
                            list.add(date);
                        break;
                }
            }
        }
        return list;
    }

    public static String getStartDay() {
        // The today fallback is memoized as well, so a start day written later is not seen until
        // clearAllCache.
        if (startDay == null) startDay = HealthDataManager.getManager().getStartDay();
        if (startDay == null) startDay = getStopDay();
        return startDay;
    }

    public static String getStopDay() {
        return DateDay.today().str();
    }

    public static int getUserGoalSteps(Context context) {
        if (userGoalSteps == -1) {
            // Read once from the health config setting; later changes arrive through
            // updateUserGoalSteps.
            userGoalSteps = parseStepGoal(UserSettings.get(context.getContentResolver(), "normezo.watch.health.config"));
        }
        return userGoalSteps;
    }

    public static boolean isAllDayHR(Context context) {
        // The lock keeps two first callers from each parsing and creating the flag.
        synchronized (HealthData.class) {
            if (allDayHRFlag == null) {
                boolean isAllDayHR = parseAllDayHREnabled(UserSettings.get(context.getContentResolver(), "normezo.watch.health.config"));
                allDayHRFlag = new AtomicBoolean(isAllDayHR);
            }
            return allDayHRFlag.get();
        }
    }

    /**
     * Loads daily summaries for an inclusive range clipped to today, skipping the database when
     * every day already has a key. Days absent from the result are stored as null, so the same
     * range is not queried again: with three stored days in a seven-day range, four null entries
     * are added.
     */
    public static void preloadSummaryCache(String from, String to) {
        DateDay start = DateDay.from(from);
        DateDay stop = DateDay.from(to);
        DateDay today = DateDay.today();
        if (stop.after(today)) stop = today;
        if (!hasMissingSummary(start.str(), stop.str())) return;
        Log.i("HealthData", "PreloadSummaryCache : <" + start + "~" + stop + ">");
        Map<String, HealthSummaryItem> summary = HealthDataManager.getManager().getAllSummary(start.str(), stop.str());
        summaryCache.putAll(summary);
        while (!start.after(stop)) {
            if (!summaryCache.containsKey(start.str()))
                summaryCache.put(start.str(), null);
            start = start.tomorrow();
        }
    }

    /**
     * Drops the day's entries and all four week and month totals covering it.
     * cacheWeekMonthSummary ignores existing keys, so this removal lets a fresh total be stored.
     */
    public static void removeCache(String date) {
        summaryCache.remove(date);
        detailCache.remove(date);
        allDayHRDetailCache.remove(date);
        sleepChartDataCache.remove(date);
        allDayHRChartDataCache.remove(date);
        weekMonthSummaryCache.remove(buildSummaryKey(DateDay.from(date), true, true));
        weekMonthSummaryCache.remove(buildSummaryKey(DateDay.from(date), false, true));
        weekMonthSummaryCache.remove(buildSummaryKey(DateDay.from(date), true, false));
        weekMonthSummaryCache.remove(buildSummaryKey(DateDay.from(date), false, false));
    }

    /**
     * Inclusive on both ends; nothing happens when startDate is after stopDate.
     */
    public static void removeCaches(String startDate, String stopDate) {
        DateDay start = DateDay.from(startDate);
        DateDay end = DateDay.from(stopDate);
        while (!start.after(end)) {
            removeCache(start.str());
            start = start.tomorrow();
        }
    }

    public static void removeUnnecessarySummaryCache() {
        DateDay today = DateDay.today();
        DateDay start = DateDay.from(getStartDay());
        // Days from the start day up to four months and one week before today are dropped,
        // inclusive. Nothing happens if that cutoff falls before the start day.
        DateDay stop = today.addMonth(-4).addWeek(-1);
        if (stop.before(start)) return;
        Log.d("HealthData", "Summary Cached Before : " + summaryCache.size());
        while (!start.after(stop)) {
            summaryCache.remove(start.str());
            start = start.tomorrow();
        }
        Log.d("HealthData", "Summary Cached After : " + summaryCache.size());
    }

    public static DynamicDetailChartView.DynamicDetailChartData requestAllDayHRChartData(Context context, String date) {
        // containsKey lets an empty chart stay cached instead of being rebuilt.
        if (allDayHRChartDataCache.containsKey(date)) return allDayHRChartDataCache.get(date);
        DynamicDetailChartView.DynamicDetailChartData chartData = buildAllDayHRChartData(context, date);
        allDayHRChartDataCache.put(date, chartData);
        return chartData;
    }

    @WorkerThread
    public static HeartRateDetailsInfo requestAllDayHRDetail(Context context, String date) {
        DateDay day = DateDay.from(date);
        DateDay today = DateDay.today();
        // Future dates give null and are not cached.
        if (day.after(today)) return null;
        if (allDayHRDetailCache.containsKey(date)) return allDayHRDetailCache.get(date);
        DaySportData daySportData = requestDetail(context, date);
        if (daySportData == null) return null;
        // The analysis also takes the following day's detail. For today that request is in the
        // future, so null is passed.
        DaySportData nextDaySportData = requestDetail(context, DateDay.from(date).tomorrow().toString());
        // The user's current age from the birthday is passed to the analysis along with both days.
        HeartRateDetailsInfo info = AnalysisUtils.processAllDayHR(date, UserInfoManager.get().getBirthday().getAge(), daySportData, nextDaySportData);
        if (info != null)
            allDayHRDetailCache.put(date, info);
        return info;
    }

    /**
     * Blocks the calling thread: it may run a cloud sync and a database analysis before returning.
     */
    @WorkerThread
    public static DaySportData requestDetail(final Context context, final String date) {
        DateDay day = DateDay.from(date);
        DateDay today = DateDay.today();
        if (day.after(today)) return null;
        if (detailCache.containsKey(date)) return detailCache.get(date);
        ArrayList<String> needSync = new ArrayList<>();
        final ArrayList<String> needRefreshRead = new ArrayList<>();
        // Today is read straight away. For other days, the day and both neighbours are checked,
        // and syncDaysDetail runs on this thread before getDaySleepInfo reads the day.
        if (!day.equals(today)) {
            DateDay yesterday = day.yesterday();
            DateDay tomorrow = day.tomorrow();
            collectDayToSync(day, today, needSync, needRefreshRead);
            collectDayToSync(yesterday, today, needSync, needRefreshRead);
            collectDayToSync(tomorrow, today, needSync, needRefreshRead);
            if (!needSync.isEmpty())
                SyncCloudHealthHelper.syncDaysDetail(context, needSync);
        }
        DaySportData daySportData = AnalysisUtils.getDaySleepInfo(date);
        // Stored even when null, so the day is not analysed again until removeCache or eviction.
        detailCache.put(date, daySportData);
        if (!needRefreshRead.isEmpty()) {
            // Runs on an io thread and returns before it ends. When the sync reports a change, a
            // HealthDataUpdatedEvent for date is posted.
            Rx.io(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(@NonNull ObservableEmitter<Boolean> emitter) {
                    Log.i("HealthData", "Start Async Details : <" + Arrays.toString(needRefreshRead.toArray()) + ">");
                    emitter.onNext(SyncCloudHealthHelper.syncDaysDetail(context, needRefreshRead));
                }
            }).safeSubscribe(new Consumer<Boolean>() {
                @Override
                public void accept(@NonNull Boolean changed) {
                    if (changed) {
                        HealthDataUpdatedEvent event = new HealthDataUpdatedEvent(date);
                        RxBus.get().post(event);
                    }
                }
            });
        }
        return daySportData;
    }

    public static DynamicDetailChartView.DynamicDetailChartData requestHRChartData() {
        // Built once and reused until clearCacheHR or clearAllCache.
        if (hrChartData != null) return hrChartData;
        DynamicDetailChartView.DynamicDetailChartData chartData = buildHRChartData();
        hrChartData = chartData;
        return chartData;
    }

    public static SleepChartData requestSleepChartData(Context context, String date) {
        // containsKey also returns a chart built for a day without detail.
        if (sleepChartDataCache.containsKey(date)) return sleepChartDataCache.get(date);
        SleepChartData chartData = buildSleepChartData(context, date);
        sleepChartDataCache.put(date, chartData);
        return chartData;
    }

    /**
     * Returns null until a total is cached for the month; the call also preloads the month's daily
     * summaries.
     */
    public static HealthSummaryItem requestSleepMonthSummary(String startOfMonth) {
        return loadWeekMonthSummary(startOfMonth, false, false);
    }

    /**
     * Returns null until a total is cached for the week; the call also preloads the week's daily
     * summaries.
     */
    public static HealthSummaryItem requestSleepWeekSummary(String startOfWeek) {
        return loadWeekMonthSummary(startOfWeek, true, false);
    }

    /**
     * Returns null until a total is cached for the month; the call also preloads the month's daily
     * summaries.
     */
    public static HealthSummaryItem requestStepMonthSummary(String startOfMonth) {
        return loadWeekMonthSummary(startOfMonth, false, true);
    }

    /**
     * Returns null until a total is cached for the week; the call also preloads the week's daily
     * summaries.
     */
    public static HealthSummaryItem requestStepWeekSummary(String startOfWeek) {
        return loadWeekMonthSummary(startOfWeek, true, true);
    }

    @WorkerThread
    public static HealthSummaryItem requestSummary(String date) {
        DateDay day = DateDay.from(date);
        DateDay today = DateDay.today();
        if (day.after(today)) return null;
        if (summaryCache.containsKey(date)) return summaryCache.get(date);
        HealthSummaryItem summaryItem = HealthDataManager.getManager().getSummary(date);
        // A null from the database is cached as well, marking the day as checked.
        summaryCache.put(date, summaryItem);
        return summaryItem;
    }

    public static void updateUserGoalSteps(String config) {
        int val = parseStepGoal(config);
        // The first call always differs from the unread -1, so it always posts an event.
        if (val == userGoalSteps) {
            return;
        }
        userGoalSteps = val;
        // The event is posted on the main thread and flags that only the step goal changed.
        Rx.mainThread(new Runnable() {
            @Override
            public void run() {
                HealthDataUpdatedEvent event = new HealthDataUpdatedEvent();
                event.onlyUpdateStepGoal = true;
                RxBus.get().post(event);
            }
        });
    }

    public static void updateUserIsAllDayHR(String config) {
        boolean isAllDayOn = parseAllDayHREnabled(config);
        // When the flag is null, the code falls through, so the first call always creates the flag
        // and posts an event.
        if (allDayHRFlag != null && allDayHRFlag.get() == isAllDayOn)
            return;
        if (allDayHRFlag == null) {
            allDayHRFlag = new AtomicBoolean();
        }
        allDayHRFlag.set(isAllDayOn);
        Rx.mainThread(new Runnable() {
            @Override
            public void run() {
                HealthDataUpdatedEvent event = new HealthDataUpdatedEvent();
                event.onlyUpdateHRIsAllDay = true;
                RxBus.get().post(event);
            }
        });
    }

    /**
     * Holds a day's sleep chart. The indices come from SleepInfo's start and stop, and both stay 0
     * when no detail exists.
     */
    public static class SleepChartData {
        public int startIndex;
        public int endIndex;
        public DynamicDetailChartView.DynamicDetailChartData chartData;
    }
}
