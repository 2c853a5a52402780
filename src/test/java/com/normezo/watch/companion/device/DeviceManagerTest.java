package com.normezo.watch.companion.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.normezo.watch.companion.util.RxBus;
import com.normezo.watch.transport.NewProcessTestRunner;
import com.normezo.watch.transport.ServiceHost;
import com.solvodor.iwds.datatransactor.StandInWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(NewProcessTestRunner.class)
public class DeviceManagerTest {

    @Test
    public void theMainWatchIsConnectedWhileTheWatchLinkIsUp() throws Exception {
        DeviceManager manager = DeviceManager.getManager(RuntimeEnvironment.getApplication());
        BoundDevices.bind(StandInWatch.ADDRESS, true, "A1609", "Amazfit Sports Watch 2");
        BoundDevices.bind("BB:00", false, "A1602", "Amazfit Sports Watch");
        final List<String> events = new ArrayList<>();
        RxBus.get().toObservable().subscribe(event -> events.add(String.valueOf(event)));
        ServiceHost.startTransportService();
        StandInWatch.get().disconnect();
        StandInWatch.get().connect();
        assertTrue(ServiceHost.await(() -> manager.getCurrentDevice().isConnected()));
        StandInWatch.get().disconnect();
        assertTrue(ServiceHost.await(() -> !manager.getCurrentDevice().isConnected()));
        assertTrue(ServiceHost.await(() -> events.size() == 4));
        String a = StandInWatch.ADDRESS;
        assertEquals("[ConnectedEvent{" + a + "}, DisconnectedEvent{" + a + "}, ConnectedEvent{" + a
                + "}, DisconnectedEvent{" + a + "}]", events.toString());
        assertFalse(manager.getAll().get(1).isConnected());
    }
}
