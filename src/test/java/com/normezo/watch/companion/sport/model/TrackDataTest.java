package com.normezo.watch.companion.sport.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The pause rules of a sport detail: which pauses count and how they are cut out of chart times. */
@RunWith(RobolectricTestRunner.class)
public class TrackDataTest {
    @Test
    public void pausesUpToAZeroOneAreCutOutAndTicksEndAtTheRecordedTime() {
        TrackData track = new TrackData();
        track.setTrackId(1000);
        track.setTotalCostTime(10);
        // a malformed entry is skipped; the zero-length pause ends the list, so 1009 is no pause
        track.setPauseList("1002,2,0,0,0;bad,1;1006,1,0,0,0;1008,0,0,0,0;1009,5,0,0,0");
        assertEquals(3, track.getTotalPauseTime());

        StringBuilder speeds = new StringBuilder("0,1");
        for (int i = 1; i <= 14; i++) {
            speeds.append(";1,1");
        }
        track.setSpeedChartDataList(speeds.toString());
        List<TrackData.ChartIndexData> chart = track.getSpeedChartDataList();
        int[] indexes = new int[chart.size()];
        for (int i = 0; i < indexes.length; i++) {
            indexes[i] = chart.get(i).getIndex();
        }
        // ticks 2, 3 and 6 fall in pauses; tick 14 is past 10 s + 3 s of pauses
        assertArrayEquals(new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10}, indexes);
        assertEquals(3.6f, chart.get(0).getValue(), 0);
    }
}
