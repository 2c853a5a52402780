package com.ximalaya.ting.android.opensdk.httputil;

import java.io.IOException;

import okhttp3.Response;

/**
 * Replacement for the audio content SDK's BaseResponse (not served): an answer's status and body.
 * The body is read only when asked for (once), so the caller may still hand the Response on
 * unread.
 */
public class BaseResponse {
    private final Response response;
    private String body;

    public BaseResponse(Response response) {
        this.response = response;
    }

    public int getStatusCode() {
        return response.code();
    }

    public String getResponseBodyToString() throws IOException {
        if (body == null) {
            body = response.body().string();
        }
        return body;
    }
}
