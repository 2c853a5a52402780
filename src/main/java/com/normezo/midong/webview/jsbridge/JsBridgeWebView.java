package com.normezo.midong.webview.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A WebView whose pages call native APIs by name: each loaded page gets
 * JsBridge.callHandler(name, data, callback), which reaches the handler registered under name
 * (through the JsBridgeNative object) on the main thread; the handler's answer is handed to the
 * page's callback.
 */
public class JsBridgeWebView extends WebView {
    private static final String BRIDGE_JS = "javascript:(function(){if(window.JsBridge)return;var c={},n=0;"
            + "window.JsBridge={callHandler:function(h,d,f){var id='cb'+(n++);c[id]=f;"
            + "JsBridgeNative.invoke(h,typeof d==='string'?d:JSON.stringify(d||{}),id);},"
            + "_onResponse:function(id,d){var f=c[id];delete c[id];if(f)f(d);}};})()";

    private final Map<String, JsBridgeHandler> mHandlers = new HashMap<>();
    private final Handler mMain = new Handler(Looper.getMainLooper());

    public JsBridgeWebView(Context context) {
        this(context, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public JsBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), "JsBridgeNative");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                view.loadUrl(BRIDGE_JS);
            }
        });
    }

    public void registerHandler(String name, JsBridgeHandler handler) {
        mHandlers.put(name, handler);
    }

    public void clearHandlers() {
        mHandlers.clear();
    }

    private void respond(final String callbackId, final String data) {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                loadUrl("javascript:JsBridge._onResponse(" + JSONObject.quote(callbackId) + ","
                        + JSONObject.quote(data) + ")");
            }
        });
    }

    /** What the page calls; it runs on a WebView thread, so the handler is posted to the main one. */
    private class Bridge {
        @JavascriptInterface
        public void invoke(final String name, final String data, final String callbackId) {
            mMain.post(new Runnable() {
                @Override
                public void run() {
                    JsCallBackFunction function = new JsCallBackFunction() {
                        @Override
                        public void onCallBack(String answer) {
                            respond(callbackId, answer);
                        }
                    };
                    JsBridgeHandler handler = mHandlers.get(name);
                    if (handler == null) {
                        function.onCallBack(new Gson().toJson(new JsBridgeError(JsBridgeError.NOT_AVAILABLE, name)));
                    } else {
                        handler.handler(data, function);
                    }
                }
            });
        }
    }
}
