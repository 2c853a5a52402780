package com.ximalaya.ting.android.opensdk.datatrasfer;

import static org.junit.Assert.assertEquals;

import com.normezo.watch.companion.ximalaya.server.StandInAudioServer;
import com.ximalaya.ting.android.opensdk.httputil.BaseBuilder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AccessTokenBaseCallTest {
    private static final String URL = CommonRequest.API_HOST + "/categories/list";
    private final StandInAudioServer server = StandInAudioServer.start();

    public AccessTokenBaseCallTest() throws Exception {
        CommonRequest.setBaseUrl(server.url());
    }

    @After
    public void stop() {
        server.stop();
    }

    private static String call() {
        return AccessTokenBaseCall.doSync(BaseBuilder.urlGet(URL, CommonRequest.CommonParams(null), "").build(),
                null, "", URL);
    }

    @Test
    public void aCallWithoutAValidTokenGetsOneKeepsItAndIsAnswered() {
        server.putCategory(3, "Audiobooks");
        assertEquals("[{\"id\":3,\"kind\":\"category\",\"category_name\":\"Audiobooks\"}]", call());
        assertEquals(server.tokens(), Collections.singletonList(AccessTokenManager.getInstanse().getAccessToken()));

        assertEquals("[{\"id\":3,\"kind\":\"category\",\"category_name\":\"Audiobooks\"}]", call());
        assertEquals(1, server.tokens().size());
    }
}
