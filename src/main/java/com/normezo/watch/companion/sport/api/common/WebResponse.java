/*
 * Holds the common reply envelope of the cloud API: status code, message, data text and
 * correlation id, plus the raw JSON text for logging. The parse overloads turn a string or a
 * JSONObject into an instance, and the Context overloads ignore the context and delegate. success,
 * empty and isAuthInvalid each compare code with one constant.
 */
package com.normezo.watch.companion.sport.api.common;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class WebResponse {

    public static final int CODE_OK = 1;

    public static final int CODE_AUTH_INVALID = 0;

    public static final int CODE_LIKED = 666;

    /**
     * 锁错误
     */
    public static final int CODE_MUTEX = -1;

    /**
     * The value code holds before any parse sets it.
     */
    public static final int CODE_NONE = -2;

    /**
     * 解析错误
     */
    public static final int CODE_PARSE_FAILED = 2;

    /**
     * 结果为空
     */
    public static final int CODE_EMPTY = 50001;

    public static final int CODE_NOT_BETA_APK_USER = 50018;

    /**
     * 状态码
     */
    public  int code = CODE_NONE;

    /**
     * 错误描述
     */
    public String message = "";

    /**
     * 回传数据
     */
    public String data = "";

    public String correlationId = "";

    /**
     * 原始json
     */
    private String rawJson = "";

    public boolean success() {
        return (code == CODE_OK);
    }

    public boolean empty() {
        return (code == CODE_EMPTY);
    }

    public boolean isAuthInvalid() {
        return code == CODE_AUTH_INVALID;
    }

    /**
     * The context is not used; both Context overloads exist only to delegate.
     */
    public static WebResponse parse(Context context, String json) {
        return parse(json);
    }

    public static WebResponse parse(Context context, JSONObject jo) {
        return parse(jo);
    }

    /**
     * Malformed text yields CODE_PARSE_FAILED with empty message, data and rawJson.
     */
    public static WebResponse parse(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            return parse(jo);
        } catch (JSONException e) {
            WebResponse resp = new WebResponse();
            resp.code = CODE_PARSE_FAILED;
            return resp;
        }
    }

    public static WebResponse parse(JSONObject jo) {
        WebResponse resp = new WebResponse();
        // A missing code falls back to 2, which is the value of CODE_PARSE_FAILED, so success() is
        // false.
        resp.code = jo.optInt("code", 2);
        resp.message = jo.optString("message", "");
        // optString gives a nested object as its JSON text, which is why callers test data for
        // emptiness and then read the object again.
        resp.data = jo.optString("data", "");
        resp.correlationId = jo.optString("correlation_id", "");
        resp.rawJson = jo.toString();
        return resp;
    }

    /**
     * rawJson is not copied, so toString still shows this instance's own raw text.
     */
    public void copy(WebResponse other) {
        this.code = other.code;
        this.message = other.message;
        this.data = other.data;
        this.correlationId = other.correlationId;
    }

    @Override
    public String toString() {
        // Returns an empty string for instances built by a failed string parse or by the
        // constructor alone.
        return rawJson;
    }

    @Override
    public boolean equals(Object obj) {

        // Only the code is compared, so two replies with different data are equal when their codes
        // match.
        return ((WebResponse)obj).code == this.code;
    }
}
