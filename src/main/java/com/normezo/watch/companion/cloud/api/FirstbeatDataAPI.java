/*
 * Fetches a user's Firstbeat history from the cloud for a day range. Each public method GETs the
 * account's Firstbeat URL with a type (SPORT_LOAD or VO2_MAX) and startDay/endDay query
 * parameters. It then parses the reply's items array into beans with Gson and wraps them in a
 * small result object. success reflects only the HTTP status, so a successful result can still
 * hold no items when the body is empty or fails to parse.
 */
package com.normezo.watch.companion.cloud.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.normezo.watch.companion.account.Account;
import com.normezo.watch.companion.cloud.Cloud;
import com.normezo.watch.companion.cloud.CloudClient;
import com.normezo.watch.dataflow.model.firstbeat.bean.SportLoadDataItem;
import com.normezo.watch.dataflow.model.firstbeat.bean.VO2maxDataItem;
import com.normezo.watch.util.Log;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class FirstbeatDataAPI {
    private static final String TAG = "Cloud-API-Firstbeat";

    /**
     * Always returns a result object. success is false after an IOException or a non-2xx reply,
     * and true for any 2xx reply regardless of parsing.
     */
    public static SportLoadResult getSportLoadHistory(Context context, String startDay, String endDay) {
        SportLoadResult result = new SportLoadResult();
        Map<String, String> params = new HashMap<>();
        params.put("startDay", startDay);
        params.put("endDay", endDay);
        String uid = Account.getUID(context);
        String type = "SPORT_LOAD";
        String url = Cloud.urlFirstbeat(uid, type);
        Request request = CloudClient.newGet(url, params);
        try {
            Response response = CloudClient.doRequest(context, request);
            String responseBody = CloudClient.responseBodyString(response);
            if (response.isSuccessful()) {
                result.success = true;
                if (!TextUtils.isEmpty(responseBody)) {
                    try {
                        JSONObject object = new JSONObject(responseBody);
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        // Fields declared final are skipped when mapping JSON, in addition to the
                        // transient and static fields Gson skips by default.
                        gsonBuilder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
                        Type dataItemsType = new TypeToken<ArrayList<SportLoadDataItem>>(){}.getType();
                        // Gson's list replaces the default empty list as it is. If the body has no
                        // items field, optString gives an empty string, Gson returns null for
                        // empty input, and sportLoadItems ends up null.
                        result.sportLoadItems = gsonBuilder.create().fromJson(object.optString("items"), dataItemsType);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "GetSportsLoadHistory Failed!!", e);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "GetSportsLoadHistory Failed!!", e);
            result.success = false;
        }
        Log.d(TAG, "SportsLoadHistory Result : " + result);
        return result;
    }

    /**
     * Outcome of getSportLoadHistory. success and sportLoadItems are set independently, as traced
     * there.
     */
    public static class SportLoadResult {
        public boolean success;
        public List<SportLoadDataItem> sportLoadItems = new ArrayList<>();

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("SportsLoadResult{");
            sb.append("success=").append(success);
            // Appends the list through its own toString, which prints null when the list is null.
            sb.append(", sportsLoadDayInfo=").append(sportLoadItems);
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Same request and parsing as getSportLoadHistory with type VO2_MAX, except that a null parse
     * result keeps the empty default list. As a result, the returned vo2maxItems is never null.
     */
    public static VO2maxResult getVO2maxHistory(Context context, String startDay, String endDay) {
        VO2maxResult result = new VO2maxResult();
        Map<String, String> params = new HashMap<>();
        params.put("startDay", startDay);
        params.put("endDay", endDay);
        String uid = Account.getUID(context);
        String type = "VO2_MAX";
        String url = Cloud.urlFirstbeat(uid, type);
        Request request = CloudClient.newGet(url, params);
        try {
            Response response = CloudClient.doRequest(context, request);
            String responseBody = CloudClient.responseBodyString(response);
            if (response.isSuccessful()) {
                result.success = true;
                if (!TextUtils.isEmpty(responseBody)) {
                    try {
                        JSONObject object = new JSONObject(responseBody);
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
                        Type dataItemsType = new TypeToken<ArrayList<VO2maxDataItem>>(){}.getType();
                        List<VO2maxDataItem> items = gsonBuilder.create().fromJson(object.optString("items"), dataItemsType);
                        if (items != null) {
                            result.vo2maxItems = items;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "GetVo2MaxHistory Failed!!", e);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "GetVo2MaxHistory Failed!!", e);
            result.success = false;
        }
        Log.d(TAG, "Vo2MaxHistory Result : " + result);
        return result;
    }

    /**
     * Outcome of getVO2maxHistory. success covers only the HTTP status, as for SportLoadResult.
     */
    public static class VO2maxResult {
        public boolean success;
        public List<VO2maxDataItem> vo2maxItems = new ArrayList<>();

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("Vo2MaxResult{");
            sb.append("success=").append(success);
            // Calls toArray on the list, so it depends on vo2maxItems being non-null.
            // getVO2maxHistory guarantees this for the results it builds.
            sb.append(", vo2MaxDayInfo=").append(Arrays.toString(vo2maxItems.toArray()));
            sb.append('}');
            return sb.toString();
        }
    }
}
