package com.normezo.watch.companion.cloud;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
public class OkHttpRetryInterceptorTest {

    @Test
    public void failedRequestsAreRetriedUpToThreeTimesInAllThroughOneInterceptor() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        // the server: fails the first two calls, then answers; fails every call from the fourth on
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new OkHttpRetryInterceptor("Test", 0))
                .addInterceptor(chain -> new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                        .code(calls.incrementAndGet() == 3 ? 200 : 500).message("")
                        .body(ResponseBody.create(MediaType.parse("text/plain"), "")).build())
                .build();
        Request request = new Request.Builder().url("http://127.0.0.1:9/").build();

        assertEquals(200, client.newCall(request).execute().code());
        assertEquals(3, calls.get());
        // two retries are used up: one is left for the next request
        assertEquals(500, client.newCall(request).execute().code());
        assertEquals(5, calls.get());
        assertEquals(500, client.newCall(request).execute().code());
        assertEquals(6, calls.get());
    }
}
