package com.normezo.watch.companion.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.Base64;

import com.normezo.watch.companion.bind.BindUtil;
import com.normezo.watch.companion.cloud.SignedInCloud;
import com.normezo.watch.companion.dataflow.HealthData;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.event.HealthDataUpdatedEvent;
import com.normezo.watch.companion.util.DateDay;
import com.normezo.watch.companion.util.RxBus;
import com.normezo.watch.dataflow.model.firstbeat.SportLoadManager;
import com.normezo.watch.dataflow.model.firstbeat.VO2maxManager;
import com.normezo.watch.dataflow.model.health.HRDataManager;
import com.normezo.watch.dataflow.model.health.HealthDataManager;
import com.normezo.watch.dataflow.model.health.bean.HealthHRDataItem;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.DataTransportService;
import com.normezo.watch.transport.NewProcessTestRunner;
import com.normezo.watch.transport.ServiceHost;
import com.normezo.watch.transport.TransportDataItem;
import com.solvodor.iwds.datatransactor.FileInfo;
import com.solvodor.iwds.datatransactor.FileTransactionModel;
import com.solvodor.iwds.datatransactor.StandInWatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Job 7: the sync centre over its types (health, sport, AGPS, in that order) with the stand-in
 * watch and cloud; the cloud's health data reaching HealthData's caches, its heart rates and
 * firstbeat history (VO2max, sport load) reaching their stores.
 */
@RunWith(NewProcessTestRunner.class)
public class SyncCenterTest {
    private static final String FILE_CHANNEL = "c37721af-c98f-49d9-af33-329bb84e17f2";
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
    private SignedInCloud mCloud;

    @Before
    public void setUp() throws Exception {
        mCloud = SignedInCloud.start();
    }

    @After
    public void tearDown() {
        mWorker.shutdown();
        mCloud.stop();
    }

    private boolean run(SyncCenter center) throws Exception {
        Future<Boolean> done = mWorker.submit(center::start);
        assertTrue(ServiceHost.await(done::isDone));
        shadowOf(Looper.getMainLooper()).idle();
        return done.get();
    }

    /** The watch answers each of the types' requests as done, then takes the file it is offered. */
    private static void actAsWatch(StandInWatch watch) throws InterruptedException {
        for (int type : new int[]{2, 1}) {
            watch.awaitReceived(DataTransportService.TRANSACTOR_UUID, data -> data instanceof TransportDataItem
                    && SyncSportHealthHelper.ACTION_SYNC.equals(((TransportDataItem) data).getAction())
                    && ((TransportDataItem) data).getData().getInt("SyncType") == type, 10000);
            DataBundle done = new DataBundle();
            done.putInt("SyncType", type);
            done.putInt("Result", 1);
            watch.send(DataTransportService.TRANSACTOR_UUID,
                    new TransportDataItem("com.normezo.watch.companion", SyncSportHealthHelper.ACTION_FINISH, done));
        }
        watch.awaitReceived(FILE_CHANNEL, data -> data instanceof FileInfo, 10000);
        watch.send(FILE_CHANNEL, FileTransactionModel.CONFIRM_RECEIVE_FILE);
    }

    @Test
    public void theTypesRunHealthSportThenAgpsAndTheAgpsFileGoesToTheWatch() throws Exception {
        byte[] agps = {9, 8, 7, 6};
        mCloud.cloud.putAgpsFile("AGPSZIP", "agps.zip", agps, System.currentTimeMillis());
        Device device = new Device(StandInWatch.ADDRESS, System.currentTimeMillis());
        device.setActive(true);
        device.setCpuId("cpu-1");
        DeviceManager.getManager(mApp).save(device, true);
        // as MainActivity does: the sync requests go out on the companion's module of the link
        BindUtil.connectCurrentDevice(mApp);
        ServiceHost.startTransportService();
        StandInWatch watch = StandInWatch.get();
        watch.disconnect();
        watch.connect();
        assertTrue(ServiceHost.await(() -> DeviceManager.getManager(mApp).isBoundDeviceConnected()));
        new Thread(() -> {
            try {
                actAsWatch(watch);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }).start();

        List<String> events = new CopyOnWriteArrayList<>();
        SyncCenter center = SyncCenter.getCenter(mApp).types(2 | 1 | 4)
                .listen((type, state, description) -> events.add(type + ":" + state));
        assertTrue(run(center));
        List<Integer> started = new ArrayList<>();
        for (String event : events) {
            int type = Integer.parseInt(event.split(":")[0]);
            if (event.endsWith(":" + SyncCenter.STATE_START) && !started.contains(type)) {
                started.add(type);
            }
        }
        assertEquals("[2, 1, 4]", started.toString());
        assertEquals(Integer.MAX_VALUE + ":" + SyncCenter.STATE_FINISH_SUCCESS, events.get(events.size() - 1));
        assertEquals(0, center.getLastSyncFailTypes());
        assertArrayEquals(agps, watch.file("agps_data_zip"));
    }

    @Test
    public void withoutAWatchTheCloudsHealthDataReplacesTheCachedDay() throws Exception {
        String today = DateDay.today().str();
        byte[] minutes = new byte[4320];
        minutes[0] = 1;
        minutes[2] = 42;
        mCloud.cloud.putHealthDay(mCloud.uid, today, "{\"stp\":{\"ttl\":6543}}",
                Base64.encodeToString(minutes, Base64.NO_WRAP), null);
        assertNull(HealthData.requestSummary(today));
        List<Object> posted = new CopyOnWriteArrayList<>();
        RxBus.get().toObservable().subscribe(posted::add);

        List<String> events = new CopyOnWriteArrayList<>();
        assertTrue(run(SyncCenter.getCenter(mApp).types(2).listen((type, state, description) -> events.add(type + ":" + state))));
        // without a connected watch only the cloud is read, and no one is told
        assertTrue(events.isEmpty());
        assertEquals(6543, HealthData.requestSummary(today).getStep().getTotal());
        assertEquals(42, HealthDataManager.getManager().get(today).getData()[2]);
        boolean told = false;
        for (Object event : posted) {
            told |= event instanceof HealthDataUpdatedEvent && today.equals(((HealthDataUpdatedEvent) event).date);
        }
        assertTrue(told);
    }

    @Test
    public void withoutAWatchTheCloudsHeartRatesAndFirstbeatHistoryOfTheRangeAskedAreStored() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        String today = DateDay.today().str();
        String tomorrow = DateDay.today().tomorrow().str();
        String rate = Base64.encodeToString(new byte[]{72}, Base64.NO_WRAP);
        // tomorrow's lie past the range a sync asks for
        mCloud.cloud.putHeartRate(mCloud.uid, "{\"generatedTime\":" + (now + 86400) + ",\"heartRateData\":\"" + rate + "\"}");
        mCloud.cloud.putFirstbeat(mCloud.uid, "VO2_MAX", "{\"date\":\"" + tomorrow + "\",\"vo2maxRun\":50}");
        mCloud.cloud.putFirstbeat(mCloud.uid, "SPORT_LOAD", "{\"date\":\"" + tomorrow + "\",\"dailyTL\":100}");
        assertTrue(run(SyncCenter.getCenter(mApp).types(2 | 1)));
        assertTrue(HRDataManager.getManager().getAll(0, now + 86400, 10).isEmpty());
        assertNull(VO2maxManager.getManager().getLatest());
        assertNull(SportLoadManager.getManager().getLatest());

        mCloud.cloud.putHeartRate(mCloud.uid, "{\"generatedTime\":" + (now - 3600) + ",\"heartRateData\":\"" + rate + "\"}");
        mCloud.cloud.putFirstbeat(mCloud.uid, "VO2_MAX", "{\"date\":\"" + today + "\",\"vo2maxRun\":48.5}");
        mCloud.cloud.putFirstbeat(mCloud.uid, "SPORT_LOAD", "{\"date\":\"" + today + "\",\"dailyTL\":65536}");
        assertTrue(run(SyncCenter.getCenter(mApp).types(2 | 1)));
        List<HealthHRDataItem> rates = HRDataManager.getManager().getAll(0, now + 86400, 10);
        assertEquals(1, rates.size());
        assertEquals(72, rates.get(0).getHeartRate());
        assertEquals(today, VO2maxManager.getManager().getLatest().getDate());
        assertEquals(48.5f, VO2maxManager.getManager().getLatest().getVo2maxRun(), 0);
        assertEquals(today, SportLoadManager.getManager().getLatest().getDate());
        assertEquals(65536, SportLoadManager.getManager().getLatest().getDailyTL());
    }
}
