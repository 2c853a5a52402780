package com.normezo.watch.dataflow.model.health;

import com.normezo.watch.companion.account.UserInfo;
import com.normezo.watch.companion.account.UserInfoManager;
import com.normezo.watch.companion.util.DateDay;
import com.normezo.watch.dataflow.model.health.bean.HealthDataItem;
import com.normezo.watch.dataflow.model.health.process.Const;
import com.normezo.watch.dataflow.model.health.process.DataAnalysis;
import com.normezo.watch.dataflow.model.health.process.DaySportData;
import com.normezo.watch.dataflow.model.health.process.HeartRateDetailsInfo;
import com.normezo.watch.dataflow.model.health.process.PersonInfo;
import com.normezo.watch.dataflow.model.health.process.SleepInfo;
import com.normezo.watch.dataflow.model.health.process.StageSleep;

/**
 * A stored day of health data run through the health analysis (DataAnalysis) for the user.
 */
public class AnalysisUtils {
    /** Zones 0..5 by share of the maximum heart rate (220 - age): 90, 80, 70, 60, 50 percent; 6 sleep. */
    private static final int[] ZONE_PERCENT = {90, 80, 70, 60, 50};
    private static final int ZONES = 7;

    /**
     * The day's analysed data (its night's sleep, its activities) from the stored day and its
     * neighbours, or null when the day has no stored data.
     */
    public static DaySportData getDaySleepInfo(String date) {
        HealthDataManager manager = HealthDataManager.getManager();
        HealthDataItem item = manager.get(date);
        if (item == null) {
            return null;
        }
        DateDay day = DateDay.from(date);
        DaySportData data = new DaySportData(date, item.getData(), item.getHeartRateData());
        DataAnalysis.dataPostProcess(person(), load(manager, day.yesterday().str()), data,
                load(manager, day.tomorrow().str()), 0, 0, 0);
        return data;
    }

    /**
     * The day's minutes as (mode, heart rate) and the share of its measured minutes in each zone for
     * a wearer of age; the evening's sleep comes from the next day's analysis. Null without data.
     */
    public static HeartRateDetailsInfo processAllDayHR(String date, int age, DaySportData day, DaySportData nextDay) {
        byte[] minutes = day == null ? null : day.extractHeartRateWithMode();
        if (minutes == null) {
            return null;
        }
        boolean[] asleep = new boolean[Const.MINUTES_PER_DAY];
        markSleep(asleep, day.getSleepInfo(), Const.MINUTES_PER_DAY);
        if (nextDay != null) {
            markSleep(asleep, nextDay.getSleepInfo(), 0);
        }
        int max = 220 - age;
        int[] counts = new int[ZONES];
        int measured = 0;
        for (int minute = 0; minute < Const.MINUTES_PER_DAY; minute++) {
            int rate = minutes[minute * 2 + 1] & 0xff;
            if (rate == 0) {
                continue;
            }
            measured++;
            int zone = ZONE_PERCENT.length;
            if (asleep[minute]) {
                zone = ZONES - 1;
            } else {
                for (int i = 0; i < ZONE_PERCENT.length; i++) {
                    if (rate * 100 >= ZONE_PERCENT[i] * max) {
                        zone = i;
                        break;
                    }
                }
            }
            counts[zone]++;
        }
        int[] percents = new int[ZONES];
        for (int i = 0; i < ZONES; i++) {
            percents[i] = measured == 0 ? 0 : counts[i] * 100 / measured;
        }
        HeartRateDetailsInfo info = new HeartRateDetailsInfo();
        info.setRegulateHeartRate(minutes);
        info.setHeartRateIntervalPercent(percents);
        return info;
    }

    /** Marks the light and deep sleep minutes of sleep that fall on the day starting at index dayStart. */
    private static void markSleep(boolean[] asleep, SleepInfo sleep, int dayStart) {
        if (sleep == null) {
            return;
        }
        for (StageSleep stage : sleep.getStageSleep()) {
            if (stage.mode != Const.SLEEP_MODE_LIGHT && stage.mode != Const.SLEEP_MODE_DEEP) {
                continue;
            }
            for (int index = Math.max(stage.start, dayStart); index <= stage.stop && index < dayStart + Const.MINUTES_PER_DAY; index++) {
                asleep[index - dayStart] = true;
            }
        }
    }

    private static DaySportData load(HealthDataManager manager, String date) {
        HealthDataItem item = manager.get(date);
        return item == null ? null : new DaySportData(date, item.getData(), item.getHeartRateData());
    }

    private static PersonInfo person() {
        UserInfo info = UserInfoManager.get();
        return new PersonInfo(info.getGender(), info.getBirthday().getAge(), info.getHeight(), info.getWeight());
    }
}
