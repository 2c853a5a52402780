package com.normezo.watch.transport.httpsupport.StageFright;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.normezo.watch.transport.DataTransportService;
import com.normezo.watch.transport.NewProcessTestRunner;
import com.normezo.watch.transport.ServiceHost;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.httpsupport.cacher.DataCacher;
import com.normezo.watch.transport.httpsupport.global.GlobalDataSyncKicker;
import com.normezo.watch.transport.httpsupport.model.DataItem;
import com.normezo.watch.transport.httpsupport.model.DataUtils;
import com.normezo.watch.transport.httpsupport.transporter.blt.ModuleDef;
import com.solvodor.iwds.datatransactor.StandInWatch;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(NewProcessTestRunner.class)
public class SyncRunTest {
    private static final String CHANNEL = DataTransportService.TRANSACTOR_UUID;
    private static final String SPORT = "com.normezo.watch.sport";
    private final StandInWatch watch = StandInWatch.get();

    private void watchSends(DataItem item) {
        watch.send(CHANNEL, new TransportDataItem(ModuleDef.BLE_TRANS_CHANNEL_MODULE_NAME, item.getAction(),
                DataUtils.createDataItemToDataBundle(item)));
    }

    private DataItem awaitAtWatch(final String action) throws InterruptedException {
        TransportDataItem item = (TransportDataItem) watch.awaitReceived(CHANNEL,
                data -> action.equals(((TransportDataItem) data).getAction()), 5000);
        return DataUtils.createDataBundleToDataItem(item.getData());
    }

    /** A cloud on this machine that answers {} and keeps each body it is sent. */
    private static HttpServer startCloud(final List<String> bodies) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            bodies.add(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
            exchange.sendResponseHeaders(200, 2);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("{}".getBytes("UTF-8"));
            }
        });
        server.start();
        return server;
    }

    @Test
    public void aSyncRunMovesTheWatchsItemsToTheCloudAndReportsProgress() throws Exception {
        final List<String> bodies = new CopyOnWriteArrayList<>();
        HttpServer server = startCloud(bodies);
        ServiceHost.startTransportService();
        final List<int[]> updates = new CopyOnWriteArrayList<>();
        final List<Boolean> finished = new CopyOnWriteArrayList<>();
        GlobalDataSyncKicker.getInstance().kick(RuntimeEnvironment.getApplication(), new ProcessStateMonitor.Jack() {
            @Override
            public void onFinish(int code, boolean newData, long startSyncTime) {
                finished.add(code == 0 && newData);
            }

            @Override
            public void onUpdate(int state, int sumOfNeedSync, int sumOfFinishedSync) {
                updates.add(new int[]{state, sumOfNeedSync, sumOfFinishedSync});
            }

            @Override
            public String targetAtPackage() {
                return SPORT;
            }

            @Override
            public String targetAtAction() {
                return "upload";
            }
        }, true);

        // The watch answers the query with its report: one record to upload, in order.
        DataItem query = awaitAtWatch("_query_sync_list");
        DataItem record = new DataItem("http://127.0.0.1:" + server.getAddress().getPort() + "/sport", "upload", SPORT,
                DataItem.HTTP_METHOD_POST, "{\"km\":5}");
        record.addFlags(DataItem.FLAG_DECODE_BE_SEND | DataItem.FLAG_SERIAL_MODE);
        ReportListInfo list = new ReportListInfo();
        list.addItem(ReportListInfo.LOCATION_SRV, record);
        DataItem report = GlobalDataSyncKicker.getInstance().genInternalEnumCollectAction(SPORT, "upload", "_report_sync_list");
        report.setIdentifier(query.getIdentifier());
        report.addExtraPair("report-list", list.flatten());
        report.addExtraPair("keyf", "1");
        watchSends(report);
        awaitAtWatch("_come_on");
        watchSends(record);

        assertTrue(ServiceHost.await(() -> !finished.isEmpty()));
        assertTrue(finished.get(0));
        assertEquals("{\"km\":5}", bodies.get(0));
        int[] last = updates.get(updates.size() - 1);
        assertEquals(ProcessStateMonitor.STATE_FINISH_SINGLE_UPLOAD_CLOUD, last[0]);
        assertEquals(1, last[1]);
        assertEquals(1, last[2]);
        assertEquals(100, SyncProcessManager.getInstance().getPercent());
        assertNotNull(awaitAtWatch("upload"));
        assertTrue(ServiceHost.await(() -> DataCacher.getInstance(RuntimeEnvironment.getApplication())
                .query(record.getIdentifier(), DataCacher.QUERY_MODE_ALL_ITEM) == null));
        server.stop(0);
    }

    @Test
    public void aRunTheWatchStartsAlsoUploadsWhatWaitsAtThePhone() throws Exception {
        final List<String> bodies = new CopyOnWriteArrayList<>();
        HttpServer server = startCloud(bodies);
        ServiceHost.startTransportService();
        DataItem waiting = new DataItem("http://127.0.0.1:" + server.getAddress().getPort() + "/sport", "upload", SPORT,
                DataItem.HTTP_METHOD_POST, "{\"km\":7}");
        waiting.addFlags(DataItem.FLAG_DECODE_BE_SEND);
        waiting.setState(DataItem.STATE_WAITING_IN_COMPANION_2_HTTP_SERVER);
        DataCacher.getInstance(RuntimeEnvironment.getApplication()).save(waiting);

        DataItem report = GlobalDataSyncKicker.getInstance().genInternalEnumCollectAction(SPORT, "upload", "_report_sync_list");
        report.addExtraPair("keyf", "1");
        report.addExtraPair("self", "1");
        watchSends(report);
        assertTrue(ServiceHost.await(() -> bodies.contains("{\"km\":7}")));
        server.stop(0);
    }

    @Test
    public void aNewTotalRestartsOnlyItsOwnCount() {
        final List<int[]> updates = new CopyOnWriteArrayList<>();
        ProcessStateMonitor monitor = new ProcessStateMonitor();
        monitor.inJack(new ProcessStateMonitor.Jack() {
            public void onFinish(int code, boolean newData, long startSyncTime) { }
            public void onUpdate(int state, int sumOfNeedSync, int sumOfFinishedSync) {
                updates.add(new int[]{state, sumOfNeedSync, sumOfFinishedSync});
            }
            public String targetAtPackage() { return SPORT; }
            public String targetAtAction() { return "upload"; }
        });
        DataItem record = new DataItem("http://127.0.0.1/sport", "upload", SPORT, DataItem.HTTP_METHOD_POST, "{}");
        monitor.finishOneRom2Assist(record);
        monitor.finishOneAssist2Cloud(record);
        monitor.setSumOfNeedAssist2Cloud(2);
        monitor.finishOneRom2Assist(record);
        assertEquals(2, updates.get(updates.size() - 1)[2]);
        monitor.finishOneAssist2Cloud(record);
        assertEquals(1, updates.get(updates.size() - 1)[2]);
        monitor.setSumOfNeedRom2Assist(3);
        assertTrue(monitor.newDataUploaded());
        monitor.finishOneRom2Assist(record);
        assertEquals(1, updates.get(updates.size() - 1)[2]);
    }

    @Test
    public void aVersion0ReportKeepsTheItemsOfEachDestination() {
        ReportListInfo v0 = ReportListInfo.from("{\"1\":{\"who\":\"com.a#upload\",\"sum\":1,\"data\":\"11\"},"
                + "\"2\":{\"who\":\"com.b#upload\",\"sum\":1,\"data\":\"22\"}}");
        ReportListInfo v1 = ReportListInfo.translateV0TOV1(v0, 1);
        assertEquals("[com.a]", v1.getWhomMapThings().get(1).toString());
        assertEquals("[com.b]", v1.getWhomMapThings().get(2).toString());
        assertEquals("22", v1.getThings().get("com.b").peek().getIdentifier());
    }

    @Test
    public void aBabyReloadedFromTheCacheGoesOnWithTheWorkNotYetDone() {
        HolyBaby baby = new HolyBaby();
        baby.withParent(SPORT);
        baby.fillHomeWork(RuntimeEnvironment.getApplication(), new ConcurrentLinkedQueue<>(Arrays.asList("a_1", "b_2")));
        baby.finishHomeWork(RuntimeEnvironment.getApplication(), "a_1");
        HolyBaby reloaded = HolyBaby.from(DataCacher.getInstance(RuntimeEnvironment.getApplication())
                .query(baby.getIdentifier(), DataCacher.QUERY_MODE_ALL_ITEM));
        assertEquals("b_2", reloaded.nextHomeWork());
        assertEquals(1, reloaded.calculateTaskNum());
    }
}
