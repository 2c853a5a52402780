package com.normezo.passport.net;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * A request to the ID server whose JSON reply is read into an entity of the given class. Its
 * form parameters (null for none) go in the body.
 */
public class EntityRequest<T> extends Request<T> {
    private final Map<String, String> mParams;
    private final Class<T> mType;
    private final Response.Listener<T> mListener;
    private final Map<String, String> mHeaders = new HashMap<>();

    public EntityRequest(int method, String url, Map<String, String> params, Class<T> type,
            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mParams = params;
        mType = type;
        mListener = listener;
    }

    /**
     * Adds the headers that tell the service which app and phone call (see RestfulRequest).
     */
    public void addSystemParams(Context context) {
        mHeaders.putAll(RestfulRequest.systemParams(context));
    }

    public void setHeaders(Map<String, String> headers) {
        mHeaders.putAll(headers);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mHeaders;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mParams;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            WebAPI.debugInfo(response);
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(new Gson().fromJson(json, mType), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }
}
