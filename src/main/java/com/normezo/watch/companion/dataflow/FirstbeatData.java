package com.normezo.watch.companion.dataflow;

import com.normezo.watch.companion.util.DateDay;
import com.normezo.watch.dataflow.model.firstbeat.SportLoadManager;
import com.normezo.watch.dataflow.model.firstbeat.VO2maxManager;
import com.normezo.watch.dataflow.model.firstbeat.bean.SportLoadDataItem;
import com.normezo.watch.dataflow.model.firstbeat.bean.VO2maxDataItem;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Firstbeat records (VO2max, sport load) as the charts ask for them: by day, and the VO2max
 * maxima of weeks and months. Records of past days, once found, are kept in memory; a later day
 * (today) is read again each time, as the watch may still change it.
 */
public class FirstbeatData {
    /** Sport types of the VO2max charts: running reads the run value, walking the walk value. */
    private static final int SPORT_TYPE_WALK = 6;

    private static final Map<String, VO2maxDataItem> vo2maxCache = Collections.synchronizedMap(new HashMap<String, VO2maxDataItem>());
    private static final Map<String, SportLoadDataItem> sportLoadCache = Collections.synchronizedMap(new HashMap<String, SportLoadDataItem>());

    /** Today, the last day of the charts (yyyy-MM-dd). */
    public static String getStopDay() {
        return DateDay.from(System.currentTimeMillis()).str();
    }

    /** The first day of the sport load chart: the earliest stored day, or today. */
    public static String getSportLoadStartDay() {
        SportLoadDataItem oldest = SportLoadManager.getManager().getOldest();
        return oldest == null ? getStopDay() : oldest.getDate();
    }

    /** The first day of the VO2max charts: the earliest stored day, or today. */
    public static String getVO2MaxStartDay(int sportType) {
        VO2maxDataItem oldest = VO2maxManager.getManager().getOldest();
        return oldest == null ? getStopDay() : oldest.getDate();
    }

    /** Whether any stored day has a VO2max value of the sport type. */
    public static boolean existVO2MaxData(int sportType) {
        for (VO2maxDataItem item : VO2maxManager.getManager().getAll("", getStopDay())) {
            if (valueOf(item, sportType) > 0) {
                return true;
            }
        }
        return false;
    }

    /** The VO2max of the day, null when there is none. */
    public static VO2maxDataItem requestVO2maxData(String date) {
        VO2maxDataItem item = vo2maxCache.get(date);
        if (item == null) {
            item = VO2maxManager.getManager().get(date);
            if (item != null && date.compareTo(getStopDay()) < 0) {
                vo2maxCache.put(date, item);
            }
        }
        return item;
    }

    /**
     * The highest VO2max of the sport type in the week (7 days) or the month that starts at
     * firstDay, as an item of that day; null when none of its days has one.
     */
    public static VO2maxDataItem requestVO2maxWeekMonthMax(int sportType, String firstDay, boolean isWeek) {
        DateDay start = DateDay.from(firstDay);
        String lastDay = (isWeek ? start.add(6) : start.getMonthEndDay()).str();
        VO2maxDataItem max = null;
        for (VO2maxDataItem item : VO2maxManager.getManager().getAll(firstDay, lastDay)) {
            if (valueOf(item, sportType) > 0 && (max == null || valueOf(item, sportType) > valueOf(max, sportType))) {
                max = item;
            }
        }
        if (max == null) {
            return null;
        }
        VO2maxDataItem result = new VO2maxDataItem();
        result.setDate(firstDay);
        result.setUpdateTime(max.getUpdateTime());
        result.setVo2maxRun(max.getVo2maxRun());
        result.setVo2maxWalk(max.getVo2maxWalk());
        return result;
    }

    /** The sport load of the day, null when there is none. */
    public static SportLoadDataItem requestSportLoadDayInfo(String date) {
        SportLoadDataItem item = sportLoadCache.get(date);
        if (item == null) {
            item = SportLoadManager.getManager().get(date);
            if (item != null && date.compareTo(getStopDay()) < 0) {
                sportLoadCache.put(date, item);
            }
        }
        return item;
    }

    /** Forgets the records kept in memory (the account's data is gone). */
    public static void clearAllCache() {
        vo2maxCache.clear();
        sportLoadCache.clear();
    }

    private static float valueOf(VO2maxDataItem item, int sportType) {
        return sportType == SPORT_TYPE_WALK ? item.getVo2maxWalk() : item.getVo2maxRun();
    }
}
