package com.normezo.watch.companion.cloud.api;

import android.content.Context;

import com.normezo.watch.companion.cloud.Cloud;
import com.normezo.watch.companion.cloud.CloudClient;
import com.normezo.watch.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's settings on the cloud, sent as one JSON object of key and value pairs.
 */
public class UserSettingsAPI {

    private static final String TAG = "Cloud-API-UserSettings";

    /** Stores the settings on the cloud; true only on a 2xx reply. */
    public static boolean postUserSettings(Context context, Map<String, String> settings) {
        Request request = CloudClient.newPost(Cloud.urlUserSettingsAPI(), new JSONObject(settings).toString(),
                CloudClient.CONTENT_TYPE_JSON);
        try {
            Response response = CloudClient.doRequest(context, request);
            CloudClient.responseBodyString(response, false);
            return response.isSuccessful();
        } catch (IOException e) {
            Log.w(TAG, "Post User Settings Failed!!", e);
            return false;
        }
    }

    /** The settings read from the cloud; settings is null unless the read succeeded. */
    public static class GetUserSettingsResult {
        public boolean isSuccess;
        public Map<String, String> settings;

        @Override
        public String toString() {
            return "<IsSuccess : " + isSuccess + ", Settings : " + settings + ">";
        }
    }

    /**
     * Reads the settings under key: with prefix, every setting whose key starts with it, else the
     * one setting. Success needs a 2xx reply whose body is a JSON object (or empty: no settings).
     */
    public static GetUserSettingsResult getUserSettings(Context context, String key, boolean prefix) {
        GetUserSettingsResult result = new GetUserSettingsResult();
        Map<String, String> params = new HashMap<>();
        params.put("key", key);
        params.put("prefix", String.valueOf(prefix));
        Request request = CloudClient.newGet(Cloud.urlUserSettingsAPI(), null, params);
        try {
            Response response = CloudClient.doRequest(context, request);
            String body = CloudClient.responseBodyString(response, false);
            if (response.isSuccessful()) {
                Map<String, String> settings = new HashMap<>();
                JSONObject json = new JSONObject(body.isEmpty() ? "{}" : body);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String name = keys.next();
                    settings.put(name, json.isNull(name) ? null : json.getString(name));
                }
                result.settings = settings;
                result.isSuccess = true;
            }
        } catch (IOException | JSONException e) {
            Log.w(TAG, "Get User Settings Failed!!", e);
        }
        Log.d(TAG, "Get User Settings : " + key + ", " + result);
        return result;
    }
}
