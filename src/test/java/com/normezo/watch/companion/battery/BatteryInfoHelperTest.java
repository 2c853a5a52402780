package com.normezo.watch.companion.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.normezo.watch.companion.battery.bean.BatteryInfo;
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

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(NewProcessTestRunner.class)
public class BatteryInfoHelperTest {
    private static final long HOUR = 3600 * 1000L;

    @Test
    public void theWatchsBatteryReportIsReadAndItsLastChargeShown() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Transporter transporter = Transporter.get(app, "com.normezo.watch.companion");
        LinkedBlockingQueue<TransportDataItem> heard = new LinkedBlockingQueue<>();
        transporter.addDataListener(heard::add);
        transporter.connectTransportService();
        ServiceHost.startTransportService();
        DataBundle report = new DataBundle();
        report.putInt("BatteryLevel", 63);
        report.putBoolean("BatteryIsCharging", false);
        report.putLong("ChargingTime", System.currentTimeMillis() - 50 * HOUR - 60000);
        StandInWatch.get().send(DataTransportService.TRANSACTOR_UUID, new TransportDataItem(
                "com.normezo.watch.companion", "com.normezo.watch.companion.transport.SyncBattery", report));

        BatteryInfo info = BatteryInfoHelper.getBatteryInfo(heard.poll(5, TimeUnit.SECONDS).getData());
        assertEquals(63, info.getBatteryLevel());
        assertFalse(info.isBatteryCharging());
        assertEquals(-1, info.getBatteryIntervalDay());
        assertEquals("2 days 2 hours since the last charge", BatteryInfoHelper.formatBatteryIntervalText(
                app, info.getBatteryIntervalDay(), info.getBatteryChargingTime()));
    }

    @Test
    public void withoutAChargingTimeTheDayCountIsShownAndOddTimesShowNoRecord() {
        Context app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        assertEquals("No charging record", BatteryInfoHelper.formatBatteryIntervalText(app, -1, Long.MIN_VALUE));
        assertEquals("Charged less than a day ago", BatteryInfoHelper.formatBatteryIntervalText(app, 0, Long.MIN_VALUE));
        assertEquals("3 days since the last charge", BatteryInfoHelper.formatBatteryIntervalText(app, 3, Long.MIN_VALUE));
        assertEquals("Charged less than an hour ago", BatteryInfoHelper.formatBatteryIntervalText(app, 9, now - 1000));
        assertEquals("1 hour since the last charge", BatteryInfoHelper.formatBatteryIntervalText(app, 9, now - HOUR - 1000));
        assertEquals("No charging record", BatteryInfoHelper.formatBatteryIntervalText(app, 9, now + HOUR));
        assertEquals("No charging record", BatteryInfoHelper.formatBatteryIntervalText(app, 9, now - 61 * 24 * HOUR));
    }
}
