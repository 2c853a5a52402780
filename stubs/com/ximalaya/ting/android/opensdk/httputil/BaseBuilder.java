package com.ximalaya.ting.android.opensdk.httputil;

import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Replacement for the audio content SDK's BaseBuilder (not served): builds the API's GETs (the
 * parameters as the query) and POSTs (a form). A URL on the API's host is taken below
 * CommonRequest's base URL instead, so that setBaseUrl points every call, the SDK's own token
 * request included, at one server. The stand-in server takes calls unsigned, so appsecret signs
 * nothing here.
 */
public final class BaseBuilder {
    private BaseBuilder() {
    }

    public static Request.Builder urlGet(String url, Map<String, String> params, String appsecret) {
        HttpUrl.Builder builder = HttpUrl.get(resolve(url)).newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.addQueryParameter(param.getKey(), param.getValue());
        }
        return new Request.Builder().url(builder.build()).get();
    }

    public static Request.Builder urlPost(String url, Map<String, String> params) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.add(param.getKey(), param.getValue());
        }
        return new Request.Builder().url(resolve(url)).post(form.build());
    }

    private static String resolve(String url) {
        return url.startsWith(CommonRequest.API_HOST)
                ? CommonRequest.getBaseUrl() + url.substring(CommonRequest.API_HOST.length()) : url;
    }
}
