package com.normezo.midong.webview.jsbridge;

/**
 * Hands a native API's answer (JSON) back to the page's callback.
 */
public interface JsCallBackFunction {
    void onCallBack(String data);
}
