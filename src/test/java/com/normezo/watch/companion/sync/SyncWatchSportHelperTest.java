package com.normezo.watch.companion.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.normezo.watch.companion.sport.event.SportHistoryUpdatedEvent;
import com.normezo.watch.companion.util.RxBus;
import com.normezo.watch.dataflow.model.firstbeat.SportLoadManager;
import com.normezo.watch.dataflow.model.firstbeat.VO2maxManager;
import com.normezo.watch.dataflow.model.sport.SportSummaryManager;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.DataTransportService;
import com.normezo.watch.transport.NewProcessTestRunner;
import com.normezo.watch.transport.ServiceHost;
import com.normezo.watch.transport.TransportDataItem;
import com.solvodor.iwds.datatransactor.StandInWatch;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(NewProcessTestRunner.class)
public class SyncWatchSportHelperTest {

    private static void watchUploads(String owner, String action, String data) {
        DataBundle bundle = new DataBundle();
        bundle.putString("key_owner", owner);
        bundle.putString("key_action", action);
        bundle.putString("key_data", data);
        StandInWatch.get().send(DataTransportService.TRANSACTOR_UUID,
                new TransportDataItem("com.normezo.watch.http-support.manager", action, bundle));
    }

    @Test
    public void sportRecordsTheWatchUploadsAreStoredAndANewSummaryPostsAHistoryUpdate() throws Exception {
        List<Object> events = new CopyOnWriteArrayList<>();
        RxBus.get().toObservable().subscribe(events::add);
        ServiceHost.startTransportService();

        watchUploads("com.normezo.watch.sport", "com.normezo.watch.sport.upload_summary",
                "{\"trackid\":1500000000,\"source\":\"watch\",\"type\":1,\"calorie\":12.5}");
        watchUploads("com.normezo.watch.newsport", "com.normezo.watch.sport.upload_vo2_max_config",
                "{\"date\":\"2017-07-14\",\"updateTime\":5,\"vo2maxRun\":44.6}");
        watchUploads("com.normezo.watch.sport", "com.normezo.watch.sport.upload_sport_tha_info_config",
                "{\"date\":\"2017-07-14\",\"updateTime\":5,\"dailyTL\":131072}");
        // an older VO2max of the same day and a summary of another owner are not taken
        watchUploads("com.normezo.watch.sport", "com.normezo.watch.sport.upload_vo2_max_config",
                "{\"date\":\"2017-07-14\",\"updateTime\":4,\"vo2maxRun\":30}");
        watchUploads("com.normezo.watch.health", "com.normezo.watch.sport.upload_summary",
                "{\"trackid\":1500000100,\"source\":\"watch\",\"type\":1}");

        assertTrue(ServiceHost.await(() -> events.stream().anyMatch(e -> e instanceof SportHistoryUpdatedEvent)));
        assertEquals(13, SportSummaryManager.getManager().get(1500000000L, "watch", 1).getCal());
        assertNull(SportSummaryManager.getManager().get(1500000100L, "watch", 1));
        assertEquals(44.6f, VO2maxManager.getManager().get("2017-07-14").getVo2maxRun(), 0.01f);
        assertEquals(131072, SportLoadManager.getManager().get("2017-07-14").getDailyTL());
    }
}
