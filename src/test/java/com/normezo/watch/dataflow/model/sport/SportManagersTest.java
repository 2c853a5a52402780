package com.normezo.watch.dataflow.model.sport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.activeandroid.ActiveAndroid;
import com.google.gson.Gson;
import com.normezo.watch.dataflow.model.sport.bean.SportDetail;
import com.normezo.watch.dataflow.model.sport.bean.SportStatistics;
import com.normezo.watch.dataflow.model.sport.bean.SportSummary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SportManagersTest {
    private final SportSummaryManager summaries = SportSummaryManager.getManager();
    private final SportDetailManager details = SportDetailManager.getManager();

    @Test
    public void aWorkoutIsSavedListedReadBackAndDeletedInTheAppsDatabase() {
        assertEquals(RuntimeEnvironment.getApplication().getDatabasePath("hmwatchmanager.db").getPath(),
                ActiveAndroid.getDatabase().getPath());
        assertTrue(summaries.save(summary(1500000000L, 1, ",\"calorie\":12.5,\"dis\":5234.9,"
                + "\"child_list\":\"[{\\\"trackid\\\":1500000100000,\\\"type\\\":1001}]\"")));
        assertTrue(details.save(detail(1500000000L, "[70,72]")));

        assertEquals(1500000000L, summaries.getAll(System.currentTimeMillis() / 1000, 0, 20).get(0).getTrackid());
        SportSummary read = summaries.get(1500000000L, "watch", 1);
        assertEquals(13, read.getCal());
        assertEquals(5234, read.getDis());
        assertEquals("[<TrackId : 1500000100, Type : 1001>]", read.getChildList().toString());
        assertEquals("[70,72]", details.get(1500000000L, "watch").getBulkhr());

        summaries.deleteRecord(1500000000L, "watch", 1);
        details.deleteRecord(1500000000L, "watch");
        assertNull(summaries.get(1500000000L, "watch", 1));
        assertFalse(details.isDetailExist(1500000000L, "watch"));
    }

    @Test
    public void listingsLeaveOutChildAndMixTypesUnlessATypeIsAsked() {
        int[] types = {1, 1000, 1500, 2000, 2001};
        for (int i = 0; i < types.length; i++) {
            summaries.save(summary(100 * (i + 1), types[i], ""));
        }
        assertEquals("[2001, 1]", types(summaries.getAll(1000, 0, 10)));
        assertEquals("[1]", types(summaries.getAll(500, 0, 10)));
        assertEquals("[2001]", types(summaries.getAll(1000, 0, 1)));
        assertEquals("[1500]", types(summaries.getAll(1000, 1500, 10)));
        assertEquals(500, summaries.getLatest().getTrackid());
        assertEquals(2, summaries.getStat().getCount());
        assertTrue(summaries.hasDataByType(1500));
    }

    @Test
    public void statisticsSumTheSportsOwnDistanceAndOnlyPlausibleCaloriesWithinTheDays() {
        int[][] rows = {{100, 40000, 5}, {200, 300, 7}, {300, 200, 11}};
        String[] dates = {"2017-07-13", "2017-07-14", "2017-07-15"};
        for (int i = 0; i < rows.length; i++) {
            SportSummary summary = summary(rows[i][0], 11, "");
            summary.setCal(rows[i][1]);
            summary.setClimbDisDescend(rows[i][2]);
            summary.setDis(1000);
            summary.setRuntime(60);
            summary.setDate(dates[i]);
            summaries.save(summary);
        }
        SportStatistics stat = summaries.getStat(11, null, "2017-07-14");
        assertEquals("<Runtime : 120, Calories : 300.0, Distances : 12.0, Count : 2>", stat.toString());
        assertEquals(3000.0, summaries.getStat(-1).getDis(), 0);
        assertEquals(1, summaries.getStat(11, "2017-07-15", "bad").getCount());
    }

    @Test
    public void aRepeatedSummaryReplacesTheStoredOneWhileARepeatedDetailIsRefused() {
        summaries.save(summary(100, 1, ",\"dis\":1000"));
        summaries.save(summary(100, 1, ",\"dis\":2000"));
        assertEquals(2000, summaries.get(100, "watch", 1).getDis());
        assertEquals(1, summaries.getStat().getCount());

        assertTrue(details.save(detail(100, "first")));
        assertFalse(details.save(detail(100, "second")));
        assertTrue(details.saveAll(Arrays.asList(detail(100, "third"))));
        assertEquals("first", details.get(100, "watch").getBulkhr());
    }

    @Test
    public void aDetailTooLargeToReadAtOnceIsReadInColumnSlices() {
        SportDetail big = detail(100, "hr");
        String part = new String(new char[800 * 1024]).replace('\0', 'x');
        big.setBulkll(part);
        big.setBulktime(part + "t");
        big.setBulkbarometerAltitude(part + "b");
        big.setBulkpace(part + "p");
        details.save(big);

        SportDetail read = details.get(100, "watch");
        assertEquals(100, read.getTrackid());
        assertEquals(part + "p", read.getBulkpace());
        assertEquals("hr", read.getBulkhr());
    }

    private static SportSummary summary(long trackid, int type, String more) {
        String json = "{\"trackid\":" + trackid + ",\"source\":\"watch\",\"type\":" + type + more + "}";
        SportSummary summary = new Gson().fromJson(json, SportSummary.class);
        summary.setSourceData(json);
        summary.setDis((int) summary.getSourceDistance());
        return summary;
    }

    private static SportDetail detail(long trackid, String heartRate) {
        SportDetail detail = new SportDetail();
        detail.setTrackid(trackid);
        detail.setSource("watch");
        detail.setBulkhr(heartRate);
        return detail;
    }

    private static String types(List<SportSummary> list) {
        List<Integer> types = new ArrayList<>();
        for (SportSummary summary : list) {
            types.add(summary.getType());
        }
        return types.toString();
    }
}
