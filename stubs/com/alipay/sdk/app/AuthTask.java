package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the Alipay SDK's AuthTask (the SDK is not served): the Alipay user signed in on the
 * phone grants the sign-in request at once and hands over the auth code that setStandInAuthCode
 * gave (each code is used once). Without a code, or for a request without app_id, the user backs
 * out (resultStatus 6001).
 */
public class AuthTask {
    private static String sAuthCode;

    public AuthTask(Activity activity) {
    }

    /** The auth code the next sign-in hands over. */
    public static synchronized void setStandInAuthCode(String authCode) {
        sAuthCode = authCode;
    }

    /** Answers resultStatus, result (success, result_code, app_id, auth_code, target_id) and memo. */
    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        Map<String, String> request = new HashMap<>();
        for (String pair : String.valueOf(authInfo).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                request.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        String code;
        synchronized (AuthTask.class) {
            code = sAuthCode;
            sAuthCode = null;
        }
        Map<String, String> result = new HashMap<>();
        if (code == null || request.get("app_id") == null) {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "The user cancelled");
        } else {
            result.put("resultStatus", "9000");
            result.put("result", "success=true&result_code=200&app_id=" + request.get("app_id")
                    + "&auth_code=" + code + "&target_id=" + request.get("target_id"));
            result.put("memo", "");
        }
        return result;
    }
}
