package com.normezo.watch.companion.mitv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.normezo.watch.companion.CompanionApplication;
import com.normezo.watch.companion.mitv.cybergarage.UpnpDeviceDetector;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.DataTransportService;
import com.normezo.watch.transport.NewProcessTestRunner;
import com.normezo.watch.transport.ServiceHost;
import com.normezo.watch.transport.TransportDataItem;
import com.solvodor.iwds.datatransactor.StandInWatch;
import com.xiaomi.mitv.airkan.sdk.StandInTv;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

@RunWith(NewProcessTestRunner.class)
public class MiTvComponentTest {
    private static final String CHANNEL = DataTransportService.TRANSACTOR_UUID;

    private static void command(String json) {
        DataBundle bundle = new DataBundle();
        bundle.putString("key_cmd", json);
        StandInWatch.get().send(CHANNEL, new TransportDataItem(CompanionApplication.COMPONENT_MITV, "cmd", bundle));
    }

    /** The first answer the watch got that holds text. */
    private static JSONObject answer(String text) throws Exception {
        JSONObject[] found = new JSONObject[1];
        assertTrue(text, ServiceHost.await(() -> {
            for (Object item : StandInWatch.get().received(CHANNEL)) {
                String cmd = ((TransportDataItem) item).getData().getString("key_cmd");
                if (cmd != null && cmd.contains(text)) {
                    found[0] = new JSONObject(cmd);
                    return true;
                }
            }
            return false;
        }));
        return found[0];
    }

    @Test
    public void theWatchFindsTheTvSendsItKeysHearsTheVolumeAndWifiStateAndThatTheTvIsGone() throws Exception {
        StandInTv tv = StandInTv.start("Living room");
        UpnpDeviceDetector.setSearchAddress(tv.ssdpAddress());
        ServiceHost.startTransportService();

        command("{\"common_commond\":\"start_search\"}");
        JSONObject device = answer("Living room").getJSONObject("device");
        assertEquals("add", device.getString("action"));
        assertEquals("127.0.0.1", device.getString("url"));

        command("{\"address\":\"127.0.0.1\"}");
        command("{\"common_commond\":\"volume_up\"}");
        command("{\"common_commond\":\"ok\"}");
        assertTrue(ServiceHost.await(() -> tv.keys().size() == 2));
        assertEquals(Arrays.asList("volumeup", "enter"), tv.keys());
        command("{\"common_commond\":\"volume_param\"}");
        assertEquals("normal", answer("\"volume\":6").getString("state"));

        command("{\"common_commond\":\"wifi_connection\"}");
        assertEquals("error", answer("wifi_disable").getString("state"));

        tv.stop();
        command("{\"common_commond\":\"start_search\"}");
        assertEquals("Living room", answer("remove").getJSONObject("device").getString("name"));
    }

    @Test
    public void aTvThatCanNotBeReachedIsReportedToTheWatch() throws Exception {
        ServiceHost.startTransportService();
        command("{\"address\":\"127.0.0.2\"}");
        assertEquals("mitv_disable", answer("error_type").getString("error_type"));
    }
}
