package com.normezo.watch.dataflow.model.health.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataAnalysisTest {
    private static final PersonInfo PERSON = new PersonInfo(1, 30, 170, 70f);

    /** A day of minutes standing still. */
    private static byte[] day() {
        byte[] data = new byte[4320];
        for (int i = 0; i < 1440; i++) {
            data[i * 3] = Const.MODE_STAND;
        }
        return data;
    }

    /** Minutes from..to-1 of the day in this mode, with these steps each. */
    private static byte[] set(byte[] data, int from, int to, int mode, int steps) {
        for (int i = from; i < to; i++) {
            data[i * 3] = (byte) mode;
            data[i * 3 + 2] = (byte) steps;
        }
        return data;
    }

    private static DaySportData analyse(byte[] before, byte[] day, byte[] after) {
        DaySportData result = new DaySportData("2020-03-02", day, null);
        DataAnalysis.dataPostProcess(PERSON, before == null ? null : new DaySportData("2020-03-01", before, null),
                result, new DaySportData("2020-03-03", after, null), 0, 0, 0);
        return result;
    }

    @Test
    public void aDaysMinutesBecomeItsNightsSleepStagesAndActivities() {
        byte[] before = set(day(), 23 * 60, 1440, Const.SLEEP_MODE_LIGHT, 0);
        byte[] today = set(day(), 0, 180, Const.SLEEP_MODE_DEEP, 0);
        set(today, 180, 190, Const.SLEEP_MODE_AWAKE, 0);
        set(today, 190, 420, Const.SLEEP_MODE_LIGHT, 0);
        set(today, 480, 510, Const.MODE_WALK, 100);
        DaySportData d = analyse(before, today, null);

        SleepInfo sleep = d.getSleepInfo();
        assertEquals(1380, sleep.getStartIndex());
        assertEquals(1440 + 419, sleep.getStopIndex());
        assertEquals("[Stage<1380-1439 mode 4>, Stage<1440-1619 mode 5>, Stage<1620-1629 mode 7>, "
                + "Stage<1630-1859 mode 4>]", sleep.getStageSleep().toString());
        long midnight = TimeHelper.convert2Seconds(2020, 3, 2);
        assertEquals("23:00", TimeHelper.formatTime24WithoutSecond(midnight + (sleep.getStartIndex() - 1440) * 60L, false));
        assertEquals("[Active<480-510 mode 1, 3000 steps, 74 kcal>]", d.getStepsInfo().getActiveList().toString());
        assertEquals(1000, d.getStepsPer10Min().get(48).getStep());
    }

    @Test
    public void sleepBelongsToTheDayItEndsInAndStepsAreCutAtMidnight() {
        // a night from 21:00 is the next day's; a walk over midnight counts from 00:00
        byte[] before = set(day(), 1430, 1440, Const.MODE_WALK, 100);
        byte[] today = set(day(), 21 * 60, 1440, Const.SLEEP_MODE_LIGHT, 0);
        set(today, 0, 10, Const.MODE_WALK, 100);
        set(today, 600, 604, Const.MODE_WALK, 100);
        set(today, 700, 710, Const.MODE_WALK, 150);
        set(today, 800, 810, Const.MODE_SIT, 20);
        byte[] after = set(day(), 0, 300, Const.SLEEP_MODE_DEEP, 0);
        DaySportData d = analyse(before, today, after);
        assertEquals(0, d.getSleepInfo().getStopIndex());
        assertEquals(0, d.getSleepInfo().getStageSleep().size());
        // 4 minutes are no activity; 150 steps a minute is a run
        assertEquals("[Active<0-10 mode 1, 1000 steps, 24 kcal>, Active<700-710 mode 2, 1500 steps, 74 kcal>, "
                + "Active<800-810 mode 0, 200 steps, 4 kcal>]", d.getStepsInfo().getActiveList().toString());

        DaySportData tomorrow = new DaySportData("2020-03-03", after, null);
        DataAnalysis.dataPostProcess(PERSON, new DaySportData("2020-03-02", today, null), tomorrow, null, 0, 0, 0);
        assertEquals(1440 - 180, tomorrow.getSleepInfo().getStartIndex());
        assertEquals(1440 + 299, tomorrow.getSleepInfo().getStopIndex());

        // without the day to hold the results nothing runs; a day without data reads as no data
        DataAnalysis.dataPostProcess(PERSON, null, null, null, 0, 0, 0);
        assertNull(new DaySportData("2020-03-02", new byte[10], null).getStepsPer10Min());
        byte[] modeAndHeartRate = new DaySportData("2020-03-04", null, null).extractHeartRateWithMode();
        assertEquals(0x7e, modeAndHeartRate[0]);
        assertEquals(0, modeAndHeartRate[1]);
    }
}
