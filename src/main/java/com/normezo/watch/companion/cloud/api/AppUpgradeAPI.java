/*
 * Asks the cloud whether the app should upgrade, sending the installed version code, the channel
 * from the app metadata and the fixed app type "android_phone". Gson maps the reply body onto
 * CloudAppUpgradeInfo, and that object is wrapped in an AppUpgradeResult that also records whether
 * the HTTP call succeeded.
 */
package com.normezo.watch.companion.cloud.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.normezo.watch.companion.cloud.Cloud;
import com.normezo.watch.companion.cloud.CloudClient;
import com.normezo.watch.companion.cloud.bean.CloudAppUpgradeInfo;
import com.normezo.watch.companion.util.AppUtil;
import com.normezo.watch.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

public class AppUpgradeAPI {

    private static final String TAG = "Cloud-API-AppUpgrade";

    /**
     * A result object is always returned. success is true on any 2xx status, even when the body is
     * empty or fails to map, and in those cases upgradeInfo stays null.
     */
    public static AppUpgradeResult getAppUpgrade(Context context) {
        AppUpgradeResult result = new AppUpgradeResult();
        Map<String, String> queryParam = new HashMap<>();
        queryParam.put("versionCode", Integer.toString(AppUtil.getVersionCode(context)));
        queryParam.put("appChannel", AppUtil.getMetaDataChannel(context));
        queryParam.put("appType", "android_phone");
        Request request = CloudClient.newGet(Cloud.urlUserForceUpgradeAPI(), queryParam);
        try {
            Response response = CloudClient.doRequest(context, request);
            String body = CloudClient.responseBodyString(response);
            if (response.isSuccessful()) {
                result.success = true;
                if (!TextUtils.isEmpty(body)) {

                    try {
                        result.upgradeInfo = new Gson().fromJson(body, CloudAppUpgradeInfo.class);
                    } catch (Exception e) {
                        Log.e(TAG, "Get AppUpgradeResult Failed!!", e);
                        e.printStackTrace();
                    }
                }
            }
        } catch (IOException e){
            Log.e(TAG, "Get AppUpgradeResult Failed!!", e);
            e.printStackTrace();
        }
        Log.d(TAG, "Result : " + result);
        return result;
    }

    /**
     * success reflects only the HTTP status (false on IOException or non-2xx), and upgradeInfo is
     * null whenever no usable body came back.
     */
    public static class AppUpgradeResult {

        public boolean success;
        public CloudAppUpgradeInfo upgradeInfo;

        @Override
        public String toString() {
            return "<Success : " + success
                    + ", UpgradeInfo : " + upgradeInfo + ">";
        }

    }


}
