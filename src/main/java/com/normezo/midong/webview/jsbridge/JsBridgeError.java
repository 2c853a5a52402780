package com.normezo.midong.webview.jsbridge;

import android.text.TextUtils;

/**
 * The error a native API answers a page with, as JSON {"code":..,"msg":..}; the message names the
 * values it concerns.
 */
public class JsBridgeError {
    private static final long JSON_PARSE_ERROR = 4000001L;
    private static final long MISS_PARAM_ERROR = 4000002L;
    static final long NOT_AVAILABLE = 4000003L;

    private final long code;
    private final String msg;

    public JsBridgeError(long code, String... values) {
        this.code = code;
        String message = message(code);
        this.msg = values.length == 0 ? message : message + ": " + TextUtils.join(", ", values);
    }

    public static JsBridgeError jsonParseError() {
        return new JsBridgeError(JSON_PARSE_ERROR);
    }

    public static JsBridgeError missParamError(String param) {
        return new JsBridgeError(MISS_PARAM_ERROR, param);
    }

    private static String message(long code) {
        switch ((int) code) {
            case (int) JSON_PARSE_ERROR:
                return "argument is not valid JSON";
            case (int) MISS_PARAM_ERROR:
                return "missing parameter";
            case (int) NOT_AVAILABLE:
                return "api not available";
            case 4010401:
                return "invalid request";
            case 4020101:
                return "page not verified";
            case 4020201:
                return "color out of range";
            case 4020202:
                return "alpha out of range";
            case 4040401:
                return "unsupported menu button";
            case 4040601:
                return "cannot open page";
            case 4040602:
                return "unknown fallbackEvent";
            case 4040603:
                return "this page allows only exit";
            case 4040701:
                return "no app for this protocol";
            case 4050101:
                return "missing skin_bin";
            default:
                return "error";
        }
    }
}
