package com.normezo.watch.transport.httpsupport.control.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.normezo.watch.transport.DataTransportService;
import com.normezo.watch.transport.NewProcessTestRunner;
import com.normezo.watch.transport.ServiceHost;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.httpsupport.global.GlobalDataSyncKicker;
import com.normezo.watch.transport.httpsupport.model.DataItem;
import com.solvodor.iwds.datatransactor.StandInWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(NewProcessTestRunner.class)
public class ReportEnumCollectorTest {

    @Test
    public void aReportWaitsUntilItsDelayExpiresGoesOutOnceAndIsDropped() throws Exception {
        ServiceHost.startTransportService();
        ReportEnumCollector collector = new ReportEnumCollector(HttpTransportManager.getInstance(RuntimeEnvironment.getApplication()));
        DataItem report = GlobalDataSyncKicker.getInstance().genInternalEnumCollectAction("com.normezo.watch.sport",
                "upload", "_report_sync_list");
        collector.dataLocal2Upper(report);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        collector.dataLocal2Upper(report);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(collector.delayedItems.containsKey(report.getIdentifier()));

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        StandInWatch watch = StandInWatch.get();
        assertTrue(ServiceHost.await(() -> watch.received(DataTransportService.TRANSACTOR_UUID).size() == 1));
        TransportDataItem sent = (TransportDataItem) watch.received(DataTransportService.TRANSACTOR_UUID).get(0);
        assertEquals("_report_sync_list", sent.getAction());
        assertEquals(report.getIdentifier(), sent.getData().getString("key_id"));
        assertFalse(collector.delayedItems.containsKey(report.getIdentifier()));
        Thread.sleep(300);
        assertEquals(1, watch.received(DataTransportService.TRANSACTOR_UUID).size());
    }
}
