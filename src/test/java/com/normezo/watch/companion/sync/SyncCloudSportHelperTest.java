package com.normezo.watch.companion.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.normezo.watch.companion.cloud.Cloud;
import com.normezo.watch.companion.cloud.CloudClient;
import com.normezo.watch.companion.cloud.SignedInCloud;
import com.normezo.watch.companion.sport.event.SportHistoryUpdatedEvent;
import com.normezo.watch.companion.util.Box;
import com.normezo.watch.companion.util.RxBus;
import com.normezo.watch.dataflow.model.sport.SportSummaryManager;
import com.normezo.watch.transport.NewProcessTestRunner;
import com.normezo.watch.transport.ServiceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(NewProcessTestRunner.class)
public class SyncCloudSportHelperTest {
    private static final String RUN = "run.watch.normezo.com";
    private static final long TRACK = 1500000000L; // 2017-07-14
    private final Context app = RuntimeEnvironment.getApplication();

    private void upload(SignedInCloud signedIn, long trackId) throws Exception {
        String summary = "{\"trackid\":" + trackId + ",\"source\":\"" + RUN + "\",\"type\":1,\"dis\":5000,\"run_time\":1800}";
        assertTrue(signedIn.call(() -> CloudClient.doRequest(app,
                CloudClient.newPost(Cloud.urlSportHistory(), summary, CloudClient.CONTENT_TYPE_JSON)).isSuccessful()));
    }

    @Test
    public void sportRecordsArePulledFromTheCloudAndLaterSyncsResumeAtTheNewestMonth() throws Exception {
        SignedInCloud signedIn = SignedInCloud.start();
        List<Object> events = new CopyOnWriteArrayList<>();
        RxBus.get().toObservable().subscribe(events::add);
        SyncCloudSportHelper helper = SyncCloudSportHelper.getHelper(app);
        // an empty history leaves the first full pull to be done again
        assertTrue(signedIn.call(helper::start));
        assertFalse(Box.getInitCloudSportSynced());

        upload(signedIn, TRACK);
        assertTrue(signedIn.call(helper::start));
        assertEquals(1800, SportSummaryManager.getManager().get(TRACK, RUN, 1).getRuntime());
        assertTrue(Box.getInitCloudSportSynced());
        assertTrue(ServiceHost.await(() -> events.stream().anyMatch(e -> e instanceof SportHistoryUpdatedEvent)));

        // from then on only the newest record's month and later are asked for
        upload(signedIn, TRACK - 40 * 86400);
        upload(signedIn, TRACK + 40 * 86400);
        assertTrue(signedIn.call(helper::start));
        assertNull(SportSummaryManager.getManager().get(TRACK - 40 * 86400, RUN, 1));
        assertEquals(1800, SportSummaryManager.getManager().get(TRACK + 40 * 86400, RUN, 1).getRuntime());
        signedIn.stop();
    }
}
