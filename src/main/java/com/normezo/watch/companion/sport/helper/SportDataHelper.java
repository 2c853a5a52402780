/*
 * Static helpers that add three in-memory caches over the local sport summary and detail managers:
 * per-day statistics, weekly or monthly statistics, and up to 12 built TrackData objects keyed by
 * track id and source. Statistic lookups check their cache first and query SportSummaryManager on
 * a miss, caching only non-null results. checkTrackData makes sure a summary and its details exist
 * locally, downloading them through SportDataAPI when absent, then builds and caches TrackData
 * through buildTrackData, which getCacheTrackData also uses on a miss. Running statistics are kept
 * separately as JSON through Box, and the caches last until clearCachedAll or clearCachedStat
 * empties them.
 */
package com.normezo.watch.companion.sport.helper;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.normezo.watch.companion.account.UserInfoManager;
import com.normezo.watch.companion.sport.api.SportDataAPI;
import com.normezo.watch.companion.sport.model.TrackData;
import com.normezo.watch.companion.sport.utils.SportChartHelper;
import com.normezo.watch.companion.sport.utils.SportType;
import com.normezo.watch.companion.util.Box;
import com.normezo.watch.companion.util.DateDay;
import com.normezo.watch.dataflow.model.sport.SportDetailManager;
import com.normezo.watch.dataflow.model.sport.SportSummaryManager;
import com.normezo.watch.dataflow.model.sport.bean.SportDetail;
import com.normezo.watch.dataflow.model.sport.bean.SportStatistics;
import com.normezo.watch.dataflow.model.sport.bean.SportSummary;
import com.normezo.watch.util.Log;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * All state is static, so every caller in the process shares the same caches.
 */
public class SportDataHelper {

    /**
     * Built TrackData keyed by getDetailUniqueKey; the no-argument LinkedHashMap keeps insertion
     * order, so reading an entry does not refresh it and the earliest inserted entry is dropped
     * first.
     */
    private static HashMap<String, TrackData> trackDataCache = new LinkedHashMap<String, TrackData>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry eldest) {
            // Checked after each put: once a 13th entry is added the eldest is removed, which caps
            // the cache at 12 entries.
            return size() > 12;
        }
    };

    /**
     * Per-day statistics keyed as day, "-", then sport type, and filled by requestSportStatData.
     */
    private static Map<String, SportStatistics> sportStatCache = new HashMap<>();
    /**
     * Week or month statistics keyed by buildStatKey, and filled by requestStatWeeklyMonthly.
     */
    private static Map<String, SportStatistics> weeklyMonthlyStatCache = new ConcurrentHashMap<>();

    /**
     * Returns the date of the oldest stored summary for this type, or today when there is no
     * summary or its date is empty, so callers always get a day string.
     */
    public static String getStartDay(int sportType) {
        SportSummary sportSummary = SportSummaryManager.getManager().getOldest(sportType);
        String startDay = null;
        if (sportSummary != null) {
            startDay = sportSummary.getDate();
        }
        if (TextUtils.isEmpty(startDay)) {
            startDay = getStopDay();
        }
        return startDay;
    }

    public static String getStopDay() {
        return DateDay.today().str();
    }

    public static SportStatistics requestSportStatData(int sportType, String day) {
        // Days after today return null before the cache is touched, so they are never cached.
        if (DateDay.from(day).after(DateDay.today())) {
            return null;
        }
        String key = day + "-" + sportType;
        if (sportStatCache.containsKey(key)) {
            return sportStatCache.get(key);
        }
        // A one-day range, with day as both the start and the end.
        SportStatistics statistics =
                SportSummaryManager.getManager().getStat(sportType, day, day);
        // Null results are not cached, so a day without data is queried again on every call.
        if (statistics != null) {
            sportStatCache.put(key, statistics);
        }
        return statistics;
    }

    public static SportStatistics requestStatWeeklyMonthly(int sportType, String day,
                                                           boolean isWeekly) {
        DateDay dateDay = DateDay.from(day);
        // The key names the week or month that contains day, not day itself, so a later call with
        // any other day of that period returns whatever was cached first.
        String key = SportDataHelper.buildStatKey(dateDay, isWeekly, sportType);
        if (weeklyMonthlyStatCache.containsKey(key)) {
            return weeklyMonthlyStatCache.get(key);
        }
        SportStatistics statistics;
        if (isWeekly) {
            // Seven days inclusive: day through day plus 6.
            statistics = SportSummaryManager.getManager().getStat(
                    sportType,
                    day,
                    dateDay.add(6)
                            .str()
            );
        } else {
            // The range runs from day to the last day of its month.
            statistics = SportSummaryManager.getManager().getStat(
                    sportType,
                    day,
                    dateDay.getMonthEndDay().str()
            );
        }
        if (statistics != null) {
            weeklyMonthlyStatCache.put(key, statistics);
        }
        return statistics;
    }

    /**
     * Reads the statistics stored by saveRunningStat; a missing or empty string yields null, while
     * malformed JSON makes Gson throw.
     */
    public static SportStatistics getLocalRunningStat() {
        String json = Box.getRunningStat();
        Log.d("RunningHelper", "GetLocalRunningStat : " + json);
        SportStatistics statistics = null;
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            statistics = gson.fromJson(json, SportStatistics.class);
        }
        return statistics;
    }

    /**
     * Serialises the whole object with Gson and overwrites the copy stored in Box.
     */
    public static void saveRunningStat(@NonNull SportStatistics statistics) {
        Gson gson = new Gson();
        String json = gson.toJson(statistics);
        Box.putRunningStat(json);
        Log.d("RunningHelper", "SaveRunningStat : " + json);
    }

    /**
     * The type is used only on a cache miss, so a cached entry is returned as it is, whatever type
     * is asked for. When no detail is stored, the result is an empty TrackData that is not cached.
     */
    public static TrackData getCacheTrackData(long trackId, String source, int type) {
        TrackData data = trackDataCache.get(getDetailUniqueKey(trackId, source));
        if (data == null) {
            Log.d("RunningHelper", "Cache not has TrackData:" + trackId);
            SportDetail sportDetail =
                    SportDetailManager.getManager().get(trackId, source);
            // buildTrackData also puts its result into the cache, so the next call for this key
            // finds it there.
            data = buildTrackData(sportDetail, type);
        }
        return data;
    }

    /**
     * Never returns null: a null detail yields a blank TrackData that is left out of the cache.
     * Otherwise the summary for the same track, source and type supplies the totals and average
     * heart rate, the detail supplies the sample lists, and chart data is derived after that.
     */
    private static TrackData buildTrackData(SportDetail sportDetail, int sportType) {
        TrackData trackData = new TrackData();
        if (sportDetail != null) {
            long trackId = sportDetail.getTrackid();
            String source = sportDetail.getSource();
            SportSummary summary = SportSummaryManager.getManager().get(
                    trackId,
                    source,
                    sportType
            );

            trackData.setTrackId(sportDetail.getTrackid());
            trackData.setSportType(sportType);
            trackData.setVersion(sportDetail.getV());
            // Both version fields take the same v value from the detail.
            trackData.setDetailVersion(sportDetail.getV());
            trackData.setTotalDistance(summary.getDis());
            trackData.setTotalCostTime(summary.getRuntime());
            trackData.setTotalAltiDown(summary.getAltitudeDescend());
            trackData.setTotalAltiUp(summary.getAltitudeAscend());

            int age = UserInfoManager.get().getBirthday().getAge();
            trackData.setUserAge(age);
            // The over-threshold heart rate is 80% of 220 minus age, truncated: age 30 gives
            // (220-30)*0.8 = 152. An age of 0 or less falls back to 150.
            if (age > 0) {
                trackData.setOverHeart((int) ((220 - age) * 0.8));
            } else {
                trackData.setOverHeart(150);
            }

            trackData.setPauseList(sportDetail.getBulkpause());
            trackData.setPointLocationList(sportDetail.getBulkll());
            trackData.setTimeList(sportDetail.getBulktime());
            trackData.setFlagList(sportDetail.getBulkflag());
            trackData.setPaceList(sportDetail.getBulkpace());
            trackData.setDistanceList(sportDetail.getBulkdistance());
            trackData.setAltitudeList(sportDetail.getBulkal());
            trackData.setBarometerAltitude(sportDetail.getBulkbarometerAltitude());
            trackData.setMarkedList(sportDetail.getKilomarked(), sportDetail.getMilemarked());
            trackData.setHeartList(sportDetail.getBulkhr());
            trackData.setAveHeartRate(summary.getAvgHr());
            trackData.setSegmentInfo(sportDetail.getLap());

            // When the detail has a speed string, the speed chart is built from it and the pace
            // chart call receives true; otherwise the no-argument speed form and false are used.
            String speed = sportDetail.getSpeed();
            if (!TextUtils.isEmpty(speed)) {
                trackData.setSpeedChartDataList(speed);
                trackData.setPaceChartDataList(true);
            } else {
                trackData.setSpeedChartDataList();
                trackData.setPaceChartDataList(false);
            }

            // These chart builders take no input here, so they can only draw on data already
            // stored in trackData above and must stay after those setters.
            trackData.setHeartChartDataList();
            // The altitude, body-state, gait, stroke-speed and cadence charts are filled only for
            // types the helpers accept, and stay unset for all other types.
            if (SportType.isShowAltitude(sportType)) {
                trackData.setAltiChartDataList();
            }
            trackData.setHeartProgressList();

            if (SportChartHelper.isSupportBodyStateChart(sportType)) {
                trackData.setPerformanceChartDataList(sportDetail.getPerformanceStatus());
            }

            if (SportChartHelper.isSupportStepFrequencyChart(sportType)
                    || SportChartHelper.isSupportStrideChart(sportType)) {
                trackData.setFrequencyChartDataList(sportDetail.getBulkgait());
            }

            if (SportChartHelper.isSupportStokeSpeedChart(sportType)) {
                trackData.setStrokeSpeedChartDataList(sportDetail.getStrokeSpeed());
            }

            if (SportChartHelper.isSupportCadenceChart(sportType)) {
                trackData.setCadenceChartDataList(sportDetail.getCadence());
            }

            // Caches the result under the detail's own id and source, replacing any earlier entry
            // with that key.
            trackDataCache.put(
                    getDetailUniqueKey(
                            sportDetail.getTrackid(),
                            sportDetail.getSource()
                    ),
                    trackData
            );
        }
        return trackData;
    }

    /**
     * For example, id 42 with source "abc" gives "42-abc".
     */
    public static String getDetailUniqueKey(long id, String source) {
        return id + "-" + source;
    }

    /**
     * Returns true only when the summary exists, either locally or after a download, and every
     * detail it needs could be loaded and turned into TrackData. It calls SportDataAPI, so it runs
     * on the calling thread until those calls return.
     */
    public static boolean checkTrackData(Context context, @NonNull SportSummary info) {
        // Ids of zero or below count as absent.
        if (info.getTrackid() <= 0)
            return false;
        SportSummaryManager manager = SportSummaryManager.getManager();
        SportSummary sportSummary = manager.get(info.getTrackid(), info.getSource(),
                info.getType());
        // On a local miss the history is fetched; only its first item is saved, and the summary is
        // then read back from the manager.
        if (sportSummary == null) {
            SportDataAPI.SportHistoryResult result =
                    SportDataAPI.getHistory(context, info.getTrackid(), info.getSource());
            if (result.success && !result.summaryItems.isEmpty()) {
                manager.save(result.summaryItems.get(0));
                sportSummary = manager.get(info.getTrackid(), info.getSource(),
                        info.getType());
            }
        }
        // The summary is still missing, either because the fetch failed or because it returned
        // nothing usable.
        if (sportSummary == null) {
            return false;
        }
        boolean allExist = true;
        // A complex type is checked through each child's own id and type, using the parent's
        // source. The non-short-circuit &= keeps checking later children after a failure, and an
        // empty child list leaves the result true.
        if (SportType.isComplexSportType(info.getType())) {
            for (SportSummary.ChildItem childItem : sportSummary.getChildList()) {
                allExist &= checkDetail(
                        context,
                        childItem.getTrackid(),
                        info.getSource(),
                        childItem.getType()
                );
            }
        } else {
            allExist &= checkDetail(context, info.getTrackid(), info.getSource(), info.getType());
        }
        return allExist;
    }

    /**
     * Lookup order is the cache, then the local database, then a SportDataAPI download; each
     * success ends with the TrackData cached under trackId-source.
     */
    @WorkerThread
    private static boolean checkDetail(Context context, long trackId, String source, int sportType) {
        Log.d("RunningHelper", "Check Detail : [" + trackId + ", " + source + ", " + sportType + "]");
        if (trackId <= 0)
            return false;
        if (trackDataCache.containsKey(getDetailUniqueKey(trackId, source))) {
            Log.d("RunningHelper", "Cache Has Trackdata." + trackId);
            return true;
        }

        if (SportDetailManager.getManager().isDetailExist(trackId, source)) {
            TrackData trackData = buildTrackData(SportDetailManager.getManager().get(trackId,
                            source),
                    sportType);
            if (trackData != null) {
                Log.d("RunningHelper", "Cache Trackdata.");
                trackDataCache.put(getDetailUniqueKey(trackId, source), trackData);
                return true;
            } else {
                return false;
            }
        } else {
            SportDataAPI.SportDetailResult result = SportDataAPI.getDetail(context, trackId,
                    source);
            if (result.success && result.detail != null) {
                // The downloaded detail gets the synced value 3072 before it is saved, so it is
                // stored with that value.
                result.detail.setSynced(3072);
                // If saving fails the method falls through to false; on success the detail is read
                // back from the manager instead of being used directly.
                if (SportDetailManager.getManager().save(result.detail)) {
                    SportDetail sportDetail = SportDetailManager.getManager().get(
                            trackId,
                            source
                    );
                    TrackData trackData = buildTrackData(sportDetail, sportType);
                    if (trackData != null) {
                        Log.d("RunningHelper", "Cache Trackdata.");
                        trackDataCache.put(getDetailUniqueKey(trackId, source), trackData);
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Weekly requests use the week key and all others the month key, each followed by "-" and the
     * sport type.
     */
    @NonNull
    private static String buildStatKey(DateDay dateDay, boolean isWeekly, int sportType) {
        return isWeekly
                ? getWeekKey(dateDay) + "-" + sportType
                : getMonthKey(dateDay) + "-" + sportType;
    }

    /**
     * Calendar.MONTH is zero-based, so any January day gives "<year>-0-month".
     */
    private static String getMonthKey(DateDay dateDay) {
        return dateDay.year() + "-" + dateDay.calendar().get(Calendar.MONTH) + "-month";
    }

    private static String getWeekKey(DateDay dateDay) {
        // The week number follows the Calendar's rules for the first day of the week. The year is
        // the one that the week belongs to, which may differ from the day's year at year ends.
        return dateDay.weekYear() + "-" + dateDay.calendar().get(Calendar.WEEK_OF_YEAR) + "-week";
    }

    /**
     * Empties all three caches.
     */
    public static void clearCachedAll() {
        trackDataCache.clear();
        clearCachedStat();
    }

    /**
     * Empties only the two statistic caches and leaves trackDataCache intact.
     */
    public static void clearCachedStat() {
        Log.i("RunningHelper", "Clear Cached Stat Data!!");
        sportStatCache.clear();
        weeklyMonthlyStatCache.clear();
    }
}
