package com.normezo.watch.companion.sport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.normezo.watch.companion.usersettings.UserSettings;
import com.normezo.watch.transport.DataTransportService;
import com.normezo.watch.transport.NewProcessTestRunner;
import com.normezo.watch.transport.ServiceHost;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.Transporter;
import com.solvodor.iwds.datatransactor.StandInWatch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(NewProcessTestRunner.class)
public class SportSortManagerTest {
    private static final String KEY = "normezo.watch.companion.phone.sport.order";
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void itemOrdersAreStoredPerSportCheckedOnReadAndSentToTheWatch() throws Exception {
        SportSortManager manager = SportSortManager.getManager();
        List<Byte> items = new ArrayList<>();
        // running 9, walking 6, indoor run 9, outdoor ride 10, cross country 14 items, each reversed
        for (int size : new int[]{9, 6, 9, 10, 14}) {
            for (int i = size; i > 0; i--) {
                items.add((byte) i);
            }
        }
        manager.saveByteInfo(context, 9, 6, 9, 10, 14, items);

        assertArrayEquals(new byte[]{9, 8, 7, 6, 5, 4, 3, 2, 1}, manager.getSportOrder(context, SportSortManager.KEY_RUNNING_ORDER));
        assertEquals(14, manager.getSportOrder(context, SportSortManager.KEY_CROSS_COUNTRY_ORDER).length);
        // a walking order that is no permutation of 1..6 is dropped from the setting
        JSONObject stored = new JSONObject(UserSettings.get(context.getContentResolver(), KEY));
        UserSettings.putString(context.getContentResolver(), KEY, stored.put("walking", "1,1,2,3,4,5").toString());
        assertNull(manager.getSportOrder(context, SportSortManager.KEY_WALKING_ORDER));
        assertEquals("", new JSONObject(UserSettings.get(context.getContentResolver(), KEY)).getString("walking"));
        assertEquals("9,8,7,6,5,4,3,2,1", new JSONObject(manager.toBindRestoreJson(context)).getString("1"));

        Transporter transporter = Transporter.get(context, "com.normezo.watch.companion");
        transporter.connectTransportService();
        ServiceHost.startTransportService();
        manager.syncDataToWatch(1, manager.getSportOrder(context, SportSortManager.KEY_RUNNING_ORDER), transporter);
        TransportDataItem sent = (TransportDataItem) StandInWatch.get().awaitReceived(DataTransportService.TRANSACTOR_UUID,
                item -> item instanceof TransportDataItem
                        && "com.normezo.watch.sport.sport_order_action".equals(((TransportDataItem) item).getAction()), 5000);
        assertEquals(1, sent.getData().getInt("sport_type"));
        assertArrayEquals(new byte[]{9, 8, 7, 6, 5, 4, 3, 2, 1}, sent.getData().getByteArray("ret"));
    }
}
