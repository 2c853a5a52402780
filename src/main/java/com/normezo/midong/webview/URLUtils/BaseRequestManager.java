package com.normezo.midong.webview.URLUtils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.ext.RequestManager;

/**
 * Sends the web view's requests on the app's request queue.
 */
public final class BaseRequestManager {
    private BaseRequestManager() {
    }

    public static void addRequest(Context context, Request<?> request) {
        RequestManager.getDefault(context).add(request);
    }
}
