package com.normezo.midong.webview.jsbridge;

/**
 * A native API that pages call by name: data is the page's JSON argument, the answer goes back
 * through function.
 */
public interface JsBridgeHandler {
    void handler(String data, JsCallBackFunction function);
}
