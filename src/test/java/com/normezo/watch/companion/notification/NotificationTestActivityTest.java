package com.normezo.watch.companion.notification;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.transport.DataTransportService;
import com.normezo.watch.transport.NewProcessTestRunner;
import com.normezo.watch.transport.ServiceHost;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.Transporter;
import com.solvodor.iwds.datatransactor.StandInWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(NewProcessTestRunner.class)
public class NotificationTestActivityTest {

    @Test
    public void theToastSaysWhetherTheWatchGotTheTestNotification() throws Exception {
        Transporter.get(RuntimeEnvironment.getApplication(), "com.normezo.watch.companion").connectTransportService();
        ServiceHost.startTransportService();
        NotificationTestActivity screen = Robolectric.buildActivity(NotificationTestActivity.class).setup().get();

        StandInWatch.get().disconnect();
        screen.findViewById(R.id.test_call).performClick();
        assertTrue(ServiceHost.await(() -> "Not sent to the watch".equals(ShadowToast.getTextOfLatestToast())));

        StandInWatch.get().connect();
        screen.findViewById(R.id.test_medal).performClick();
        assertTrue(ServiceHost.await(() -> "Sent to the watch".equals(ShadowToast.getTextOfLatestToast())));
        assertNotNull(StandInWatch.get().awaitReceived(DataTransportService.TRANSACTOR_UUID,
                item -> "medal".equals(((TransportDataItem) item).getData().getString("Type")), 5000));
    }
}
