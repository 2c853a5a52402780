package com.normezo.watch.companion.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.normezo.watch.companion.dataflow.HealthData;
import com.normezo.watch.companion.event.HealthDataUpdatedEvent;
import com.normezo.watch.companion.util.DateDay;
import com.normezo.watch.companion.util.RxBus;
import com.normezo.watch.dataflow.model.health.HRDataManager;
import com.normezo.watch.dataflow.model.health.HealthDataManager;
import com.normezo.watch.dataflow.model.health.bean.HealthDataItem;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.DataTransportService;
import com.normezo.watch.transport.NewProcessTestRunner;
import com.normezo.watch.transport.ServiceHost;
import com.normezo.watch.transport.TransportDataItem;
import com.solvodor.iwds.datatransactor.StandInWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Health data the watch uploads reaches the app's storage through the helper the app starts. */
@RunWith(SyncWatchHealthHelperTest.Runner.class)
public class SyncWatchHealthHelperTest {
    /**
     * A new process per test whose health analysis does nothing: its native library loads into one
     * sandbox per JVM only, and the day's analysis is not what is tested here.
     */
    public static class Runner extends NewProcessTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .addInstrumentedClass("com.normezo.watch.dataflow.model.health.process.DataAnalysis").build();
        }
    }

    private static final String TODAY = DateDay.today().str();
    /** A past day: its uploads are stored without telling the app. */
    private static final String PAST = "2017-07-14";

    private static void watchUploads(String owner, String action, String data) {
        DataBundle bundle = new DataBundle();
        bundle.putString("key_owner", owner);
        bundle.putString("key_action", action);
        bundle.putString("key_data", data);
        StandInWatch.get().send(DataTransportService.TRANSACTOR_UUID,
                new TransportDataItem("com.normezo.watch.http-support.manager", action, bundle));
    }

    /** The day's upload of the minutes start..stop: 3 bytes a minute, all of them value. */
    private static String minutes(String day, int start, int stop, int value) {
        byte[] minutes = new byte[6];
        Arrays.fill(minutes, (byte) value);
        return "{\"deviceId\":\"w1\",\"lastSyncTime\":1500000000,\"metadata\":[{\"date\":\"" + day
                        + "\",\"source\":4,\"summary\":\"{\\\"stp\\\":{\\\"ttl\\\":" + value + "}}\",\"values\":[{\"start\":"
                        + start + ",\"stop\":" + stop + ",\"value\":\"" + Base64.encodeToString(minutes, Base64.NO_WRAP) + "\"}]}]}";
    }

    private static void uploadMinutes(String day, int start, int stop, int value) {
        watchUploads("com.normezo.watch.health", "com.normezo.watch.health.upload_history", minutes(day, start, stop, value));
    }

    private static byte[] storedMinutes(String date, int from, int to) {
        HealthDataItem day = HealthDataManager.getManager().get(date);
        return day == null ? null : Arrays.copyOfRange(day.getData(), from * 3, to * 3);
    }

    @Test
    public void healthAndHeartRatesTheWatchUploadsAreStoredAndTheAppIsTold() throws Exception {
        List<HealthDataUpdatedEvent> events = new CopyOnWriteArrayList<>();
        RxBus.get().toObservable().ofType(HealthDataUpdatedEvent.class).subscribe(events::add);
        ServiceHost.startTransportService();

        uploadMinutes(TODAY, 0, 1, 7);
        watchUploads("com.normezo.watch.health", "com.normezo.watch.health.upload_heartrate",
                "[{\"deviceId\":\"w1\",\"deviceSource\":4,\"generatedTime\":1500000000,\"heartRateData\":\"SA==\"}]");

        assertTrue(ServiceHost.await(() -> events.size() == 2));
        assertTrue(events.stream().anyMatch(e -> TODAY.equals(e.date)));
        assertTrue(events.stream().anyMatch(e -> e.onlyUpdateHR));
        assertArrayEquals(new byte[]{7, 7, 7, 7, 7, 7, -1, -1, -1}, storedMinutes(TODAY, 0, 3));
        assertEquals(7, HealthData.requestSummary(TODAY).getStep().getTotal());
        assertEquals(72, HRDataManager.getManager().getAll(0, 1500000000, 10).get(0).getHeartRate());
    }

    @Test
    public void laterUploadsOverwriteOnlyTheirMinutesAndOthersAreDropped() throws Exception {
        ServiceHost.startTransportService();
        uploadMinutes(PAST, 0, 1, 7);
        assertTrue(ServiceHost.await(() -> storedMinutes(PAST, 0, 1) != null && storedMinutes(PAST, 0, 1)[0] == 7));
        uploadMinutes(PAST, 1, 2, 9);
        assertTrue(ServiceHost.await(() -> Arrays.equals(new byte[]{7, 7, 7, 9, 9, 9, 9, 9, 9, -1, -1, -1}, storedMinutes(PAST, 0, 4))));

        // another owner's upload and another action change nothing
        watchUploads("com.normezo.watch.sport", "com.normezo.watch.health.upload_history", minutes(PAST, 2, 3, 5));
        watchUploads("com.normezo.watch.health", "com.normezo.watch.health.upload_other", minutes(PAST, 2, 3, 5));
        uploadMinutes(PAST, 3, 3, 4);
        assertTrue(ServiceHost.await(() -> storedMinutes(PAST, 3, 4)[0] == 4));
        assertArrayEquals(new byte[]{9, 9, 9}, storedMinutes(PAST, 2, 3));
    }
}
