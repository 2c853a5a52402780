/*
 * Reads one named setting from the cloud by sending settingName with mode SINGLE as query values,
 * then returns the string stored in the JSON reply under a key equal to that same name. A non-2xx
 * status, an IOException or a reply without that key returns null.
 */
package com.normezo.watch.companion.cloud.api;

import android.content.Context;

import com.normezo.watch.companion.cloud.Cloud;
import com.normezo.watch.companion.cloud.CloudClient;
import com.normezo.watch.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSettingsAPI {

    private static final String TAG = "Cloud-API-AppSettings";

    public static String getAppSettings(Context context, String name) {
        Log.d(TAG, "Get App Settings : " + name);
        Map<String, String> queryParam = new HashMap<>();
        queryParam.put("settingName", name);
        queryParam.put("mode", "SINGLE");
        Request request = CloudClient.newGet(Cloud.urlAppSettingsAPI(), queryParam);
        String result = null;
        try {
            Response response = CloudClient.doRequest(context, request);
            String body = CloudClient.responseBodyString(response, false);
            if (response.isSuccessful()) {
                try {
                    JSONObject json = new JSONObject(body);
                    // The lookup key is the requested name itself, so asking for "theme" expects a
                    // body like {"theme": "..."}.
                    result = json.getString(name);
                } catch (JSONException e) {
                    // Parse failures are only printed, not logged, and the method returns null.
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "Get App Settings Failed!!", e);
            e.printStackTrace();
        }
        return result;
    }

}
