/*
 * Wraps the cloud endpoints for a user's watch health records: deleting heart-rate data, fetching
 * heart-rate samples for a time range, fetching per-day detail or summary records, and reading the
 * server's last sync time. Each public method builds a request keyed by Account.getUID, runs it
 * synchronously through CloudClient.doRequest, and turns the response into a small result object.
 * Its success flag means only that the HTTP status was successful. JSON parsing happens after that
 * flag is set, so a successful result can still carry an empty item list. Failures are logged
 * rather than thrown, and nothing is kept between calls.
 */
package com.normezo.watch.companion.cloud.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.normezo.watch.companion.account.Account;
import com.normezo.watch.companion.cloud.Cloud;
import com.normezo.watch.companion.cloud.CloudClient;
import com.normezo.watch.companion.util.TimeUtil;
import com.normezo.watch.dataflow.model.health.bean.HealthDataItem;
import com.normezo.watch.dataflow.model.health.bean.HealthHRDataItem;
import com.normezo.watch.dataflow.model.util.DataUtil;
import com.normezo.watch.dataflow.sync.util.HealthDataUtil;
import com.normezo.watch.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthDataAPI {
    private static final String LOG_TAG = "Cloud-API-HealthData";

    public static final String QUERY_TYPE_DETAIL = "detail";

    /**
     * Sent as the "type" parameter by both heart-rate calls, alongside DEVICE_TYPE_WATCH as
     * "deviceType".
     */
    public static final int HEARTRATE_TYPE = 1;
    /**
     * Limit used by the three-argument getHeartRate overload.
     */
    public static final int HEARTRATE_LIMIT = 12;

    public static final int DEVICE_TYPE_WATCH = 4;

    /**
     * Result of getHeartRate; dataItems starts as an empty list, so callers can iterate it even
     * when the request or parsing fails, and toString reports only the item count.
     */
    public static class HealthDataHRResult {
        public boolean success;
        public List<HealthHRDataItem> dataItems = new ArrayList<>();

        @Override
        public String toString() {
            final StringBuilder builder = new StringBuilder();
            builder.append("<IsSuccess : ")
                    .append(success)
                    .append(", Items : ")
                    .append(dataItems.size())
                    .append(">");
            return builder.toString();
        }
    }

    /**
     * Result of getDetail and getSummary, built the same way as HealthDataHRResult but holding day
     * records.
     */
    public static class HealthDataResult {
        public boolean success;
        public List<HealthDataItem> dataItems = new ArrayList<>();

        @Override
        public String toString() {
            final StringBuilder builder = new StringBuilder();
            builder.append("<IsSuccess : ")
                    .append(success)
                    .append(", Items : ")
                    .append(dataItems.size())
                    .append(">");
            return builder.toString();
        }
    }

    /**
     * Deletes the watch heart-rate data for the current account at the given timestamp, which goes
     * into the URL while deviceType and type go in as parameters; returns false on a
     * non-successful status or an I/O error.
     */
    public static boolean deleteHeartRate(final Context context, long timestamp) {
        // Starts true, and only the two failure paths below clear it.
        boolean success = true;

        final Map<String, String> params = new HashMap<>();
        params.put("deviceType", String.valueOf(DEVICE_TYPE_WATCH));
        params.put("type", String.valueOf(HEARTRATE_TYPE));

        final String userId = Account.getUID(context);
        final Request request = CloudClient.newDelete(Cloud.urlDelHeartRate(userId, timestamp), null, params);
        try {
            final Response response = CloudClient.doRequest(context, request);
            // The body is read on every response but used only for the warning log.
            final String body = CloudClient.responseBodyString(response);
            if (!response.isSuccessful()) {
                success = false;
                Log.w(LOG_TAG, "Body : " + body);
            }
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
            Log.e(LOG_TAG, "Del HealthHRData Failed!!", e);
        }

        Log.d(LOG_TAG, "Success : " + success);
        return success;
    }

    public static HealthDataResult getDetail(final Context context, String startDay, String endDay) {
        return queryHealthData(context, startDay, endDay, QUERY_TYPE_DETAIL);
    }

    /**
     * Single-day form: the same day is passed as both start and end of the range.
     */
    public static HealthDataResult getDetail(final Context context, String day) {
        return getDetail(context, day, day);
    }

    /**
     * Requests HEARTRATE_LIMIT (12) as the limit unless the caller uses the four-argument form.
     */
    public static HealthDataHRResult getHeartRate(final Context context,
                                                  long startTime, long endTime) {
        return getHeartRate(context, startTime, endTime, HEARTRATE_LIMIT);
    }

    /**
     * Sends startTime and endTime as the decimal strings of the given longs with no unit
     * conversion, and returns the parsed samples ordered by DataUtil.sortHRItems.
     */
    public static HealthDataHRResult getHeartRate(final Context context,
                                                  long startTime, long endTime, int limit) {
        final HealthDataHRResult result = new HealthDataHRResult();

        final Map<String, String> params = new HashMap<>();
        params.put("deviceType", String.valueOf(DEVICE_TYPE_WATCH));
        params.put("type", String.valueOf(HEARTRATE_TYPE));
        params.put("limit", String.valueOf(limit));
        params.put("startTime", String.valueOf(startTime));
        params.put("endTime", String.valueOf(endTime));

        final String userId = Account.getUID(context);
        final Request request = CloudClient.newGet(Cloud.urlHeartRateData(userId), params);
        try {
            final Response response = CloudClient.doRequest(context, request);
            final String body = CloudClient.responseBodyString(response);
            if (response.isSuccessful()) {
                // success reflects the HTTP status only; a malformed body below is logged but does
                // not clear it.
                result.success = true;
                if (!TextUtils.isEmpty(body)) {
                    try {
                        final JSONObject responseJson = new JSONObject(body);
                        // If parsing throws, this assignment never happens and dataItems stays the
                        // initial empty list; if only the sort throws, the parsed list is kept
                        // unsorted.
                        result.dataItems = parseHeartRateItems(responseJson);
                        DataUtil.sortHRItems(result.dataItems);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(LOG_TAG, "Get HealthHRData Failed!!", e);
                    }
                }
            } else {
                Log.w(LOG_TAG, "Body : " + body);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "Get HealthHRData Failed!!", e);
        }

        Log.d(LOG_TAG, "Result : " + result);
        return result;
    }

    /**
     * Server sync times in seconds; -1 in either field means the value was not obtained: no
     * account, failed request, missing key or unparseable body.
     */
    public static class HealthDataUpdateTimeResult {
        public boolean success;
        public int effectiveTime = -1;
        public int lastSyncTime = -1;

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("<Success : ").append(success)
                    .append(", LastSyncTime : ").append(TimeUtil.formatDateTime(lastSyncTime))
                    .append(", EffectiveTime : ").append(TimeUtil.formatDateTime(effectiveTime))
                    .append(">");
            return builder.toString();
        }
    }

    @NonNull
    public static HealthDataUpdateTimeResult getLastSyncTime(final Context context) {
        final HealthDataUpdateTimeResult result = new HealthDataUpdateTimeResult();

        final String userId = Account.getUID(context);
        // Without a user id no request is made, and the default result is returned: success false
        // and both times -1.
        if (TextUtils.isEmpty(userId)) {
            return result;
        }

        final Request request = CloudClient.newGet(Cloud.urlHealthDataSyncTime(userId));
        try {
            final Response response = CloudClient.doRequest(context, request);
            final String body = CloudClient.responseBodyString(response);
            if (response.isSuccessful()) {
                result.success = true;
                // A body that is not valid JSON only prints the stack trace; success stays true
                // and both times stay -1.
                if (!TextUtils.isEmpty(body)) {
                    try {
                        final JSONObject responseJson = new JSONObject(body);
                        result.effectiveTime = responseJson.optInt("effectiveTime", -1);
                        result.lastSyncTime = responseJson.optInt("lastSyncTime", -1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "Get HealthData UpdateTime Fail!!", e);
        }

        Log.d(LOG_TAG, "Result : " + result);
        return result;
    }

    /**
     * Returns lastSyncTime when it is positive, otherwise effectiveTime passed through
     * toLocalTimeSecs when that is positive, otherwise -1; e.g. lastSyncTime 0 and effectiveTime
     * 100000 returns toLocalTimeSecs(100000). A failed request also gives -1.
     */
    public static int getLastSyncTimeSecs(final Context context) {
        int secs = -1;
        final HealthDataUpdateTimeResult result = getLastSyncTime(context);
        if (result.success) {
            if (result.lastSyncTime > 0) {
                secs = result.lastSyncTime;
            } else if (result.effectiveTime > 0) {
                secs = toLocalTimeSecs(result.effectiveTime);
                Log.d(LOG_TAG, "Get LastSyncTimeSecs(via EffectiveTime) : " + secs);
            }
        }
        return secs;
    }

    /**
     * Maps each element of "items" to a HealthHRDataItem, decoding heartRateData through
     * HealthDataUtil.rawDataToHeartRate; getJSONArray throws JSONException when "items" is absent
     * or not an array, and getHeartRate catches it. Missing per-item fields fall back to the opt*
     * defaults.
     */
    @NonNull
    private static List<HealthHRDataItem> parseHeartRateItems(
            @NonNull final JSONObject jsonObject) throws JSONException {
        final List<HealthHRDataItem> items = new ArrayList<>();
        final JSONArray jsonArray = jsonObject.getJSONArray("items");
        if (jsonArray != null && jsonArray.length() > 0) {
            ((ArrayList) items).ensureCapacity(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                final HealthHRDataItem item = new HealthHRDataItem();
                final JSONObject itemJsonObject = jsonArray.getJSONObject(i);
                item.setHeartRate(HealthDataUtil.rawDataToHeartRate(
                        itemJsonObject.optString("heartRateData")));
                item.setTimestamp(itemJsonObject.optLong("generatedTime"));
                item.setTimezone(itemJsonObject.optInt("timeZone"));
                item.setDId(itemJsonObject.optString("deviceId"));
                item.setDeviceSource(itemJsonObject.optInt("deviceSource"));
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Same loop as parseHeartRateItems for day records: mergedRawData and heartRateData are turned
     * into byte arrays by HealthDataUtil.rawDataToBytes, while date and summary are copied as
     * strings.
     */
    @NonNull
    private static List<HealthDataItem> parseHealthDataItems(
            @NonNull final JSONObject jsonObject) throws JSONException {
        final List<HealthDataItem> items = new ArrayList<>();
        final JSONArray jsonArray = jsonObject.getJSONArray("items");
        if (jsonArray != null && jsonArray.length() > 0) {
            ((ArrayList) items).ensureCapacity(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                final HealthDataItem item = new HealthDataItem();
                final JSONObject itemJsonObject = jsonArray.getJSONObject(i);
                item.setDeviceSource(itemJsonObject.optInt("deviceSource"));
                item.setDate(itemJsonObject.optString("date"));
                item.setSummary(itemJsonObject.optString("summary"));
                item.setData(HealthDataUtil.rawDataToBytes(itemJsonObject.optString("mergedRawData")));
                item.setHeartRateData(HealthDataUtil.rawDataToBytes(itemJsonObject.optString("heartRateData")));
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Shared by getDetail and getSummary, which differ only in queryType ("detail" or null); both
     * query DEVICE_TYPE_WATCH data for the current user.
     */
    private static HealthDataResult queryHealthData(final Context context,
                                                    String startDay, String endDay, String queryType) {
        final HealthDataResult result = new HealthDataResult();

        final Map<String, String> params = new HashMap<>();
        params.put("startDay", startDay);
        params.put("endDay", endDay);
        params.put("queryType", queryType);

        final String userId = Account.getUID(context);
        final Request request = CloudClient.newGet(Cloud.urlHealthData(userId, DEVICE_TYPE_WATCH), params);
        try {
            final Response response = CloudClient.doRequest(context, request);
            // Uses the two-argument responseBodyString overload, unlike the other requests in this
            // file.
            final String body = CloudClient.responseBodyString(response, false);
            if (response.isSuccessful()) {
                result.success = true;
                if (!TextUtils.isEmpty(body)) {
                    try {
                        final JSONObject responseJson = new JSONObject(body);
                        result.dataItems = parseHealthDataItems(responseJson);
                        DataUtil.sort(result.dataItems);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(LOG_TAG, "Get HealthData Failed!!", e);
                    }
                }
            } else {
                Log.w(LOG_TAG, "Body : " + body);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "Get HealthData Failed!!", e);
        }

        Log.d(LOG_TAG, "Result : " + result);
        return result;
    }

    /**
     * Passes a null queryType, which the HashMap stores as a null value under "queryType".
     */
    @NonNull
    public static HealthDataResult getSummary(final Context context,
                                              String startDay, String endDay) {
        return queryHealthData(context, startDay, endDay, null);
    }

    /**
     * Subtracts the default time zone's offset at that instant from a seconds value; the
     * multiplication by 1000L is done in long, so large second counts do not overflow int.
     * Example: time 100000 in a zone at +1h gives (100000000 - 3600000) / 1000 = 96400.
     */
    private static int toLocalTimeSecs(int time) {
        return (int) ((time * 1000L - TimeZone.getDefault().getOffset(time * 1000L)) / 1000L);
    }
}
