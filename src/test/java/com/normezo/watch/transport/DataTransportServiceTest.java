package com.normezo.watch.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvodor.iwds.datatransactor.StandInWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(NewProcessTestRunner.class)
public class DataTransportServiceTest {

    @Test
    public void aModuleSendsAnItemToTheWatchAndHearsTheResultAndTheWatchsReply() throws Exception {
        Transporter transporter = Transporter.get(RuntimeEnvironment.getApplication(), "com.normezo.watch.companion");
        LinkedBlockingQueue<Object> heard = new LinkedBlockingQueue<>();
        transporter.addDataListener(heard::add);
        transporter.connectTransportService();
        ServiceHost.startTransportService();
        DataBundle bundle = new DataBundle();
        bundle.putInt("level", 80);
        transporter.send("com.normezo.watch.companion.transport.SyncBattery", bundle, heard::add);

        TransportDataItem atWatch = (TransportDataItem) StandInWatch.get().awaitReceived(
                DataTransportService.TRANSACTOR_UUID, item -> item instanceof TransportDataItem
                        && "com.normezo.watch.companion.transport.SyncBattery".equals(((TransportDataItem) item).getAction()), 5000);
        assertEquals("com.normezo.watch.companion", atWatch.getModuleName());
        assertEquals(80, atWatch.getData().getInt("level"));
        DataTransportResult result = (DataTransportResult) heard.poll(5, TimeUnit.SECONDS);
        assertEquals(0, result.getResultCode());
        assertEquals(atWatch.getId(), result.getTransportDataItem().getId());

        StandInWatch.get().send(DataTransportService.TRANSACTOR_UUID,
                new TransportDataItem("com.normezo.watch.companion", "com.normezo.watch.companion.transport.SyncBattery", bundle));
        TransportDataItem reply = (TransportDataItem) heard.poll(5, TimeUnit.SECONDS);
        assertEquals("com.normezo.watch.companion.transport.SyncBattery", reply.getAction());
    }

    @Test
    public void aModuleThatDisconnectedHearsNothingMoreFromTheWatch() throws Exception {
        Transporter transporter = Transporter.get(RuntimeEnvironment.getApplication(), "com.normezo.watch.companion");
        LinkedBlockingQueue<Object> heard = new LinkedBlockingQueue<>();
        transporter.addDataListener(heard::add);
        transporter.connectTransportService();
        ServiceHost.startTransportService();
        assertTrue(ServiceHost.await(transporter::isTransportServiceConnected));
        transporter.disconnectTransportService();

        StandInWatch.get().send(DataTransportService.TRANSACTOR_UUID,
                new TransportDataItem("com.normezo.watch.companion", "com.normezo.watch.companion.transport.SyncBattery", new DataBundle()));
        assertNull(heard.poll(2, TimeUnit.SECONDS));
    }
}
