package com.normezo.passport.net;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ext.RequestManager;
import com.normezo.passport.entity.AppInfo;
import com.normezo.passport.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A request to the user service whose whole response (status, headers, body) goes to the
 * listener. Its form parameters may repeat a name (token=access&token=refresh). With
 * setInstanceFollowRedirects(false) a redirect comes back as such (a 303 reaches the error
 * listener with its Location header).
 */
public class RestfulRequest extends Request<NetworkResponse> implements RequestManager.Redirects {
    private final Response.Listener<NetworkResponse> mListener;
    private final List<Map.Entry<String, String>> mParams = new ArrayList<>();
    private final Map<String, String> mHeaders = new HashMap<>();
    private boolean mFollowRedirects = true;

    public RestfulRequest(int method, String url, Response.Listener<NetworkResponse> listener,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    /**
     * The headers that tell the service which app calls and in which language.
     */
    static Map<String, String> systemParams(Context context) {
        AppInfo info = Utils.getAppInfo(context);
        Map<String, String> headers = new HashMap<>();
        headers.put("app_name", info.getAppId());
        headers.put("source", info.buildParams());
        headers.put("lang", Locale.getDefault().getLanguage());
        return headers;
    }

    public void setParams(Map<String, String> params) {
        mParams.clear();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            addParams(entry.getKey(), entry.getValue());
        }
    }

    public void addParams(String name, String value) {
        mParams.add(new AbstractMap.SimpleEntry<>(name, value));
    }

    public void addHeaders(String name, String value) {
        mHeaders.put(name, value);
    }

    public void addSystemParams(Context context) {
        mHeaders.putAll(systemParams(context));
    }

    public void setInstanceFollowRedirects(boolean follow) {
        mFollowRedirects = follow;
    }

    @Override
    public boolean isInstanceFollowRedirects() {
        return mFollowRedirects;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mHeaders;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        if (mParams.isEmpty()) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (Map.Entry<String, String> entry : mParams) {
                if (out.size() > 0) {
                    out.write('&');
                }
                out.write((URLEncoder.encode(entry.getKey(), "UTF-8") + "="
                        + URLEncoder.encode(entry.getValue(), "UTF-8")).getBytes("UTF-8"));
            }
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }
}
