package com.android.volley.toolbox.ext;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import org.apache.http.HttpResponse;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Stands in for the Volley extension's RequestManager (not part of Volley 1.0.19): one started
 * request queue for the app (cache under the app's cache folder, HttpURLConnection stack). A
 * request that implements Redirects decides whether its connection follows redirects.
 */
public final class RequestManager {
    private static RequestManager sDefault;
    private final RequestQueue mQueue;

    /**
     * A request that chooses whether its connection follows redirects.
     */
    public interface Redirects {
        boolean isInstanceFollowRedirects();
    }

    private RequestManager(Context context) {
        mQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                new BasicNetwork(new Stack()));
        mQueue.start();
    }

    public static synchronized RequestManager getDefault(Context context) {
        if (sDefault == null) {
            sDefault = new RequestManager(context.getApplicationContext());
        }
        return sDefault;
    }

    public <T> Request<T> add(Request<T> request) {
        return mQueue.add(request);
    }

    /** Each network thread runs one request at a time, so the request is kept per thread. */
    private static final class Stack extends HurlStack {
        private final ThreadLocal<Request<?>> mRequest = new ThreadLocal<>();

        @Override
        public HttpResponse performRequest(Request<?> request, Map<String, String> headers)
                throws IOException, com.android.volley.AuthFailureError {
            mRequest.set(request);
            return super.performRequest(request, headers);
        }

        @Override
        protected HttpURLConnection createConnection(URL url) throws IOException {
            HttpURLConnection connection = super.createConnection(url);
            if (mRequest.get() instanceof Redirects) {
                connection.setInstanceFollowRedirects(((Redirects) mRequest.get()).isInstanceFollowRedirects());
            }
            return connection;
        }
    }
}
