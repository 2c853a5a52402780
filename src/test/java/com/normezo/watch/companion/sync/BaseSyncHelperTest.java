package com.normezo.watch.companion.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.DataTransportService;
import com.normezo.watch.transport.NewProcessTestRunner;
import com.normezo.watch.transport.ServiceHost;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.Transporter;
import com.solvodor.iwds.datatransactor.StandInWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(NewProcessTestRunner.class)
public class BaseSyncHelperTest {

    /** Syncs once the watch has answered. */
    public static class WatchSync extends BaseSyncHelper {
        final LinkedBlockingQueue<String> heard = new LinkedBlockingQueue<>();

        @Override
        protected boolean onStart() {
            try {
                return "SyncDone".equals(heard.poll(5, TimeUnit.SECONDS));
            } catch (InterruptedException e) {
                return false;
            }
        }

        @Override
        protected void onDataReceived(String tag, DataBundle dataBundle) {
            heard.add(tag);
        }
    }

    @Test
    public void oneHelperPerKindHearsTheWatchAndReportsItsSyncOnTheMainThread() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Transporter transporter = Transporter.get(app, "com.normezo.watch.companion");
        transporter.connectTransportService();
        ServiceHost.startTransportService();
        BaseSyncHelper helper = BaseSyncHelper.getHelper(app, transporter, WatchSync.class);
        assertSame(helper, BaseSyncHelper.getHelper(app, null, WatchSync.class));

        List<Object> results = new ArrayList<>();
        helper.startAsync(success -> results.add(Looper.myLooper() == Looper.getMainLooper() && success));
        StandInWatch.get().send(DataTransportService.TRANSACTOR_UUID,
                new TransportDataItem("com.normezo.watch.companion", "SyncDone", new DataBundle()));
        assertTrue(ServiceHost.await(() -> !results.isEmpty()));
        assertEquals(true, results.get(0));
    }
}
