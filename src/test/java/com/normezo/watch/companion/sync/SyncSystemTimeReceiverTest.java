package com.normezo.watch.companion.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.normezo.watch.transport.DataTransportService;
import com.normezo.watch.transport.NewProcessTestRunner;
import com.normezo.watch.transport.ServiceHost;
import com.normezo.watch.transport.TransportDataItem;
import com.solvodor.iwds.datatransactor.StandInWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

/** The phone's time reaches the watch as the app's receiver and SyncThrottler let it. */
@RunWith(NewProcessTestRunner.class)
public class SyncSystemTimeReceiverTest {

    /** How many time syncs in zone reached the watch. */
    private static long syncs(String zone) {
        return StandInWatch.get().received(DataTransportService.TRANSACTOR_UUID).stream().filter(item ->
                "com.normezo.watch.companion.transport.SyncTime".equals(((TransportDataItem) item).getAction())
                        && zone.equals(((TransportDataItem) item).getData().getString("SystemTimeZone"))).count();
    }

    @Test
    public void aTimeZoneChangeReachesTheWatchOnceAndRepeatsInsideTheIntervalAreHeldBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String home = TimeZone.getDefault().getID();
        StandInWatch.get().disconnect();
        ServiceHost.startTransportService();
        StandInWatch.get().connect(); // the watch's channel comes up
        assertTrue(ServiceHost.await(() -> syncs(home) == 1));

        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        assertTrue(ServiceHost.await(() -> syncs("Asia/Tokyo") == 1));
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // another zone goes at once; the repeats before it never came
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        assertTrue(ServiceHost.await(() -> syncs("Europe/Berlin") == 1));
        assertEquals(1, syncs("Asia/Tokyo"));
    }
}
