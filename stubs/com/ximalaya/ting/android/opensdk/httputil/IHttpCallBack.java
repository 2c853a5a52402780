package com.ximalaya.ting.android.opensdk.httputil;

import okhttp3.Response;

/**
 * Replacement for the audio content SDK's IHttpCallBack (not served): the answer of one HTTP
 * call, or why it failed (the SDK's error code and message).
 */
public interface IHttpCallBack {
    void onFailure(int errorCode, String msg);

    void onResponse(Response response);
}
