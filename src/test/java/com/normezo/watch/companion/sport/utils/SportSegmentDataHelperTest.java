package com.normezo.watch.companion.sport.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.normezo.watch.companion.sport.model.SportSegmentData;
import com.normezo.watch.companion.sport.model.TrackData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A sport detail's lap string becomes the segment rows that the segment pages show. */
@RunWith(RobolectricTestRunner.class)
public class SportSegmentDataHelperTest {
    private static final String LAPS = row(0, 300, 1000, 300, "0.3", 1) + ";" + row(1, 290, 1000, 590, "0.25", 1)
            + ";" + row(2, 150, 500, 740, "0.3", 1) + ";" + row(0, 60, 200, 60, "0.3", 0) + ";bad";

    /** index, cost time, distance, geohash, -, offset time, -, -, -, pace, max speed, -, ..., type */
    private static String row(int index, int cost, int distance, int offset, String pace, int type) {
        return index + "," + cost + "," + distance + ",wx4g0,0," + offset + ",0,0,0," + pace + ",0.2,0,0,0,0,0,0,0," + type;
    }

    private static String[] show(SportSegmentData data, List<Integer> keys, boolean km) {
        String[] values = new String[keys.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = SportSegmentDataHelper.getSegmentInfoValue(data, keys.get(i), km, false);
        }
        return values;
    }

    @Test
    public void lapsBecomeAutoAndManualRowsOfARun() {
        TrackData track = new TrackData();
        track.setSegmentInfo(LAPS);
        List<SportSegmentData> auto = track.getAutoSegmentDataList();
        assertEquals(3, auto.size());
        assertEquals(1, track.getManualSegmentDataList().size());

        List<Integer> keys = SportSegmentDataHelper.initSegmentTitleList(1, 0);
        assertArrayEquals(new String[]{"2", "1.00", "2.00", "04'10\"", "00:04:50", "2", "00:09:50", "-00:10"},
                show(auto.get(1), keys, true));
        // the last kilometre (a part of one) has no difference; miles
        assertArrayEquals(new String[]{"3", "0.31", "1.55", "08'02\"", "00:02:30", "3", "00:12:20", ""},
                show(auto.get(2), keys, false));
    }

    @Test
    public void swimColumnsFollowTheYardUnitAndDifferencesTheirSign() {
        SportSegmentData swim = new SportSegmentData();
        swim.setAvgPace(1.2f);
        swim.setDistance(100);
        assertEquals("02'00\"", SportSegmentDataHelper.getSegmentInfoValue(swim, SportSegmentDataHelper.KEY_SWIMMING_AVG_PACE, true, false));
        assertEquals("01'49\"", SportSegmentDataHelper.getSegmentInfoValue(swim, SportSegmentDataHelper.KEY_SWIMMING_AVG_PACE, true, true));
        assertEquals("100", SportSegmentDataHelper.getSegmentInfoValue(swim, SportSegmentDataHelper.KEY_SWIMMING_DISTANCE, false, false));
        assertEquals("109", SportSegmentDataHelper.getSegmentInfoValue(swim, SportSegmentDataHelper.KEY_SWIMMING_DISTANCE, false, true));
        assertEquals("--", SportSegmentDataHelper.getSegmentInfoValue(swim, SportSegmentDataHelper.KEY_STROKES, true, false));

        SportSegmentData lap = new SportSegmentData();
        lap.setAvgPace(0.3f);
        lap.setMaxPace(0.2f);
        lap.setTimeDifference(3725);
        assertEquals("12.00", SportSegmentDataHelper.getSegmentInfoValue(lap, SportSegmentDataHelper.KEY_AVG_SPEED, true, false));
        assertEquals("11.18", SportSegmentDataHelper.getSegmentInfoValue(lap, SportSegmentDataHelper.KEY_MAX_SPEED, false, false));
        assertEquals("+1:02:05", SportSegmentDataHelper.getSegmentInfoValue(lap, SportSegmentDataHelper.KEY_TIME_DIFFERENCE, true, false));
    }
}
