package com.normezo.watch.companion.sport.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.normezo.watch.companion.sport.model.TrackData;
import com.normezo.watch.dataflow.chart.DynamicDetailChart;
import com.normezo.watch.dataflow.chart.DynamicDetailChartView;
import com.normezo.watch.dataflow.model.sport.bean.SportSummary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A sport detail's heart rates become the heart rate chart's series and axis. */
@RunWith(RobolectricTestRunner.class)
public class SportChartHelperTest {
    @Test
    public void heartRatesBecomeTheChartWithThePauseCutOut() {
        // as SportDataHelper builds it: 10 s from 1000, paused 1003-1004, a rate each second
        TrackData track = new TrackData();
        track.setTrackId(1000);
        track.setSportType(1);
        track.setTotalCostTime(8);
        track.setPauseList("1003,2,3,4,0");
        track.setTimeList("0;1;1;1;1;1;1;1;1;1");
        track.setHeartList("100;2;2;2;2;2;2;2;2;2");
        track.setHeartChartDataList();
        SportSummary summary = new SportSummary();
        summary.setRuntime(8);

        SportChartHelper helper = new SportChartHelper(RuntimeEnvironment.getApplication(), track, summary);
        DynamicDetailChartView.DynamicDetailChartData data = helper.loadData(2, 1);
        int[] times = new int[data.sportData.size()];
        float[] values = new float[times.length];
        for (int i = 0; i < times.length; i++) {
            times[i] = data.sportData.get(i).time;
            values[i] = data.sportData.get(i).value;
        }
        assertArrayEquals(new int[]{0, 1, 2, 3, 4, 5, 6, 7}, times);
        assertArrayEquals(new float[]{100, 102, 104, 110, 112, 114, 116, 118}, values, 0);
        assertFalse(data.isAllZeroData);

        DynamicDetailChart.SportChartAttr attr = helper.getSportChartAttr(2, 1, true);
        assertEquals(100, attr.minSportValue, 0);
        assertEquals(120, attr.maxSportValue, 0);
        assertArrayEquals(new String[]{"100", "104", "108", "112", "116", "120"}, attr.labelArrayY);
        assertEquals(8, attr.endTime);
        assertEquals("No heart rate data", attr.tips);
    }
}
