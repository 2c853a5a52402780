/*
 * Reports phone, app and current-watch details to a per-user statistics endpoint.
 * uploadDeviceStatistics gets the JSON text from buildStatisticsBody, posts it as
 * application/json, and returns true only for a successful status. I/O errors are logged and yield
 * false.
 */
package com.normezo.watch.companion.cloud.api;

import android.content.Context;

import com.normezo.watch.companion.account.Account;
import com.normezo.watch.companion.cloud.Cloud;
import com.normezo.watch.companion.cloud.CloudClient;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.device.DeviceUtil;
import com.normezo.watch.companion.util.AppUtil;
import com.normezo.watch.companion.util.Md5FileUtils;
import com.normezo.watch.companion.util.MobileUtil;
import com.normezo.watch.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsAPI
{
    private static final String LOG_TAG = "Cloud-API-Statistics";

    public static boolean uploadDeviceStatistics(Context mContext)
    {
        // The body is fully built before the request is created, and building never throws
        // JSONException out to this method.
        String statisticsBody = buildStatisticsBody(mContext);

        boolean result = false;
        Log.d(LOG_TAG, "Post Statistics Body : " + statisticsBody);
        Map<String, String> httpHeader = new HashMap<>();
        httpHeader.put("Content-Type", "application/json");

        Request mPostRequest = CloudClient.newPost(Cloud.urlUploadStatisticsUrl(Account.getUID(mContext)), httpHeader,
                statisticsBody, "application/json");
        try
        {
            Response response = CloudClient.doRequest(mContext, mPostRequest);
            // The body is read but not used; only the status decides the result.
            CloudClient.responseBodyString(response);
            if (response.isSuccessful())
            {
                Log.i(LOG_TAG, "Post Statistics Success!!");
                result = true;
            }
            else
            {
                Log.w(LOG_TAG, "Post Statistics Failed!!");
            }

        }
        catch (IOException e)
        {
            e.printStackTrace();
            Log.w(LOG_TAG, "Post Statistics Error!!", e);
        }
        return result;
    }

    /**
     * Builds an object with two keys, "details" and "mobileDeviceId". Each nested object (id,
     * phone, app, watch) is turned into a string before being put, so details is a JSON string
     * whose values are themselves JSON strings, e.g.
     * {"details":"{\"v\":\"2\",\"id\":\"{...}\",...}"}. If a JSONException occurs before details
     * is put, the method returns {}.
     */
    private static String buildStatisticsBody(Context mContext) {
        JSONObject statisticsBody = new JSONObject();
        try {

            JSONObject detailObj = new JSONObject();

            String mSysImei = MobileUtil.getInstance(mContext).getSysImei();
            String mSysPhone = MobileUtil.getInstance(mContext).getSysPhone();

            detailObj.put("v", "2");

            JSONObject idObj = new JSONObject();
            // Non-empty IMEI and phone values are replaced by their Md5FileUtils.getMD5String
            // result; a null value is passed on, and JSONObject.put then leaves that key out.
            if (mSysImei != null && !"".equals(mSysImei)) {
                mSysImei = Md5FileUtils.getMD5String(mSysImei);
            }
            if (mSysPhone != null && !"".equals(mSysPhone)) {
                mSysPhone = Md5FileUtils.getMD5String(mSysPhone);
            }
            idObj.put("sysimei", mSysImei);
            idObj.put("sysphone", mSysPhone);


            detailObj.put("id", idObj.toString());

            JSONObject phoneObj = new JSONObject();
            phoneObj.put("brand", MobileUtil.getInstance(mContext).getBrand());
            phoneObj.put("model", MobileUtil.getInstance(mContext).getModel());
            phoneObj.put("osversion", MobileUtil.getInstance(mContext).getAndroidVersion());
            phoneObj.put("systemtype", MobileUtil.getInstance(mContext).getRomName());

            phoneObj.put("country", AppUtil.getLocaleCountry(mContext));
            phoneObj.put("language", AppUtil.getLocaleLanguage(mContext));
            phoneObj.put("carrier", MobileUtil.getInstance(mContext).getProvidersName());
            phoneObj.put("network", MobileUtil.getInstance(mContext).getNetworkType());
            phoneObj.put("resolution", MobileUtil.getInstance(mContext).getResolution());

            detailObj.put("phone", phoneObj.toString());

            JSONObject mobileObj = new JSONObject();
            mobileObj.put("appversion", AppUtil.getVersionName(mContext));
            mobileObj.put("channel", AppUtil.getMetaDataChannel(mContext));

            detailObj.put("app", mobileObj.toString());

            // The watch section is added only when getCurrentDevice returns a device; otherwise
            // details has no watch key.
            Device device = DeviceManager.getManager(mContext).getCurrentDevice();
            if (device != null) {
                JSONObject watchObj = new JSONObject();

                watchObj.put("romversion", DeviceUtil.getRomVersion(mContext));
                watchObj.put("sn", device.getSN());
                watchObj.put("macaddress", device.address());

                detailObj.put("watch", watchObj.toString());
            }

            statisticsBody.put("details", detailObj.toString());
            statisticsBody.put("mobileDeviceId", MobileUtil.getInstance(mContext).getAndroidID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return statisticsBody.toString();
    }
}
