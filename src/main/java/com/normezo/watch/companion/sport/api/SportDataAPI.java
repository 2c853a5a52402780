/*
 * Fetches sport history, detail and statistics from a cloud service and deletes records there,
 * building a parameter map for each call and sending it through CloudClient.doRequest. The fetch
 * methods need an HTTP success status and a non-empty body, and then a WebResponse code of
 * CODE_OK, before they hand the JSON to SportDataParser. An IOException or a parse error is logged
 * and leaves the result's success flag false. The date-range history and the statistics queries
 * call several source values in turn and merge the replies; the first failure clears what was
 * collected, so a partial merge is never reported as a success.
 */
package com.normezo.watch.companion.sport.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.normezo.watch.companion.cloud.Cloud;
import com.normezo.watch.companion.cloud.CloudClient;
import com.normezo.watch.companion.sport.api.common.WebResponse;
import com.normezo.watch.dataflow.model.sport.bean.SportDetail;
import com.normezo.watch.dataflow.model.sport.bean.SportStatistics;
import com.normezo.watch.dataflow.model.sport.bean.SportSummary;
import com.normezo.watch.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import unnamed.SportDataParser;

/**
 * All members are static and no state is kept between calls, so every request builds its own
 * parameters and result.
 */
public class SportDataAPI {
    public static final String TAG = "Cloud-API-SportData";

    public static final int RECORD_COUNT = 20;

    /**
     * Success depends only on the HTTP status; the envelope code in the body is not checked, and
     * an IOException also returns false.
     */
    public static boolean deleteSportRecord(Context context, long trackId, String source) {
        Map<String, String> params = new HashMap<>();
        params.put("trackid", String.valueOf(trackId));
        params.put("source", source);
        Request request = CloudClient.newDelete(Cloud.urlDeleteSportRecord(), null, params);
        boolean success = false;
        try {
            Response response = CloudClient.doRequest(context, request);
            // The body is read before the status check so that it can be logged when the delete is
            // refused.
            String body = CloudClient.responseBodyString(response);
            if (response.isSuccessful()) {
                success = true;
            } else {
                Log.w(TAG, "Delete Sport Record Body : " + body);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "Delete Sport Record Failed!!", e);
        }

        Log.d(TAG, "Delete Sport Record Success : " + success);
        return success;
    }

    @NonNull
    public static SportDetailResult getDetail(Context context, long trackId, String source) {
        SportDetailResult result = new SportDetailResult();

        Map<String, String> params = new HashMap<>();
        params.put("source", source);
        params.put("trackid", String.valueOf(trackId));

        Request request = CloudClient.newGet(Cloud.urlSportDetail(), params);
        try {
            Response response = CloudClient.doRequest(context, request);
            String body = CloudClient.responseBodyString(response);
            if (response.isSuccessful() && !TextUtils.isEmpty(body)) {
                try {
                    JSONObject jsonObject = new JSONObject(body);

                    WebResponse webResponse = WebResponse.parse(context, jsonObject);
                    // webResponse.data holds data as text, so a nested object arrives as its JSON
                    // string; the emptiness test only guards the getJSONObject call, which throws,
                    // and is caught below, if data is not an object.
                    if (webResponse.success() && !TextUtils.isEmpty(webResponse.data)) {
                        result.detail = SportDataParser.parseDetail(jsonObject.getJSONObject("data"));
                        // success is set after parsing, so a parser exception leaves it false.
                        result.success = true;
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                    Log.e(TAG, "GetRunningDetail Failed!!", e2);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "GetRunningDetail Failed!!", e);
        }

        Log.d(TAG, "Result : " + result);
        return result;
    }

    @NonNull
    public static SportHistoryResult getHistory(Context context, String from, String to) {
        return fetchHistoryFromAllHosts(context, 0L, from, to, Integer.MAX_VALUE);
    }

    @NonNull
    public static SportHistoryResult getHistory(Context context, long trackId, String source) {
        Log.d(TAG, "Get Cloud SportHistory : " + trackId);
        return fetchHistoryFromHost(context, trackId, "", "", 1, source);
    }

    @NonNull
    public static SportStatisticsResult getStatistics(Context context) {
        // 获取跑步数据
        SportStatisticsResult result = fetchStatisticsFromHost(context, "run.watch.normezo.com");

        // A failed first source is returned as is, and the second source is not queried.
        if (!result.success)
            return result;

        SportStatisticsResult cityResult = fetchStatisticsFromHost(context, "run.watch.everest.normezo.com");
        if (cityResult.success) {
            result.stat.setCalorie(result.stat.getCalorie() + cityResult.stat.getCalorie());
            result.stat.setCount(result.stat.getCount() + cityResult.stat.getCount());
            result.stat.setDis(result.stat.getDis() + cityResult.stat.getDis());
            result.stat.setRuntime(result.stat.getRuntime() + cityResult.stat.getRuntime());
        } else {
            // The totals are replaced with a fresh object so the caller never sees the first
            // source's partial sums as the overall figure.
            result.success = false;
            result.stat = new SportStatistics();
        }

        return result;
    }

    @NonNull
    private static SportHistoryResult fetchHistoryFromAllHosts(Context context, long trackId, String from, String to, int count) {
        SportHistoryResult normezoResult = fetchHistoryFromHost(context, trackId, from, to, count, "run.watch.normezo.com");
        if (!normezoResult.success)
            return normezoResult;

        SportHistoryResult customResult = fetchHistoryFromHost(context, trackId, from, to, count, "run.watch.everest.normezo.com");
        if (customResult.success) {
            // The merged list is the first result's own list, so the returned object owns all
            // items.
            normezoResult.summaryItems.addAll(customResult.summaryItems);
        } else {
            normezoResult.success = false;
            normezoResult.summaryItems.clear();
            return normezoResult;
        }

        SportHistoryResult stgResult = fetchHistoryFromHost(context, trackId, from, to, count, "run.watch.everests.normezo.com");
        if (stgResult.success) {
            normezoResult.summaryItems.addAll(stgResult.summaryItems);
        } else {
            normezoResult.success = false;
            normezoResult.summaryItems.clear();
        }

        return normezoResult;
    }

    @NonNull
    private static SportHistoryResult fetchHistoryFromHost(Context context,
                                                              long trackId, String from, String to, int count,
                                                              String source) {
        SportHistoryResult result = new SportHistoryResult();

        Map<String, String> params = new HashMap<>();
        params.put("source", source);
        params.put("count", String.valueOf(count));
        // A positive trackId selects a single-record lookup; zero or a negative value falls back
        // to the date range, e.g. trackId 0 sends from and to.
        if (trackId > 0) {
            params.put("trackid", String.valueOf(trackId));
        } else {
            params.put("from", from);
            params.put("to", to);
        }

        Log.d(TAG, "Get Cloud SportHistory : " + params.toString());
        Request request = CloudClient.newGet(Cloud.urlSportHistory(), params);
        try {
            Response response = CloudClient.doRequest(context, request);
            String body = CloudClient.responseBodyString(response);
            if (response.isSuccessful() && !TextUtils.isEmpty(body)) {
                try {
                    JSONObject obj = new JSONObject(body);
                    WebResponse webResponse = WebResponse.parse(context, obj);
                    // Unlike getDetail, success does not depend on data: an empty data field still
                    // counts as success and leaves summaryItems an empty list.
                    if (webResponse.success()) {
                        result.success = true;
                        if (!TextUtils.isEmpty(webResponse.data))
                            result.summaryItems = SportDataParser.parseSummaries(obj.getJSONObject("data"));
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                    Log.e(TAG, "GetHistory Failed!!", e2);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "GetHistory Failed!!", e);
        }
        Log.d(TAG, "Cloud SportHistoryResult : " + result);
        return result;
    }

    @NonNull
    private static SportStatisticsResult fetchStatisticsFromHost(Context context, String source) {
        SportStatisticsResult result = new SportStatisticsResult();

        Map<String, String> params = new HashMap<>();
        params.put("source", source);
        params.put("type", "all");

        Request request = CloudClient.newGet(Cloud.urlSportStatistics(), params);

        try {
            Response response = CloudClient.doRequest(context, request);
            String body = CloudClient.responseBodyString(response);
            if (response.isSuccessful() && !TextUtils.isEmpty(body)) {
                try {
                    JSONObject json = new JSONObject(body);
                    WebResponse webResponse = WebResponse.parse(context, json);
                    if (webResponse.success() && !TextUtils.isEmpty(webResponse.data)) {
                        result.success = true;
                        // The parser is given the whole reply object, not the data object as in
                        // the detail and history paths.
                        result.stat = SportDataParser.parseStatistics(json);
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                    Log.e(TAG, "GetStatistics Failed!!", e2);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "GetStatistics Failed!!", e);
        }

        Log.d(TAG, "SportStatistics Result : " + result);
        return result;
    }

    /**
     * summaryItems starts as an empty list, so callers can read its size or add to it without a
     * null check; on a successful parse the parser's list replaces it.
     */
    public static class SportHistoryResult {
        public boolean success;
        public List<SportSummary> summaryItems = new ArrayList<>();

        @Override
        public String toString() {
            return "<Success : " + success + ", SummaryItems : " + summaryItems.size()
                    + " " + Arrays.toString(summaryItems.toArray()) + ">";
        }
    }

    public static class SportStatisticsResult {
        public boolean success;
        /**
         * stat is never null by default, so getStatistics can read and add to it without checks.
         */
        public SportStatistics stat = new SportStatistics();

        @Override
        public String toString() {
            return "<Success : " + success + ", " + stat + ">";
        }
    }

    public static class SportDetailResult {
        public boolean success;
        /**
         * Stays null unless the detail request succeeded.
         */
        public SportDetail detail;

        @Override
        public String toString() {
            return "<Success : " + success + " RunningDetail : " + detail + ">";
        }
    }
}
