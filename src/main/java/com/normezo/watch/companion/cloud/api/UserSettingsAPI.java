package com.normezo.watch.companion.cloud.api;

import android.content.Context;

import com.normezo.watch.companion.cloud.Cloud;
import com.normezo.watch.companion.cloud.CloudClient;
import com.normezo.watch.util.Log;

import java.io.IOException;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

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
}
