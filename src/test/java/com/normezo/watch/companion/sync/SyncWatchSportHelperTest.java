package com.normezo.watch.companion.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;

import com.normezo.watch.companion.sport.R;
import com.normezo.watch.companion.sport.event.SportHistoryUpdatedEvent;
import com.normezo.watch.companion.sport.ui.fragment.SportHistoryTabFragment;
import com.normezo.watch.companion.util.RxBus;
import com.normezo.watch.dataflow.model.firstbeat.SportLoadManager;
import com.normezo.watch.dataflow.model.firstbeat.VO2maxManager;
import com.normezo.watch.dataflow.model.sport.SportSummaryManager;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.DataTransportService;
import com.normezo.watch.transport.NewProcessTestRunner;
import com.normezo.watch.transport.ServiceHost;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.httpsupport.model.DataItem;
import com.normezo.watch.transport.httpsupport.model.DataUtils;
import com.solvodor.iwds.datatransactor.StandInWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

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

    @Test
    public void aWorkoutTheWatchPushesCompressedShowsInTheSportTab() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SportHistoryTabFragment sport = new SportHistoryTabFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, sport).commitNow();
        ServiceHost.startTransportService();

        // the watch sends its records as DataItems: key_data compressed; an empty one first, refused
        String action = "com.normezo.watch.sport.upload_summary";
        watchUploads("com.normezo.watch.sport", action, "<!@@%C%&&!>H4sIAAAAAAAA/wMAAAAAAAAAAAA=");
        DataItem item = new DataItem(null, action, "com.normezo.watch.sport", DataItem.HTTP_METHOD_POST,
                "{\"trackid\":1500000000,\"source\":\"watch\",\"type\":1,\"dis\":5000,\"run_time\":1500}");
        StandInWatch.get().send(DataTransportService.TRANSACTOR_UUID, new TransportDataItem(
                "com.normezo.watch.http-support.manager", action, DataUtils.createDataItemToDataBundle(item)));

        TabLayout tabs = sport.getView().findViewById(R.id.tl_running_history);
        assertTrue(ServiceHost.await(() -> tabs.getTabCount() == 2));
        assertEquals("Outdoor Running", tabs.getTabAt(1).getText());
    }
}
