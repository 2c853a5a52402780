package com.ximalaya.ting.android.opensdk.httputil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Replacement for the audio content SDK's BaseCall (not served): runs a request on the SDK's HTTP
 * client, waiting for the answer (doSync) or handing it to a callback on the client's thread
 * (doAsync; a failed call is error 1011).
 */
public final class BaseCall {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private BaseCall() {
    }

    public static Response doSync(Request request) throws IOException {
        return CLIENT.newCall(request).execute();
    }

    public static void doAsync(Request request, final IHttpCallBack callback) {
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(1011, e.getMessage() == null ? "http error" : e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                callback.onResponse(response);
            }
        });
    }
}
