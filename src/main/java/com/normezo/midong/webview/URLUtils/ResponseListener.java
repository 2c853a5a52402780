package com.normezo.midong.webview.URLUtils;

import com.android.volley.Response;

/**
 * The answer or the error of a web view request.
 */
public interface ResponseListener<T> extends Response.Listener<T>, Response.ErrorListener {
}
