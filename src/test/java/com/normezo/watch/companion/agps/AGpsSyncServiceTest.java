package com.normezo.watch.companion.agps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;

import com.normezo.watch.companion.cloud.SignedInCloud;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.util.Box;
import com.normezo.watch.transport.NewProcessTestRunner;
import com.normezo.watch.transport.ServiceHost;
import com.solvodor.iwds.datatransactor.FileInfo;
import com.solvodor.iwds.datatransactor.FileTransactionModel;
import com.solvodor.iwds.datatransactor.StandInWatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The hourly AGPS sync: the alarm starts the service, which sends the cloud's AGPS file to the watch. */
@RunWith(NewProcessTestRunner.class)
public class AGpsSyncServiceTest {
    private static final String FILE_CHANNEL = "c37721af-c98f-49d9-af33-329bb84e17f2";
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager mAlarms = shadowOf(mApp.getSystemService(AlarmManager.class));
    private SignedInCloud mCloud;

    @Before
    public void setUp() throws Exception {
        mCloud = SignedInCloud.start();
    }

    @After
    public void tearDown() {
        mCloud.stop();
    }

    private void bindWatch() throws Exception {
        Device device = new Device(StandInWatch.ADDRESS, System.currentTimeMillis());
        device.setActive(true);
        DeviceManager.getManager(mApp).save(device, true);
        ServiceHost.startTransportService();
        StandInWatch.get().disconnect();
        StandInWatch.get().connect();
        assertTrue(ServiceHost.await(() -> DeviceManager.getManager(mApp).isBoundDeviceConnected()));
    }

    /** The alarm that starts AGpsSyncService, or null. */
    private ShadowAlarmManager.ScheduledAlarm agpsAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : mAlarms.getScheduledAlarms()) {
            if (alarm.operation != null && new ComponentName(mApp, AGpsSyncService.class).equals(
                    shadowOf(alarm.operation).getSavedIntent().getComponent())) {
                return alarm;
            }
        }
        return null;
    }

    /** Starts the service as the scheduled alarm does; true when it stopped itself. */
    private boolean alarmStartsServiceAndItStops() throws Exception {
        AGpsSyncService service = Robolectric.buildService(AGpsSyncService.class,
                shadowOf(agpsAlarm().operation).getSavedIntent()).create().startCommand(0, 1).get();
        return ServiceHost.await(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void theAlarmsSyncSendsTheCloudsAgpsFileToTheWatchAndStops() throws Exception {
        byte[] agps = {4, 3, 2, 1};
        mCloud.cloud.putAgpsFile("AGPSZIP", "agps.zip", agps, System.currentTimeMillis());
        bindWatch();
        new Thread(() -> {
            try {
                StandInWatch.get().awaitReceived(FILE_CHANNEL, data -> data instanceof FileInfo, 10000);
                StandInWatch.get().send(FILE_CHANNEL, FileTransactionModel.CONFIRM_RECEIVE_FILE);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }).start();

        AGpsSyncService.scheduleSync(mApp, "test");
        assertEquals(60 * 60 * 1000, agpsAlarm().interval);
        assertTrue(alarmStartsServiceAndItStops());
        assertArrayEquals(agps, StandInWatch.get().file("agps_data_zip"));
    }

    @Test
    public void aSyncAskedBeforeTheFileLinkStartsLeavesTheNextSyncFree() throws Exception {
        byte[] agps = {5, 6, 7};
        mCloud.cloud.putAgpsFile("AGPSZIP", "agps.zip", agps, System.currentTimeMillis());
        bindWatch();
        assertFalse(AGpsSyncHelper.getHelper().syncAGpsToWatch(mApp, 1).success);
        new Thread(() -> {
            try {
                StandInWatch.get().awaitReceived(FILE_CHANNEL, data -> data instanceof FileInfo, 10000);
                StandInWatch.get().send(FILE_CHANNEL, FileTransactionModel.CONFIRM_RECEIVE_FILE);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }).start();

        AGpsSyncService.scheduleSync(mApp, "test");
        assertTrue(alarmStartsServiceAndItStops());
        assertArrayEquals(agps, StandInWatch.get().file("agps_data_zip"));
    }

    @Test
    public void withoutAWatchNoAlarmAndWithNothingDueTheServiceStopsAtOnce() throws Exception {
        AGpsSyncService.scheduleSync(mApp, "test");
        assertNull(agpsAlarm());

        bindWatch();
        Box.get().put("AGpsSyncTime-AGPSZIP", System.currentTimeMillis());
        AGpsSyncService.scheduleSync(mApp, "test");
        assertTrue(alarmStartsServiceAndItStops());
        assertTrue(StandInWatch.get().received(FILE_CHANNEL).isEmpty());

        AGpsSyncService.cancelSync(mApp);
        assertNull(agpsAlarm());
    }
}
