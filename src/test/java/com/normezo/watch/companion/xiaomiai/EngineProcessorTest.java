package com.normezo.watch.companion.xiaomiai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.normezo.watch.companion.CompanionApplication;
import com.normezo.watch.companion.cloud.SignedInCloud;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.DataTransportService;
import com.normezo.watch.transport.NewProcessTestRunner;
import com.normezo.watch.transport.ServiceHost;
import com.normezo.watch.transport.TransportDataItem;
import com.solvodor.iwds.datatransactor.StandInWatch;
import com.xiaomi.ai.MiAiEngine;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The watch's voice turns go through the voice assistant the app starts to the (stand-in) engine and back. */
@RunWith(NewProcessTestRunner.class)
public class EngineProcessorTest {
    private static final String CHANNEL = DataTransportService.TRANSACTOR_UUID;
    private SignedInCloud mCloud;

    @Before
    public void setUp() throws Exception {
        mCloud = SignedInCloud.start();
        Device device = new Device(StandInWatch.ADDRESS, System.currentTimeMillis());
        device.setActive(true);
        device.setCpuId("cpu-1");
        DeviceManager.getManager(RuntimeEnvironment.getApplication()).save(device, true);
        ServiceHost.startTransportService();
    }

    @After
    public void tearDown() {
        mCloud.stop();
    }

    private static void watchSends(String action, String key, Object value) {
        DataBundle bundle = new DataBundle();
        if (value instanceof byte[]) {
            bundle.putByteArray(key, (byte[]) value);
        } else {
            bundle.putString(key, (String) value);
        }
        StandInWatch.get().send(CHANNEL, new TransportDataItem(CompanionApplication.COMPONENT_VOICE, action, bundle));
    }

    /** One turn as the watch speaks it: the start (with its context, if any), the audio, the stop. */
    private static void turn(String hmContext, byte[] audio) {
        DataBundle start = new DataBundle();
        start.putString("key_cmd", "start_voice");
        start.putString("hm_required_context", hmContext);
        StandInWatch.get().send(CHANNEL, new TransportDataItem(CompanionApplication.COMPONENT_VOICE, "cmd", start));
        watchSends("data", "key_data", audio);
        watchSends("cmd", "key_cmd", "stop_voice");
    }

    /** What the voice assistant sent the watch, oldest first. */
    private static List<JSONObject> replies() throws JSONException {
        List<JSONObject> replies = new ArrayList<>();
        for (Object item : StandInWatch.get().received(CHANNEL)) {
            if (CompanionApplication.COMPONENT_VOICE.equals(((TransportDataItem) item).getModuleName())) {
                replies.add(new JSONObject(((TransportDataItem) item).getData().getString("key_cmd")));
            }
        }
        return replies;
    }

    private static JSONObject header(JSONObject reply) throws JSONException {
        return reply.getJSONObject("hm_voice_header");
    }

    @Test
    public void theWatchsSpeechComesBackAsTextAndAnswerOfTheTurn() throws Exception {
        MiAiEngine.setStandInTurn("what time is it", "It is ten o'clock");
        turn("{\"device\":\"watch\"}", new byte[3200]);

        assertTrue(ServiceHost.await(() -> replies().size() == 2));
        JSONObject asr = replies().get(0);
        JSONObject nlp = replies().get(1);
        assertEquals("asr", header(asr).getString("response-type"));
        assertEquals("what time is it", asr.getJSONObject("voice_xiaomi_content").getJSONObject("content").getString("text"));
        assertEquals("nlp", header(nlp).getString("response-type"));
        JSONObject answer = nlp.getJSONObject("voice_xiaomi_content");
        assertEquals("It is ten o'clock", answer.getJSONArray("answer").getJSONObject(0).getString("to_speak"));
        assertEquals("watch", answer.getJSONObject("context").getString("device"));
        assertFalse(answer.has("debug"));
        assertEquals(header(asr).getLong("hm_header_id"), header(nlp).getLong("hm_header_id"));
        assertTrue(header(nlp).getLong("hm_header_id") > 0);
        // the answer is recorded on the cloud
        assertTrue(ServiceHost.await(() -> mCloud.cloud.activitiesOf(mCloud.uid).size() == 1));
        assertTrue(mCloud.cloud.activitiesOf(mCloud.uid).get(0).startsWith("SPEECH_AI "));
    }

    @Test
    public void eachTurnHasItsOwnIdKeepsTheWatchsContextAndSilenceIsAnError() throws Exception {
        MiAiEngine.setStandInTurn("hello", "Hi");
        turn("{\"device\":\"watch\"}", new byte[320]);
        assertTrue(ServiceHost.await(() -> replies().size() == 2));
        turn(null, new byte[320]);
        assertTrue(ServiceHost.await(() -> replies().size() == 4));
        JSONObject second = replies().get(3);
        assertNotEquals(header(replies().get(1)).getLong("hm_header_id"), header(second).getLong("hm_header_id"));
        assertEquals("watch", second.getJSONObject("voice_xiaomi_content").getJSONObject("context").getString("device"));

        turn(null, new byte[0]);
        assertTrue(ServiceHost.await(() -> replies().size() == 5));
        assertEquals(MiAiEngine.ERR_NO_SPEECH, replies().get(4).getJSONObject("speech_error").getInt("xiaomi_speech_error_code"));
    }
}
