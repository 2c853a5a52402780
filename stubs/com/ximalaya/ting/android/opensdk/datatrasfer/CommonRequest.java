package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normezo.watch.util.Log;
import com.ximalaya.ting.android.opensdk.model.category.Category;
import com.ximalaya.ting.android.opensdk.model.category.CategoryList;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Replacement for the audio content SDK's CommonRequest (Ximalaya open SDK, not served): each call
 * is a GET on the audio content API below the base URL (setBaseUrl; tests and the start run point
 * it at the stand-in server on loopback), with the caller's parameters as the query. The answer
 * reaches the callback on the main thread: onSuccess with the parsed model on 200, else onError
 * with the API's error_no and error_desc (DataErrorCategory), 1011 when the request failed and
 * 1009 when the answer could not be read. A new endpoint is one more get(path, ...) call.
 */
public final class CommonRequest {
    private static final String TAG = "XmSdk-Request";
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Gson GSON = new Gson();
    private static String sBaseUrl = "http://api.ximalaya.com";

    private CommonRequest() {
    }

    /** Points every call at url (scheme, host, port and path prefix). */
    public static void setBaseUrl(String url) {
        sBaseUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /** The content categories: GET /categories/list, a JSON array of categories. */
    public static void getCategories(Map<String, String> specificParams, IDataCallBack<CategoryList> callback) {
        get("/categories/list", specificParams, callback, new Parser<CategoryList>() {
            @Override
            public CategoryList parse(String body) {
                List<Category> categories = GSON.fromJson(body, new TypeToken<List<Category>>() {
                }.getType());
                return new CategoryList(categories);
            }
        });
    }

    /** Turns an answer's body into the model handed to onSuccess. */
    interface Parser<T> {
        T parse(String body) throws Exception;
    }

    static <T> void get(String path, Map<String, String> params, final IDataCallBack<T> callback,
                        final Parser<T> parser) {
        HttpUrl.Builder url = HttpUrl.get(sBaseUrl + path).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                url.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        final Request request = new Request.Builder().url(url.build()).get().build();
        Log.d(TAG, "Request : " + request.url());
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                error(callback, 1011, e.getMessage() == null ? "http error" : e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                if (response.code() != 200) {
                    DataErrorCategory error = parseError(body);
                    if (error == null) {
                        error(callback, 1009, "parse data error");
                    } else {
                        error(callback, error.getErrorNo(), error.getErrorDesc());
                    }
                    return;
                }
                final T result;
                try {
                    result = parser.parse(body);
                } catch (Exception e) {
                    Log.w(TAG, "Unreadable answer of " + request.url(), e);
                    error(callback, 1009, "parse data error");
                    return;
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(result);
                    }
                });
            }
        });
    }

    private static DataErrorCategory parseError(String body) {
        try {
            DataErrorCategory error = GSON.fromJson(body, DataErrorCategory.class);
            return error == null || error.getErrorDesc() == null ? null : error;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void error(final IDataCallBack<?> callback, final int code, final String message) {
        Log.w(TAG, "Error : " + code + ", " + message);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(code, message);
            }
        });
    }
}
