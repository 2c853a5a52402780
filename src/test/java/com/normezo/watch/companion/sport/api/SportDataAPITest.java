package com.normezo.watch.companion.sport.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.normezo.watch.companion.cloud.Cloud;
import com.normezo.watch.companion.cloud.CloudClient;
import com.normezo.watch.companion.cloud.SignedInCloud;
import com.normezo.watch.dataflow.model.sport.SportSummaryManager;
import com.normezo.watch.dataflow.model.sport.bean.SportSummary;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Sport records the watch uploaded to the cloud (through the app's cloud client) come back through
 * SportDataAPI: the month's history of every source, one detail, the totals, and a deletion.
 */
@RunWith(RobolectricTestRunner.class)
public class SportDataAPITest {
    private static final String RUN = "run.watch.normezo.com";
    private static final long TRACK = 1500000000L; // 2017-07-14
    private final Context mContext = RuntimeEnvironment.getApplication();
    private SignedInCloud mCloud;

    @Before
    public void setUp() throws Exception {
        mCloud = SignedInCloud.start();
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
    public void uploadedRecordsComeBackFromTheCloud() throws Exception {
        upload(Cloud.urlSportHistory(), "{\"trackid\":" + TRACK + ",\"source\":\"" + RUN + "\",\"type\":1,"
                + "\"dis\":5012.7,\"calorie\":301.6,\"run_time\":1800,\"avg_heart_rate\":140.4}");
        upload(Cloud.urlSportHistory(), "{\"trackid\":" + (TRACK + 86400) + ",\"source\":"
                + "\"run.watch.everest.normezo.com\",\"type\":9,\"dis\":20000,\"calorie\":400,\"run_time\":3600}");
        upload(Cloud.urlSportDetail(), "{\"trackid\":" + TRACK + ",\"source\":\"" + RUN + "\","
                + "\"bulkll\":\"3000000000,12000000000;100,-200\",\"bulktime\":\"0;5\",\"bulkflag\":\"1;1\"}");

        SportDataAPI.SportHistoryResult history = mCloud.call(() -> SportDataAPI.getHistory(mContext, "2017-07", "2017-07"));
        assertTrue(history.success);
        assertEquals(2, history.summaryItems.size());
        SportSummary run = history.summaryItems.get(0);
        assertEquals(5012, run.getDis());
        assertEquals(302, run.getCal());
        assertEquals(140, run.getAvgHr());
        SportSummaryManager.getManager().saveAll(history.summaryItems);
        assertEquals(1800, SportSummaryManager.getManager().get(TRACK, RUN, 1).getRuntime());

        SportDataAPI.SportDetailResult detail = mCloud.call(() -> SportDataAPI.getDetail(mContext, TRACK, RUN));
        assertTrue(detail.success);
        assertEquals("0;5", detail.detail.getBulktime());
        SportDataAPI.SportStatisticsResult stat = mCloud.call(() -> SportDataAPI.getStatistics(mContext));
        assertEquals(2, stat.stat.getCount());
        assertEquals(25012.7, stat.stat.getDis(), 0.01);

        assertTrue(mCloud.call(() -> SportDataAPI.deleteSportRecord(mContext, TRACK, RUN)));
        assertFalse(mCloud.call(() -> SportDataAPI.getDetail(mContext, TRACK, RUN)).success);
        SportDataAPI.SportHistoryResult gone = mCloud.call(() -> SportDataAPI.getHistory(mContext, TRACK, RUN));
        assertTrue(gone.success);
        assertTrue(gone.summaryItems.isEmpty());
    }

    @Test
    public void aDetailThatDoesNotParseIsNoSuccess() throws Exception {
        upload(Cloud.urlSportDetail(), "{\"trackid\":" + TRACK + ",\"source\":\"" + RUN + "\",\"bulktime\":{\"0\":5}}");
        assertFalse(mCloud.call(() -> SportDataAPI.getDetail(mContext, TRACK, RUN)).success);
    }
}
