/*
 * Exposes native app functions to pages in a JsBridgeWebView by registering named JsBridgeHandler
 * callbacks on it. Each handler parses the page's JSON argument and acts through the application
 * context or the IJsBridgeCallback listener. It then answers through JsCallBackFunction with
 * either a fixed success object or a Gson-serialised JsBridgeError. Registration is driven by
 * name: registerNativeApi looks up a no-argument method of this class for each name and calls it,
 * and that method installs the handler. preVerifyJsApi clears all handlers and installs a verify
 * handler that sends the page's signature to a server, then registers only the API names the
 * server returns. A private HandlerThread carries work such as the token lookup, with results
 * posted back to the caller's thread.
 */
package com.normezo.midong.webview.nativejsapi;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.normezo.midong.webview.URLUtils.BaseRequestManager;
import com.normezo.midong.webview.URLUtils.RawRequest;
import com.normezo.midong.webview.URLUtils.ResponseListener;
import com.normezo.midong.webview.jsbridge.JsBridgeError;
import com.normezo.midong.webview.jsbridge.JsBridgeHandler;
import com.normezo.midong.webview.jsbridge.JsBridgeWebView;
import com.normezo.midong.webview.jsbridge.JsCallBackFunction;
import com.normezo.midong.webview.nativejsapi.jsshare.JSShareCreator;
import com.normezo.midong.webview.nativejsapi.jsshare.JsMenuParser;
import com.normezo.midong.webview.utils.CustomToast;
import com.normezo.midong.webview.utils.Debug;
import com.normezo.midong.webview.utils.HttpDownLoader;
import com.normezo.passport.AccountManager;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5通过JSBridge调用Native接口部分,实现了H5页面调用native的全部API
 */
public class JsBridgeNativeAPI {
    private static final String TAG = "JsBridgeAPI";
    /**
     * Each entry must equal the name of a declared no-argument method of this class exactly,
     * because registerNativeApi finds the method by reflection and only logs a name it cannot
     * match. preVerifyJsApi comes first, so its clearHandlers call runs before the rest register
     * when the whole list is used.
     */
    private static final String[] FUNC_LIST = new String[]{
            "preVerifyJsApi",
            "setTitleVisibility",
            "setTitleBgColor",
            "setTitleFgColor",
            "exit",
            "navigateTo",
            "openExternalApp",
            "checkAppInstall",
            "openInBrowser",
            "getLocation",
            "getUserToken",
            "getUsersInfo",
            "share",
            "setFunctionButtons",
            "functionButtonsEvent",
            "weixinPay",
            "setCancelAuth",
            "syncWatchSkin"
    };
    private static final String FUNC_VERIFY_JSAPI = "preVerifyJsApi";// 拉起第一个jsbridge调用
    /**
     * 设置页面标题是否可见
     */
    private static final String FUNC_SET_TITLE_VISIBLE = "setTitleVisibility";
    /**
     * 设置navigation bar背景色
     */
    private static final String FUNC_SET_TITLE_BG_COLOR = "setTitleBgColor";
    /**
     * 设置navigation 标题色
     */
    private static final String FUNC_SET_TITLE_FG_COLOR = "setTitleFgColor";
    /**
     * 关闭当前webview
     */
    private static final String FUNC_WEBVIEW_EXIT = "exit";
    /**
     * webview关闭后, 进入哪个页面
     */
    private static final String FUNC_NAVIGATE_TO = "navigateTo";
    /**
     * 打开外部app
     */
    private static final String FUNC_OPEN_EXTERNAL_APP = "openExternalApp";
    /**
     * 用浏览器打开链接
     */
    private static final String FUNC_OPEN_IN_BROWSER = "openInBrowser";

    private static final String FUNC_CHECK_APP_INSTALL = "checkAppInstall";

    private static final String FUNC_GET_LOCATION = "getLocation";
    private static final String FUNC_GET_USER_TOKEN = "getUserToken";
    private static final String FUNC_GET_USERS_INFO = "getUsersInfo";
    private static final String FUNC_SHARE = "share";
    /**
     * 设置设置分享和更多菜单列表
     */
    private static final String FUNC_SET_RIGHT_BTNS = "setFunctionButtons";
    /**
     * 右上角按钮点击事件
     */
    private static final String FUNC_BTN_CLICK_EVENT = "functionButtonsEvent";
    /**
     * 设置授权管理
     */
    private static final String FUNC_SET_CANCEL_AUTH = "setCancelAuth";
    /**
     * webview exit 后停留在keep
     */
    private static final String AFTER_WEBVIEW_OUT_KEEP = "keep";
    /**
     * webview exit 后跳转到发现主页
     */
    private static final String APP_GOTO_DISCOVERY_HOME = "discovery";
    /**
     * webview exit 后跳转到智能系统主页
     */
    private static final String APP_GOTO_SMARTPLAY_HOME = "smartplay";
    /**
     * webview exit 后跳转到我的主页
     */
    private static final String APP_GOTO_MINE_HOME = "mine";
    /**
     * webview exit 后跳转到登录页
     */
    private static final String APP_GOTO_LOGIN_HOME = "login";
    /**
     * webview exit 后跳转到状态主页
     */
    private static final String APP_GOTO_STATUS_HOME = "status";
    /**
     * webview exit 后进入刷新
     */
    private static final String AFTER_WEBVIEW_OUT_REFRESH = "refresh";

    private static final String FUNC_WEIXIN_PAY = "weixinPay";

    /**
     * 设置 skin
     */
    private static final String FUNC_SYNC_WATCH_SKIN = "syncWatchSkin";

    /**
     * webview exit 后 退出
     */
    private static final String AFTER_WEBVIEW_OUT_EXIT = "exit";

    /**
     * Fixed reply sent to the page when a handler completes; failures instead send a serialised
     * JsBridgeError.
     */
    private static final String INVOKE_SUCCESS = "{\"status\":\"success\"}";

    /**
     * Path appended to the server base in verifySign; the query string carries the fields built by
     * parseJsVerifySignRequest.
     */
    private static final String REQ_VERIFY_URL = "jsbridge/verify";

    /**
     * External storage root with a trailing separator, captured when the instance is created;
     * DownLoadThread builds the downloaded file's full path from it.
     */
    private String SDCardRoot = Environment.getExternalStorageDirectory()
            + File.separator;

    /**
     * Always the application context, which is why startActivity must add FLAG_ACTIVITY_NEW_TASK.
     */
    private final Context mContext;
    private final JsBridgeWebView mWebView;

    /**
     * Started in the constructor; each instance owns one such thread.
     */
    private HandlerThread mWorkThread = new HandlerThread(
            "JsBridgeNativeAPI-work-thread");

    /**
     * Bound to mWorkThread's looper, so posted runnables run off the caller's thread, one at a
     * time, in the order they were posted.
     */
    private Handler mWorkHandler;

    /**
     * Null until setJsBridgeListener is called. Every handler checks it at invocation time, and
     * most still reply with success when it is null.
     */
    private IJsBridgeCallback mJsListener;

    public JsBridgeNativeAPI(Context context, JsBridgeWebView webView) {
        // Throws when the given context has no application context, so mContext is never null
        // afterwards.
        if (context.getApplicationContext() == null)
            throw new NullPointerException();
        mContext = context.getApplicationContext();
        mWebView = webView;

        // The thread must be started before getLooper is called. Starting it here makes
        // mWorkHandler usable as soon as the constructor returns.
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());
    }

    private List<String> getAllApiList() {
        return Arrays.asList(FUNC_LIST);
    }

    /**
     * Registers every handler in FUNC_LIST without the server check. Because preVerifyJsApi is
     * first in the list, existing handlers are cleared before the others are added.
     */
    public void registerAllNativeApi() {
        registerNativeApi(getAllApiList());
    }

    // 按名称反射调用同名的注册方法
    private void registerNativeApi(List<String> apiList) {
        // getDeclaredMethod also finds private methods, and invoking them from inside this class
        // needs no access override. Any exception is caught and logged as an undefined name,
        // whether the method is missing or fails inside, and the loop continues with the next
        // name.
        for (String func : apiList) {
            Debug.d(TAG, "RegisterNativeApi:" + func);
            try {
                Method method = this.getClass().getDeclaredMethod(func);
                method.invoke(this);
            } catch (Exception e) {
                Debug.e(TAG, func + " name not defined !!");
            }
        }
    }

    /**
     * Removes every handler on the web view, then installs only the verify handler. The page's API
     * handlers return only after a successful verifySign or a call to registerAllNativeApi, and
     * the reply to the page arrives later from the network callback.
     */
    public void preVerifyJsApi() {
        mWebView.clearHandlers();
        mWebView.registerHandler(FUNC_VERIFY_JSAPI, new JsBridgeHandler() {
            @Override
            public void handler(String data, final JsCallBackFunction function) {
                try {
                    Map<String, String> param = parseJsVerifySignRequest(data,
                            function);
                    // Null means parseJsVerifySignRequest has already answered the page with a
                    // missing-parameter error, so nothing more is sent here.
                    if (param == null)
                        return;
                    verifySign(param, function);
                } catch (JSONException e) {
                    // Reached when data is not a JSON object or a jsApiList entry cannot be read
                    // as a string.
                    function.onCallBack(new Gson()
                            .toJson(JsBridgeError.jsonParseError()));
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    /**
     * {
     * "appkey":"<appkey>",
     * "timestamp":"<timestamp>",
     * "nonceStr":"<nonceStr>",
     * "signature":"<signature>",
     * "jsApiList":["share",…]
     * }
     */
    private Map<String, String> parseJsVerifySignRequest(String data,
                                                         final JsCallBackFunction function) throws JSONException {
        JSONObject jsonObject = new JSONObject(data);
        String appkey = jsonObject.optString("appkey");
        String timestamp = jsonObject.optString("timestamp");
        String nonceStr = jsonObject.optString("nonceStr");
        String signature = jsonObject.optString("signature");
        StringBuilder api = null;
        // The fields are checked in the order appkey, timestamp, nonceStr, signature, and only the
        // first missing or empty one is reported. optString returns an empty string for an absent
        // key, so absent and empty are treated alike.
        if (TextUtils.isEmpty(appkey)) {
            function.onCallBack(new Gson()
                    .toJson(JsBridgeError.missParamError("appkey")));
            return null;
        } else if (TextUtils.isEmpty(timestamp)) {
            function.onCallBack(new Gson().toJson(JsBridgeError
                    .missParamError("timestamp")));
            return null;
        } else if (TextUtils.isEmpty(nonceStr)) {
            function.onCallBack(new Gson()
                    .toJson(JsBridgeError.missParamError("nonceStr")));
            return null;
        } else if (TextUtils.isEmpty(signature)) {
            function.onCallBack(new Gson().toJson(JsBridgeError
                    .missParamError("signature")));
            return null;
        } else {
            JSONArray array = jsonObject.optJSONArray("jsApiList");
            // Names are joined with commas and the trailing comma is removed, e.g.
            // ["share","exit"] gives "share,exit". An absent or empty array leaves api null, and
            // the jsApiList key is then left out of the map.
            if (array != null && array.length() > 0) {
                api = new StringBuilder();
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        api.append(array.getString(i)).append(",");
                    }
                }
                api.deleteCharAt(api.length() - 1);
            }
        }

        // The page's current URL, cleaned by JsBridgeUtil.getCleanUrl, goes into the request map.
        // It is URL-encoded once here, before verifySign adds it to the query.
        String url = JsBridgeUtil.getCleanUrl(mWebView.getUrl());
        Map<String, String> map = new HashMap<String, String>();
        map.put("appkey", appkey);
        map.put("timestamp", timestamp);
        map.put("nonceStr", nonceStr);
        map.put("signature", signature);
        if (api != null && !TextUtils.isEmpty(api.toString())) {
            map.put("jsApiList", api.toString());
        }
        map.put("url", URLEncoder.encode(url));
        return map;
    }

    private List<String> parseVerifySignResponse(String response) {
        try {
            JSONObject jsonobj = new JSONObject(response);
            // Only code 1 counts as success. Any other code, or unparsable JSON, yields null, and
            // verifySign turns null into an error reply.
            if (jsonobj.optInt("code") != 1) {
                Debug.d(TAG, "verify no permission reason: " + response);
                return null;
            }
            JSONObject dataobj = jsonobj.optJSONObject("data");
            // A successful response without a jsApiList array returns an empty list, so
            // verification succeeds but registers nothing.
            JSONArray array = dataobj.optJSONArray("jsApiList");
            List<String> result = new ArrayList<String>();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    result.add(array.getString(i));
                }
            }
            return result;
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return null;
    }

    private void verifySign(Map<String, String> param,
                            final JsCallBackFunction function) {
        // Each map entry becomes a query parameter, which Uri.Builder percent-encodes, and the
        // whole string is then decoded once. Plain values such as "share,exit" therefore appear
        // literally, while the url value, already encoded in parseJsVerifySignRequest, stays
        // encoded once.
        Uri.Builder builder = new Uri.Builder();
        builder = builder.path(" https://api-staging.example/" + REQ_VERIFY_URL);
        Set<Entry<String, String>> entrySet = param.entrySet();
        for (Entry<String, String> entry : entrySet) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        String verifyUrl = URLDecoder.decode(builder.toString());

        Log.d(TAG, "verify url :" + verifyUrl);
        RawRequest request = new RawRequest(Request.Method.GET, verifyUrl,
                new ResponseListener<String>() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // networkResponse is null for failures without an HTTP response, such as
                        // timeouts, so the status code is logged only when one exists.
                        if (error.networkResponse != null) {
                            Debug.fi(TAG, "verifySign onErrorResponse:" + error.networkResponse.statusCode);
                        }
                        // A network failure and a rejected verification give the page the same
                        // error code.
                        JsBridgeError err = new JsBridgeError(4020101L);
                        function.onCallBack(new Gson().toJson(err));
                    }

                    @Override
                    public void onResponse(String response) {
                        List<String> result = parseVerifySignResponse(response);
                        if (result == null) {
                            JsBridgeError err = new JsBridgeError(4020101L);
                            function.onCallBack(new Gson().toJson(err));
                            return;
                        }
                        // Adds the server-approved names on top of the verify handler, and a name
                        // without a matching method is only logged. A list containing
                        // preVerifyJsApi would clear the handlers registered before that name.
                        registerNativeApi(result);

                        function.onCallBack(INVOKE_SUCCESS);
                    }
                });
        // Volley sends the request asynchronously, and the page's callback fires from the listener
        // above.
        BaseRequestManager.addRequest(mContext,
                request.getRequest());
    }

    /**
     * 设置页面标题是否可见
     */
    private void setTitleVisibility() {
        mWebView.registerHandler(FUNC_SET_TITLE_VISIBLE, new JsBridgeHandler() {
            @Override
            public void handler(String data, JsCallBackFunction function) {
                try {
                    Debug.d(TAG, "FUNC_SET_TITLE_VISIBLE");
                    JSONObject jsonObject = new JSONObject(data);
                    // getBoolean throws when display is missing or not a boolean, which gives the
                    // page the JSON parse error.
                    boolean displayed = jsonObject.getBoolean("display");
                    if (mJsListener != null) {
                        mJsListener.setTitleVisibility(displayed);
                    }
                    function.onCallBack(INVOKE_SUCCESS);
                } catch (JSONException e) {
                    function.onCallBack(new Gson()
                            .toJson(JsBridgeError.jsonParseError()));
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    /**
     * 设置页面标题背景色
     */
    private void setTitleBgColor() {
        mWebView.registerHandler(FUNC_SET_TITLE_BG_COLOR, new JsBridgeHandler() {
            @Override
            public void handler(String data, JsCallBackFunction function) {
                try {
                    Debug.d(TAG, "FUNC_SET_TITLE_BG_COLOR");
                    JSONObject jsonObject = new JSONObject(data);
                    // Missing or non-numeric channels default to -1, which fails the range checks
                    // below, so r, g, b and a are all required.
                    int r = jsonObject.optInt("r", -1);
                    int g = jsonObject.optInt("g", -1);
                    int b = jsonObject.optInt("b", -1);
                    float a = (float) jsonObject.optDouble("a", -1);
                    if (r < 0 || r > 255 || g < 0 || g > 255 || b < 0 || b > 255) {
                        JsBridgeError err = new JsBridgeError(4020201L);
                        function.onCallBack(new Gson().toJson(err));
                        return;
                    }
                    // Alpha is a 0–1 fraction scaled to 0–255 by truncation: a = 0.5 gives (int)
                    // 127.5 = 127, and a = 1 gives 255.
                    if (a > 1.0f || a < 0f) {
                        JsBridgeError err = new JsBridgeError(4020202L);
                        function.onCallBack(new Gson().toJson(err));
                        return;
                    }
                    int color = Color.argb((int) (255 * a), r, g, b);
                    if (mJsListener != null) {
                        mJsListener.setTitleBarBackgroundColor(color);
                    }
                    function.onCallBack(INVOKE_SUCCESS);
                } catch (JSONException e) {
                    function.onCallBack(new Gson()
                            .toJson(JsBridgeError.jsonParseError()));
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    /**
     * 设置标题字体颜色
     */
    private void setTitleFgColor() {
        // Uses the same validation and colour conversion as setTitleBgColor, with the result
        // passed to setTitleFgColor instead.
        mWebView.registerHandler(FUNC_SET_TITLE_FG_COLOR, new JsBridgeHandler() {
            @Override
            public void handler(String data, JsCallBackFunction function) {
                try {
                    Debug.d(TAG, "FUNC_SET_TITLE_FG_COLOR");
                    JSONObject jsonObject = new JSONObject(data);
                    int r = jsonObject.optInt("r", -1);
                    int g = jsonObject.optInt("g", -1);
                    int b = jsonObject.optInt("b", -1);
                    float a = (float) jsonObject.optDouble("a", -1);
                    if (r < 0 || r > 255 || g < 0 || g > 255 || b < 0 || b > 255) {
                        JsBridgeError err = new JsBridgeError(4020201L);
                        function.onCallBack(new Gson().toJson(err));
                        return;
                    }
                    if (a > 1.0f || a < 0f) {
                        JsBridgeError err = new JsBridgeError(4020202L);
                        function.onCallBack(new Gson().toJson(err));
                        return;
                    }
                    int color = Color.argb((int) (255 * a), r, g, b);
                    if (mJsListener != null) {
                        mJsListener.setTitleFgColor(color);
                    }
                    function.onCallBack(INVOKE_SUCCESS);
                } catch (JSONException e) {
                    function.onCallBack(new Gson()
                            .toJson(JsBridgeError.jsonParseError()));
                    Log.e(TAG, "param to json error");
                }
            }
        });
    }

    /**
     * 设置 skin
     */
    private void syncWatchSkin() {
        mWebView.registerHandler(FUNC_SYNC_WATCH_SKIN, new JsBridgeHandler() {
            @Override
            public void handler(String data, JsCallBackFunction function) {
                try {
                    Log.d("jdoe_test", "syncWatchSkin");
                    JSONObject jsonObject = new JSONObject(data);
                    // Only skin_bin is required. device_type and name fall back to "unKnown", so a
                    // missing name makes the download use that text as the file name.
                    String deviceType = jsonObject.optString("device_type", "unKnown");
                    String fileName = jsonObject.optString("name", "unKnown");
                    String skinUrl = jsonObject.optString("skin_bin", null);

                    Log.d("jdoe_test", " device type " + deviceType + "  filename " + fileName + "   addressurl " + skinUrl);

                    if (TextUtils.isEmpty(skinUrl)) {
                        JsBridgeError err = new JsBridgeError(4050101L);
                        function.onCallBack(new Gson().toJson(err));
                        return;
                    }
                    // The download runs on its own thread, so the listener gets the raw payload
                    // and the page gets success before the file is fetched. The outcome of the
                    // download is never reported to the page.
                    new DownLoadThread(skinUrl, fileName).start();
                    if (mJsListener != null) {
                        mJsListener.syncWatchSkin(data);
                    }
                    function.onCallBack(INVOKE_SUCCESS);
                } catch (JSONException e) {
                    function.onCallBack(new Gson()
                            .toJson(JsBridgeError.jsonParseError()));
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });

    }

    /**
     * 关闭页面
     */
    private void exit() {
        // Closes the page through the listener; the page is told success even when no listener is
        // set.
        mWebView.registerHandler(FUNC_WEBVIEW_EXIT, new JsBridgeHandler() {
            @Override
            public void handler(String data, final JsCallBackFunction function) {
                Debug.d(TAG, "FUNC_WEBVIEW_EXIT data:" + data);
                if (mJsListener != null) {
                    mJsListener.onFinishActivity();
                }
                function.onCallBack(INVOKE_SUCCESS);
            }

        });
    }

    /**
     * 打开页面并按fallbackEvent处理webview
     */
    private void navigateTo() {
        mWebView.registerHandler(FUNC_NAVIGATE_TO, new JsBridgeHandler() {
            @Override
            public void handler(String data, final JsCallBackFunction function) {
                try {
                    Debug.d(TAG, "FUNC_NAVIGATE_TO data:" + data);
                    JSONObject jsonObject = new JSONObject(data);
                    String position = jsonObject.optString("position");
                    String fallbackEvent = jsonObject
                            .optString("fallbackEvent");
                    // The named app screens accept only the exit fallback, so position "mine" with
                    // fallbackEvent "keep" is rejected. Other positions may use exit, keep or
                    // refresh, and any other fallback, including an empty one, is rejected before
                    // navigation is tried.
                    if ((APP_GOTO_LOGIN_HOME.equals(position)
                            || APP_GOTO_DISCOVERY_HOME.equals(position)
                            || APP_GOTO_STATUS_HOME.equals(position)
                            || APP_GOTO_MINE_HOME.equals(position)
                            || APP_GOTO_SMARTPLAY_HOME.equals(position)) &&
                            !AFTER_WEBVIEW_OUT_EXIT.equals(fallbackEvent)) {// 这些页面只允许exit操作
                        JsBridgeError err = new JsBridgeError(4040603L, position, fallbackEvent);
                        function.onCallBack(new Gson().toJson(err));
                        return;
                    } else if (!AFTER_WEBVIEW_OUT_EXIT.equals(fallbackEvent)//fallbackEvent只定义了这三个操作
                            && !AFTER_WEBVIEW_OUT_KEEP.equals(fallbackEvent)
                            && !AFTER_WEBVIEW_OUT_REFRESH.equals(fallbackEvent)) {
                        JsBridgeError err = new JsBridgeError(4040602L, fallbackEvent);
                        function.onCallBack(new Gson().toJson(err));
                        return;
                    }

                    String nativeName = null;
                    // A non-empty string from JsBridgeUtil.navigateTo marks failure and is echoed
                    // back in the error. An empty or null result lets the fallback step run.
                    if (!TextUtils.isEmpty((nativeName = JsBridgeUtil.navigateTo(mContext, position)))) {
                        JsBridgeError err = new JsBridgeError(4040601L, nativeName);
                        function.onCallBack(new Gson().toJson(err));
                        return;
                    }

                    // After navigation, exit finishes the activity through the listener, while
                    // keep and refresh leave the web view as it is.
                    if (AFTER_WEBVIEW_OUT_EXIT.equals(fallbackEvent)) {
                        if (mJsListener != null) {
                            mJsListener.onFinishActivity();
                        }
                    } else if (AFTER_WEBVIEW_OUT_KEEP.equals(fallbackEvent)) {
                        Debug.d(TAG, "webView out keep");
                    } else if (AFTER_WEBVIEW_OUT_REFRESH.equals(fallbackEvent)) {
                        // refresh 暂无操作
                    }
                    function.onCallBack(INVOKE_SUCCESS);
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage(), e);
                    function.onCallBack(new Gson()
                            .toJson(JsBridgeError.jsonParseError()));
                }
            }
        });
    }

    private void getLocation() {

    }

    /**
     * 打开其他app
     */
    private void openExternalApp() {
        mWebView.registerHandler(FUNC_OPEN_EXTERNAL_APP,
                new JsBridgeHandler() {
                    @Override
                    public void handler(String data,
                                        JsCallBackFunction function) {
                        try {
                            Debug.d(TAG, "FUNC_OPEN_EXTERNAL_APP data:"
                                    + data);
                            JSONObject jsonObject = new JSONObject(data);
                            // has() only checks that the key exists, so an empty protocol or
                            // behavior still passes and yields a URI such as "://open".
                            if (!jsonObject.has("protocol")) {
                                function.onCallBack(new Gson()
                                        .toJson(JsBridgeError
                                                .missParamError("protocol")));
                                return;
                            }
                            if (!jsonObject.has("behavior")) {
                                function.onCallBack(new Gson()
                                        .toJson(JsBridgeError
                                                .missParamError("behavior")));
                                return;
                            }
                            String protocol = jsonObject.getString("protocol");
                            String behavior = jsonObject.getString("behavior");
                            Uri uri = Uri.parse(protocol + "://" + behavior);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                            function.onCallBack(INVOKE_SUCCESS);
                        } catch (ActivityNotFoundException e1) {
                            function.onCallBack(new Gson()
                                    .toJson(new JsBridgeError(4040701L)));
                        } catch (JSONException e) {
                            function.onCallBack(new Gson().toJson(JsBridgeError
                                    .jsonParseError()));
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                });
    }

    /**
     * 唤起系统内置浏览器
     */
    private void openInBrowser() {
        mWebView.registerHandler(FUNC_OPEN_IN_BROWSER, new JsBridgeHandler() {
            @Override
            public void handler(String data, JsCallBackFunction function) {
                Debug.d(TAG, "FUNC_OPEN_IN_BROWSER data:" + data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (!jsonObject.has("url")) {
                        function.onCallBack(new Gson().toJson(JsBridgeError
                                .missParamError("url")));
                        return;
                    }
                    String url = jsonObject.optString("url");
                    // The URL must pass JSShareCreator.isValidUrl before it is handed to another
                    // app with ACTION_VIEW.
                    if (!JSShareCreator.isValidUrl(url)) {
                        JsBridgeError error = new JsBridgeError(4010401L);
                        function.onCallBack(new Gson().toJson(error));
                        return;
                    }
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    function.onCallBack(INVOKE_SUCCESS);
                } catch (JSONException e) {
                    function.onCallBack(new Gson()
                            .toJson(JsBridgeError.jsonParseError()));
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Wraps a message in a JsBridgeError with the same code that openInBrowser uses for an invalid
     * URL.
     */
    private String getErrorCallback(String msg) {
        JsBridgeError err = new JsBridgeError(4010401L, msg);
        return new Gson().toJson(err);
    }

    /**
     * 检查是否安装了指定的app
     */
    private void checkAppInstall() {
        mWebView.registerHandler(FUNC_CHECK_APP_INSTALL, new JsBridgeHandler() {
            @Override
            public void handler(String data,
                                final JsCallBackFunction function) {
                Debug.d(TAG, "FUNC_CHECK_APP_INSTALL data:" + data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Presence is checked first, so only a key that is present but empty reaches
                    // the installed:false reply.
                    String packageName = jsonObject.optString("packageName");
                    if (!jsonObject.has("packageName")) {
                        function.onCallBack(new Gson().toJson(JsBridgeError
                                .missParamError("packageName")));
                        return;
                    }
                    // 取不到包名
                    if (TextUtils.isEmpty(packageName)) {
                        String answer = "{installed:false}";
                        function.onCallBack(answer);
                        return;
                    } else {
                        boolean installed = true;
                        String version = "";
                        PackageInfo info;
                        // NameNotFoundException means the package is not installed, which leaves
                        // version empty, e.g. {installed:false, version:""}. An installed package
                        // gives e.g. {installed:true, version:"2.1"}, and a null versionName is
                        // appended as the text null.
                        try {
                            PackageManager pm = mContext.getPackageManager();
                            info = pm.getPackageInfo(packageName,
                                    PackageManager.GET_ACTIVITIES);
                            version = info.versionName;
                        } catch (NameNotFoundException e) {
                            installed = false;
                        }
                        // The reply is assembled by hand rather than through Gson, with the keys
                        // written exactly as shown.
                        StringBuilder answer = new StringBuilder();
                        answer.append("{installed:").append(installed).append(", version:\"")
                                .append(version).append("\"}");
                        function.onCallBack(answer.toString());
                    }

                } catch (JSONException e) {
                    function.onCallBack(new Gson()
                            .toJson(JsBridgeError.jsonParseError()));
                    Log.e(TAG, e.getMessage(), e);
                }

            }
        });
    }

    /**
     * 调用设备登录接口获取登录态
     */
    private void getUserToken() {
        mWebView.registerHandler(FUNC_GET_USER_TOKEN, new JsBridgeHandler() {
            @Override
            public void handler(String data, final JsCallBackFunction function) {
                Debug.d(TAG, "FUNC_GET_USER_TOKEN data:" + data);

                // Filled in on the work thread and read only after handler.post, so the callback
                // always sees the completed object.
                final LoginInfo result = new LoginInfo();
                final AccountManager account = AccountManager
                        .getDefault(mContext);
                // Bound to the looper of the thread running this handler, so the reply is
                // delivered on that thread, and that thread must have a looper.
                final Handler handler = new Handler();
                // The account token is read on mWorkThread rather than on the thread that received
                // the call.
                mWorkHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        result.uid = account.getToken().getUid();
                        // convertType returns TYPE_NORMEZO for any argument, so type is always
                        // that value and openId is always empty.
                        result.type = LoginInfo
                                .convertType(null);
                        result.openId = "";
                        result.token = account.getToken().getAccessToken();
                        Debug.d(TAG, "JsBridgeNativeAPI====getUserToken  " + result.toString());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                function.onCallBack(new Gson().toJson(result));
                            }
                        });

                    }
                });
            }
        });
    }

    /**
     * 设置web顶部右边的按钮
     */
    private void setFunctionButtons() {
        mWebView.registerHandler(FUNC_SET_RIGHT_BTNS, new JsBridgeHandler() {
            @Override
            public void handler(String data, final JsCallBackFunction function) {
                Debug.d(TAG, "FUNC_SET_RIGHT_BTNS data:" + data);
                // JsMenuParser reports problems through result.error, and that error is both
                // returned to the page and shown as a toast.
                JsMenuParser.MenuResult result = JsMenuParser.parse(data);
                if (result.error != null) {
                    String errStr = new Gson().toJson(result.error);
                    function.onCallBack(errStr);
                    CustomToast.showShortToast(mContext, errStr);
                } else {
                    // Only the refresh and share entries of the parsed menu map are used, and a
                    // missing entry counts as hidden.
                    JsMenuParser.Menu refreshMenu = result.menuMap.get("refresh");
                    JsMenuParser.Menu share = result.menuMap.get("share");
                    final boolean refresh = refreshMenu == null ? false : refreshMenu.display;
                    boolean shareShown = false;
                    if (share != null && share.display) {
                        shareShown = true;
                    }

                    if (mJsListener != null) {
                        // A shown share entry without its own content gets a default card built
                        // from the page title, with the page URL used as both logo and
                        // description.
                        if (shareShown && share.shareContent == null) {
                            String title = mWebView.getTitle();
                            String logo = mWebView.getUrl();
                            String desc = mWebView.getUrl();
                            share.shareContent = new JSShareCreator.Content();
                            share.shareContent.setDefaultShareItem(
                                    "card", title, logo, desc);
                        }
                        // Passing null hides the share item.
                        mJsListener
                                .setMenuShareVisible(shareShown ?
                                        share.shareContent : null);
                        // Copied into a final local so the click listener can capture it.
                        final boolean finalShareShown = shareShown;
                        mJsListener.setMenuMoreVisible(refresh, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The more-menu opens with the refresh and share flags as they
                                // were when this call ran; suggest and cancel-auth stay off.
                                showMoreMenu(null, refresh, finalShareShown, false, false, null);
                            }
                        });
                    }

                    // Success is reported even when no listener is set and nothing was shown.
                    function.onCallBack(INVOKE_SUCCESS);
                }
            }
        });
    }

    private void functionButtonsEvent() {
        mWebView.registerHandler(FUNC_BTN_CLICK_EVENT, new JsBridgeHandler() {
            @Override
            public void handler(String data, final JsCallBackFunction function) {
                Debug.d(TAG, "handler FUNC_BTN_CLICK_EVENT data:" + data);
            }
        });
    }

    /**
     * 设置授权管理
     */
    private void setCancelAuth() {
        mWebView.registerHandler(FUNC_SET_CANCEL_AUTH, new JsBridgeHandler() {
            @Override
            public void handler(String data, final JsCallBackFunction function) {
                try {
                    Debug.d(TAG, "FUNC_SET_CANCEL_AUTH data:" + data);
                    JSONObject jsonObject = new JSONObject(data);
                    // optBoolean defaults to false, so a missing display key hides the more-menu.
                    boolean display = jsonObject.optBoolean("display");
                    if (display) {
                        // The url may be empty; it is passed on when the cancel-auth entry of the
                        // more-menu is chosen.
                        final String url = jsonObject.optString("url");
                        if (mJsListener != null) {
                            mJsListener.setMenuMoreVisible(true, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showMoreMenu(null, false, false, false, true, url);
                                }
                            });
                            function.onCallBack(INVOKE_SUCCESS);
                        } else {
                            // Unlike most handlers here, this one reports an error when no
                            // listener is set.
                            function.onCallBack(getErrorCallback("app not handle this action"));
                        }
                    } else {
                        if (mJsListener != null) {
                            mJsListener.setMenuMoreVisible(false, null);
                            function.onCallBack(INVOKE_SUCCESS);
                        } else {
                            function.onCallBack(getErrorCallback("app not handle this action"));
                        }
                    }
                } catch (JSONException e) {
                    function.onCallBack(new Gson().toJson(JsBridgeError.jsonParseError()));
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    private void getUsersInfo() {

    }

    private void share() {
        mWebView.registerHandler(FUNC_SHARE, new JsBridgeHandler() {
            @Override
            public void handler(String data, final JsCallBackFunction function) {
                Debug.d(TAG, "FUNC_SHARE data:" + data);
                // parseShareContent reports validation problems through content.error rather than
                // by throwing.
                JSShareCreator.Content content = JSShareCreator.parseShareContent(data);
                if (content.error != null) {
                    function.onCallBack(new Gson().toJson(content.error));
                } else {
                    doShare(content);
                    function.onCallBack(INVOKE_SUCCESS);
                }
            }
        });
    }

    /**
     * Forwards the more-menu request to the listener and does nothing when there is none.
     */
    private void showMoreMenu(JSShareCreator.Content shareContent, boolean refresh, boolean share,
                              boolean suggest, boolean cancelAuth, String url) {
        if (mJsListener != null) {
            mJsListener.onShowMoreMenu(shareContent, refresh, share, suggest, cancelAuth, url);
        }
    }

    private void doShare(JSShareCreator.Content content) {
        if (mJsListener != null) {
            mJsListener.doShare(content);
        }
    }

    private void startActivity(Intent intent) {
        // setFlags replaces any flags already on the intent. NEW_TASK is required because mContext
        // is an application context, not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    static class LoginInfo {
        public static final String TYPE_MI = "mi";
        public static final String TYPE_NORMEZO = "normezo";
        @SerializedName("openId")
        String openId;
        /**
         * {@link LoginInfo#TYPE_MI} or {@link LoginInfo#TYPE_NORMEZO}
         */
        @SerializedName("openType")
        String type;
        @SerializedName("uid")
        String uid = "";
        @SerializedName("token")
        String token = "";

        /**
         * Private, so instances are created only inside this file.
         */
        private LoginInfo() {
        }

        /**
         * Returns TYPE_NORMEZO whatever the argument.
         */
        public static String convertType(String type) {
            return LoginInfo.TYPE_NORMEZO;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            // A non-empty token is masked as ***, so logging the object does not print the token.
            sb.append(" LoginInfo : [ uid : ").append(this.uid)
                    .append(" ,token : ").append(TextUtils.isEmpty(this.token) ? "" : "***")
                    .append(" ,type : ").append(this.type);
            return sb.toString();
        }


    }


    /**
     * An inner, non-static class, so run can use mContext and SDCardRoot from the enclosing
     * instance.
     */
    class DownLoadThread extends Thread {
        String urlAddress;
        String fileName;

        public DownLoadThread(String url, String name) {
            this.urlAddress = url;
            this.fileName = name;
        }

        @Override
        public void run() {
            HttpDownLoader httpDownLoader = new HttpDownLoader();
            // Downloads into a fixed subdirectory of external storage, and a state of 0 is treated
            // as success.
            int state = httpDownLoader.downloadFiles(urlAddress, "jdoe", fileName);
            Log.d(TAG, "DownLoadThread state is " + state);
            if (state == 0) {
                Intent intent = new Intent();
                intent.setAction("com.normezo.watch.watchfaces.UPLOAD_FILE");
                // The service intent carries the full path, built as SDCardRoot, then the same
                // subdirectory, a separator and the file name.
                intent.putExtra("file_data", SDCardRoot + "jdoe" + File.separator + fileName);

                ComponentName componentName = new ComponentName("com.normezo.watch.hmwatchmanager", "com.normezo.watch.companion.watchfaces.WatchFaceServer");
                intent.setComponent(componentName);
                // Starts the service through an explicit component. Any nonzero state is only
                // logged.
                mContext.startService(intent);
            }

        }

    }

    /**
     * May be called before or after registration and may pass null, because handlers read the
     * field when they run.
     */
    public void setJsBridgeListener(IJsBridgeCallback jsListener) {
        this.mJsListener = jsListener;
    }

}
