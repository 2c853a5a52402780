package com.normezo.watch.transport.httpsupport.control.assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.normezo.watch.transport.DataTransportService;
import com.normezo.watch.transport.NewProcessTestRunner;
import com.normezo.watch.transport.ServiceHost;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.httpsupport.cacher.DataCacher;
import com.normezo.watch.transport.httpsupport.model.DataItem;
import com.normezo.watch.transport.httpsupport.model.DataUtils;
import com.normezo.watch.transport.httpsupport.transporter.blt.ModuleDef;
import com.solvodor.iwds.datatransactor.StandInWatch;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(NewProcessTestRunner.class)
public class WearHttpCompanionTest {
    private static final String CHANNEL = DataTransportService.TRANSACTOR_UUID;
    private final StandInWatch watch = StandInWatch.get();
    private final List<String> bodies = new CopyOnWriteArrayList<>();
    private final CountDownLatch answer = new CountDownLatch(1);
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            bodies.add(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
            try {
                answer.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] body = "{\"ok\":1}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        ServiceHost.startTransportService();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** The watch sends an HTTP request on the HTTP support's module. */
    private DataItem request() {
        DataItem item = new DataItem("http://127.0.0.1:" + server.getAddress().getPort() + "/steps", "upload",
                "com.normezo.watch.health", DataItem.HTTP_METHOD_POST, "{\"steps\":42}");
        item.addFlags(DataItem.FLAG_DECODE_BE_SEND);
        watch.send(CHANNEL, new TransportDataItem(ModuleDef.BLE_TRANS_CHANNEL_MODULE_NAME, item.getAction(),
                DataUtils.createDataItemToDataBundle(item)));
        return item;
    }

    private DataItem awaitAtWatch(final DataItem request) throws InterruptedException {
        return awaitAtWatch(request, 5000);
    }

    /** The watch's copy of the response to request, waiting up to timeoutMs; null if none came. */
    private DataItem awaitAtWatch(final DataItem request, long timeoutMs) throws InterruptedException {
        TransportDataItem item = (TransportDataItem) watch.awaitReceived(CHANNEL, data -> data instanceof TransportDataItem
                && request.getIdentifier().equals(((TransportDataItem) data).getData().getString("key_id")), timeoutMs);
        return item == null ? null : DataUtils.createDataBundleToDataItem(item.getData());
    }

    private List<DataItem> cachedForWatch() {
        return DataCacher.getInstance(RuntimeEnvironment.getApplication()).query(3);
    }

    @Test
    public void theWatchsRequestIsCarriedOutOverHttpAndTheResponseGoesBack() throws Exception {
        answer.countDown();
        DataItem request = request();

        DataItem response = awaitAtWatch(request);
        assertEquals("{\"steps\":42}", bodies.get(0));
        assertEquals(200, response.getCode());
        assertEquals(0, response.getState());
        assertEquals("{\"ok\":1}", DataUtils.drillUnzipData(response));
    }

    @Test
    public void aResponseMadeWhileTheLinkIsDownIsCachedAndGoesOutWhenItReturns() throws Exception {
        DataItem request = request();
        assertTrue(ServiceHost.await(() -> !bodies.isEmpty()));
        watch.disconnect();
        answer.countDown();
        assertTrue(ServiceHost.await(() -> cachedForWatch() != null));
        assertNull(awaitAtWatch(request));

        watch.connect();
        // the cached response goes out once the main looper delivers the link's broadcast
        assertTrue(ServiceHost.await(() -> awaitAtWatch(request, 0) != null));
        assertEquals(200, awaitAtWatch(request, 0).getCode());
        assertTrue(ServiceHost.await(() -> cachedForWatch() == null));
    }

    @Test
    public void unconfirmedSendsEndAfterFifteenSecondsAndAreCached() throws Exception {
        watch.holdConfirmations(true);
        answer.countDown();
        DataItem request = request();
        awaitAtWatch(request);
        Thread.sleep(200);
        assertNull(cachedForWatch());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(15));
        assertTrue(ServiceHost.await(() -> cachedForWatch() != null));
        assertEquals(request.getIdentifier(), cachedForWatch().get(0).getIdentifier());
    }
}
