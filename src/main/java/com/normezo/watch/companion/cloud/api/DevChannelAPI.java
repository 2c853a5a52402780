/*
 * Manages whether the current account belongs to a preview channel on the cloud, using one URL
 * built from the account UID. A GET reads whether the user is in the group, a POST carrying the
 * current watch's SN joins it, and a DELETE leaves it. Each call goes through
 * CloudClient.doRequest and reads the body before checking the status. Failures are logged and
 * turned into false or -1 rather than thrown.
 */
package com.normezo.watch.companion.cloud.api;

import android.content.Context;
import android.text.TextUtils;

import com.normezo.watch.companion.account.Account;
import com.normezo.watch.companion.cloud.Cloud;
import com.normezo.watch.companion.cloud.CloudClient;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DevChannelAPI {

    private static final String TAG = "Cloud-API-DevChannel";

    /**
     * Returns null when no current device is set or its SN is empty, which lets joinGroup stop
     * before any request; otherwise the body is {"sn": "<SN>"}.
     */
    private static String buildSnBody(Context context) {
        String sn = null;
        Device device = DeviceManager.getManager(context).getCurrentDevice();
        if (device != null) {
            sn = device.getSN();
        }
        if (TextUtils.isEmpty(sn)) {
            return null;
        }

        JSONObject jobject = new JSONObject();
        try {
            jobject.put("sn", sn);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobject.toString();
    }

    /**
     * An absent isInRomPreview key yields false, while a body that is not a JSON object throws
     * JSONException to the caller.
     */
    private static boolean parseInRomPreview(String str) throws JSONException {
        JSONObject jo = new JSONObject(str);
        return jo.optBoolean("isInRomPreview",false);
    }

    /**
     * True only for 2xx codes: 204 gives true, while 199 and 300 give false.
     */
    public static boolean isSuccess(int i) {
        if (i >= 200 && i < 300) {
            return true;
        }
        return false;
    }

    /**
     * 获取当前用户是否在内测用户组,默认是不在的
     */
    public static boolean isInGroup(Context context) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        String uid = Account.getUID(context);
        Log.i(TAG, "isInGroup uid:" + uid);
        Request request = CloudClient.newGet(Cloud.urlDevChannelAPI(uid), headers);
        try {
            Response response = CloudClient.doRequest(context, request);
            String str = CloudClient.responseBodyString(response);
            // A non-2xx reply means not in the group; only a 2xx reply has its body parsed.
            if (!response.isSuccessful()) {
                return false;
            }else {
                return parseInRomPreview(str);
            }
        }  catch (IOException e) {
            e.printStackTrace();
            Log.w(TAG, "isInGroup Failed!!", e);
        }catch (JSONException e) {
            e.printStackTrace();
            Log.w(TAG, "isInGroup parse Failed!!", e);
        }
        // Network and parse failures both fall through to false, the same as the not-a-member
        // default.
        return false;
    }

    /**
     * 当前手表加入内测渠道,返回响应码
     */
    public static int joinGroup(Context context) {
        // Without an SN the method returns -1 and sends nothing.
        String requestBody = buildSnBody(context);
        Log.d(TAG, "joinGroup requestBody: " + requestBody);
        if (TextUtils.isEmpty(requestBody)) {
            return -1;
        }
        // -1 also remains when the request throws IOException, so callers can tell a missing
        // response from any HTTP code.
        int status = -1;
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        Request request = CloudClient.newPost(Cloud.urlDevChannelAPI(Account.getUID(context)), headers, requestBody, "application/json");
        try {
            Response response = CloudClient.doRequest(context, request);
            String str = CloudClient.responseBodyString(response);
            // Any HTTP status, including non-2xx ones, is returned as is; isSuccess can classify
            // it.
            status = response.code();
        }  catch (IOException e) {
            e.printStackTrace();
            Log.w(TAG, "postJoinGroup Failed!!", e);
        }
        Log.d(TAG, "postJoinGroup : " + status);
        return status;
    }

    /**
     * 退出内测用户组
     * */
    public static boolean quitGroup(Context context) {
        boolean quitStatus = false;
        // DELETE goes to the same UID-based URL used by isInGroup and joinGroup.
        Request request = CloudClient.newDelete(Cloud.urlDevChannelAPI(Account.getUID(context)));
        try {
            Response response = CloudClient.doRequest(context, request);
            String str = CloudClient.responseBodyString(response);
            // True only for 2xx; an IOException leaves false.
            quitStatus = response.isSuccessful();
        } catch (IOException e) {
            e.printStackTrace();
            Log.w(TAG, "quitGroup Failed!!", e);
        }
        Log.d(TAG, "quitGroup : " + quitStatus);
        return quitStatus;
    }

}
