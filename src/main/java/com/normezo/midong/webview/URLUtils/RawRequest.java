package com.normezo.midong.webview.URLUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

/**
 * A web view request whose answer is the body as text.
 */
public class RawRequest {
    private final StringRequest mRequest;

    public RawRequest(int method, String url, ResponseListener<String> listener) {
        mRequest = new StringRequest(method, url, listener, listener);
        mRequest.setShouldCache(false);
    }

    public Request<String> getRequest() {
        return mRequest;
    }
}
