package com.normezo.watch.companion.sport.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.normezo.watch.companion.cloud.Cloud;
import com.normezo.watch.companion.cloud.CloudClient;
import com.normezo.watch.companion.cloud.SignedInCloud;
import com.normezo.watch.companion.sport.SportRecords;
import com.normezo.watch.dataflow.model.sport.SportDetailManager;
import com.normezo.watch.dataflow.model.sport.bean.SportSummary;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A record that is only in the cloud is fetched, stored and its track cached by SportDataHelper. */
@RunWith(RobolectricTestRunner.class)
public class SportDataHelperTest {
    private static final String RUN = "run.watch.normezo.com";
    private static final long TRACK = 1500000000L;
    private final Context mContext = RuntimeEnvironment.getApplication();
    private SignedInCloud mCloud;

    @Before
    public void setUp() throws Exception {
        mCloud = SignedInCloud.start();
        SportDataHelper.clearCachedAll();
    }

    @After
    public void tearDown() {
        mCloud.stop();
    }

    private void upload(String url, String json) throws Exception {
        assertTrue(mCloud.call(() -> CloudClient.doRequest(mContext,
                CloudClient.newPost(url, json, CloudClient.CONTENT_TYPE_JSON)).isSuccessful()));
    }

    @Test
    public void aCloudRecordIsFetchedStoredAndItsTrackCached() throws Exception {
        upload(Cloud.urlSportHistory(), "{\"trackid\":" + TRACK + ",\"source\":\"" + RUN + "\",\"type\":1,"
                + "\"dis\":5012.7,\"calorie\":301.6,\"run_time\":1800}");
        upload(Cloud.urlSportDetail(), "{\"trackid\":" + TRACK + ",\"source\":\"" + RUN + "\","
                + "\"bulkll\":\"3000000000,12000000000;100,-200\",\"bulktime\":\"0;5\",\"bulkflag\":\"1;1\"}");
        SportSummary wanted = new SportSummary();
        wanted.setTrackid(TRACK);
        wanted.setSource(RUN);
        wanted.setType(1);
        assertEquals(-1, SportDataHelper.getCacheTrackData(TRACK, RUN, 1).getTrackId());

        assertTrue(mCloud.call(() -> SportDataHelper.checkTrackData(mContext, wanted)));
        assertTrue(SportDetailManager.getManager().isDetailExist(TRACK, RUN));
        assertEquals(TRACK, SportDataHelper.getCacheTrackData(TRACK, RUN, 1).getTrackId());

        SportDataHelper.clearCachedAll();
        wanted.setTrackid(TRACK + 1);
        assertFalse(mCloud.call(() -> SportDataHelper.checkTrackData(mContext, wanted)));
    }

    @Test
    public void aLateDecemberWeekGetsItsOwnStatisticsNotThoseOfTheYearsFirstWeek() {
        SportRecords.summary(1514894400L, 1, ",\"dis\":1000"); // 2018-01-02
        SportRecords.summary(1546257600L, 1, ",\"dis\":3000"); // 2018-12-31
        assertEquals(1000, SportDataHelper.requestStatWeeklyMonthly(1, "2018-01-01", true).getDis(), 0);
        // the week from Sunday 2018-12-30 is the calendar's week 1 of 2019
        assertEquals(3000, SportDataHelper.requestStatWeeklyMonthly(1, "2018-12-30", true).getDis(), 0);
    }
}
