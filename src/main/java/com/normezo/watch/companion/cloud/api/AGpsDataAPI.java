/*
 * Downloads AGps data for a product in two requests. A query to the cloud API with days=7 returns
 * a JSON array, and the fileUrl of its first element is then fetched through the
 * CloudClient.OkHttp helper. The raw bytes of that file go back to the caller, and any failure
 * along the way yields null instead.
 */
package com.normezo.watch.companion.cloud.api;

import android.content.Context;
import android.text.TextUtils;

import com.normezo.watch.companion.cloud.Cloud;
import com.normezo.watch.companion.cloud.CloudClient;
import com.normezo.watch.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AGpsDataAPI {

    private static final String TAG = "Cloud-API-AGpsData";

    public static byte[] getData(Context context, String productName) {
        Log.d(TAG, "Get AGps Data : " + productName);
        Map<String, String> queryParam = new HashMap<>();
        // The cloud endpoint receives days as the string "7".
        queryParam.put("days", String.valueOf(7));
        Request request = CloudClient.newGet(Cloud.urlAGPSDataAPI(productName), queryParam);
        byte[] data = null;
        try {
            Response response = CloudClient.doRequest(context, request);
            String body = CloudClient.responseBodyString(response);
            // An unsuccessful status or an empty body skips parsing and leaves data null.
            if (response.isSuccessful() && !TextUtils.isEmpty(body)) {
                try {
                    JSONArray array = new JSONArray(body);
                    // Only the first array element is used; an empty array returns null without a
                    // second request.
                    if (array.length() >= 1) {
                        JSONObject item = array.getJSONObject(0);
                        // getString throws JSONException when fileUrl is absent, which lands in
                        // the catch below and still returns null.
                        String fileUrl = item.getString("fileUrl");
                        if (!TextUtils.isEmpty(fileUrl)) {
                            // The second request goes through CloudClient.OkHttp, whose doRequest
                            // takes no Context, using the URL exactly as the first reply gave it.
                            Request fileRequest = CloudClient.OkHttp.newGet(fileUrl);
                            Response responseFile = CloudClient.OkHttp.doRequest(fileRequest);
                            if (responseFile.isSuccessful()) {
                                // A non-2xx file response leaves data null.
                                data = responseFile.body().bytes();
                            } else {
                                String bodyFile = CloudClient.responseBodyString(responseFile);
                            }
                        }
                    }
                } catch (JSONException e) {
                    Log.w(TAG, "Get AGps Data Failed!!", e);
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "Get AGps Data Failed!!", e);
            e.printStackTrace();
        }
        Log.d(TAG, "Get AGps Data : " + data);
        return data;
    }

}
