/*
 * Keeps the cloud's record of which watches are bound to the signed-in account. postDeviceBindInfo
 * builds a JSON body from the Device, app and phone details and POSTs it. getDevices lists every
 * binding under the account UID, hasBoundDevice checks one device through a "binding" sub-path,
 * and deleteDeviceBindInfo removes one. CRC8 turns the numeric UID into a one-byte checksum that
 * is sent both in the bind body and as the crcedUserId query value. Errors are logged and mapped
 * to boolean or empty results rather than thrown.
 */
package com.normezo.watch.companion.cloud.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.normezo.watch.companion.account.Account;
import com.normezo.watch.companion.cloud.Cloud;
import com.normezo.watch.companion.cloud.CloudClient;
import com.normezo.watch.companion.cloud.bean.CloudDeviceBindInfo;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceUtil;
import com.normezo.watch.companion.util.AppUtil;
import com.normezo.watch.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceBindAPI {

    private static final String TAG = "Cloud-API-DeviceBind";
    public static final int STATUS_HAS_BIND = 1;

    /**
     * Returns null when there is no device or its CPU id is empty, and postDeviceBindInfo treats
     * that as failure without sending anything. The CPU id becomes deviceId.
     */
    private static String buildBindBody(Context context, String userId, Device device){
        if (device == null || TextUtils.isEmpty(device.getCpuId())) {
            return null;
        }

        JSONObject body = new JSONObject();
        try {
            body.put("deviceId", device.getCpuId());
            body.put("deviceType", String.valueOf(4));
            int deviceSource = 400;
            // deviceSource starts at 400. The EverestS check runs first, so a device passing both
            // checks gets 402; otherwise an Everest device gets 401.
            if (DeviceUtil.isModelEverestS(device)) {
                deviceSource = 402;
            } else if (DeviceUtil.isModelEverest(device)) {
                deviceSource = 401;
            }
            body.put("deviceSource", String.valueOf(deviceSource));
            body.put("macAddress", device.address());
            body.put("firmwareVersion", device.info().buildNumber());
            body.put("softwareVersion", AppUtil.getVersionName(context));
            body.put("systemVersion", AppUtil.getSystemVersion());
            body.put("brand", AppUtil.getPhoneBrand());
            body.put("systemModel", AppUtil.getPhoneModel());
            // Integer division drops the last three digits of the timestamp, so 1500999 becomes
            // 1500.
            body.put("applicationTime", String.valueOf(device.bindTimestamp() / 1000));
            body.put("crcedUserId", CRC8(userId));
            body.put("bindingStatus", "1");
            // The extra fields go into a nested object that is stored as a string, so
            // additionalInfo holds JSON text rather than an object.
            JSONObject addition = new JSONObject();
            addition.put("SN", device.getSN());
            addition.put("overseaEdition", device.isOverseaEdition());
            addition.put("normezoModel", device.info().getNormezoModel());
            addition.put("normezoBuildNum", device.info().getNormezoBuildNum());
            addition.put("androidDeviceId", device.info().getAndroidDId());
            addition.put("modelNum", device.info().modelNumber());
            body.put("additionalInfo", addition.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body.toString();
    }

    /**
     * Computes a bitwise CRC-8 over the four bytes of the UID, taken low byte first, with initial
     * value 0 and right shifts XORed with 0x8C, giving a value from 0 to 255. A userId that is
     * null or not a decimal int makes parseInt throw, and the method returns 0.
     */
    public static int CRC8(String userId) {
        try {
            int uid = Integer.parseInt(userId);
            byte[] pdata = new byte[4];
            // The split is little-endian: uid 258 gives bytes 0x02, 0x01, 0x00, 0x00, and negative
            // uids split the same way through two's complement.
            pdata[0] = (byte) uid;
            pdata[1] = (byte) (uid >> 8);
            pdata[2] = (byte) (uid >> 16);
            pdata[3] = (byte) (uid >> 24);
            int crc = 0x00;
            int length = pdata.length;
            for(int i=0; i<length; ++i) {
                // Masking with 0xFF turns the signed byte into 0..255 before it is XORed in.
                crc ^= ((int) pdata[i] & 0xFF);
                for (int j = 0; j < 8; j++) {
                    // Each of the eight steps shifts right once and XORs 0x8C when the dropped bit
                    // was 1; for uid 1, the first byte 0x01 leaves crc at 0x5E.
                    if((crc & 0x01) != 0) {
                        crc = ((crc >> 1) & 0xFF) ^ 0x8c;
                    }else {
                        crc = (crc >> 1) & 0xFF;
                    }
                }
            }
            return crc;
        } catch (Exception e) {
            e.printStackTrace();;
        }
        return 0;
    }


    /**
     * success becomes true only after a 2xx reply parses. devices starts as an empty list, so
     * callers and the log line can call size() even on failure.
     */
    public static class DevicesResult {
        public boolean success;
        public List<CloudDeviceBindInfo> devices = new ArrayList<>();
    }

    /**
     * Expects {"items": [...]}. A missing items key, or a missing required field such as deviceId
     * or bindingStatus, throws JSONException and discards the whole list in getDevices.
     * lastBindingPlatform and additionalInfo use optString and default to empty text.
     */
    @NonNull
    private static List<CloudDeviceBindInfo> parseBindInfoList(String body) throws JSONException {
        List<CloudDeviceBindInfo> result = new ArrayList<>();
        JSONObject root = new JSONObject(body);
        JSONArray items = root.getJSONArray("items");
        if (items != null && items.length() > 0) {
            for (int i = 0; i < items.length(); i++) {
                // getString returns an object element's JSON text, which is then reparsed, so each
                // item may be either a nested object or a string holding JSON.
                String item = items.getString(i);
                CloudDeviceBindInfo info = new CloudDeviceBindInfo();
                JSONObject obj = new JSONObject(item);
                info.setDeviceType(obj.getInt("deviceType"));
                info.setDeviceSource(obj.getInt("deviceSource"));
                info.setDeviceId(obj.getString("deviceId"));
                info.setMacAddress(obj.getString("macAddress"));
                info.setBindingStatus(obj.getInt("bindingStatus"));
                info.setApplicationTime(obj.getInt("applicationTime"));
                info.setLastDataSyncTime(obj.getInt("lastDataSyncTime"));
                info.setLastStatusUpdateTime(obj.getInt("lastStatusUpdateTime"));
                info.setLastBindingPlatform(obj.optString("lastBindingPlatform"));
                info.setAdditionalInfo(obj.optString("additionalInfo"));
                Log.d(TAG, "Get DeviceBindInfo : " + info);
                result.add(info);
            }
        }
        return result;
    }


    /**
     * 解绑手表
     * */
    public static boolean deleteDeviceBindInfo(Context context, String deviceId) {
        // An empty deviceId returns false without any request.
        Log.d(TAG, "Delete DeviceBindInfo : " + deviceId);
        boolean result;
        if (TextUtils.isEmpty(deviceId)) {
            result = false;
        } else {
            Map<String, String> headers = new HashMap<>();
            // The deviceType header is "4", the same value the bind body and hasBoundDevice send.
            headers.put("deviceType", String.valueOf(4));
            // Starts as true, so only a non-2xx status other than 409, or an IOException, turns it
            // false; a 409 reply still returns true.
            result = true;
            Request request = CloudClient.newDelete(Cloud.urlDeviceBindAPI(Account.getUID(context), deviceId), null, headers);
            try {
                Response response = CloudClient.doRequest(context, request);
                String body = CloudClient.responseBodyString(response);
                if (!response.isSuccessful()) {
                    int code = response.code();
                    if (code != 409) {
                        result = false;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.w(TAG, "Delete DeviceBindInfo Failed!!", e);
                result = false;
            }
        }
        Log.d(TAG, "Result Unbind : " + result);
        return result;
    }

    /**
     * 获取当前账户所有的的绑定信息
     * */
    @NonNull
    public static DevicesResult getDevices(Context context) {
        Log.d(TAG, "Get DevicesBindInfo!!");
        // On IOException, a non-2xx status or a parse error, the result keeps success false and an
        // empty list.
        DevicesResult result = new DevicesResult();

        Request request = CloudClient.newGet(Cloud.urlDeviceBindAPI(Account.getUID(context)));
        try {
            Response response = CloudClient.doRequest(context, request);
            String body = CloudClient.responseBodyString(response);
            if (response.isSuccessful()) {
                try {
                    // devices is assigned before success is set, so a parse exception leaves both
                    // untouched.
                    result.devices = parseBindInfoList(body);
                    result.success = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.w(TAG, "Get DevicesBindInfo Fail, Parse Error!!", e);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.w(TAG, "Get DevicesBindInfo Failed!!", e);
        }
        Log.d(TAG, "Result, Success : " + result.success + ", Count : " + result.devices.size());
        return result;
    }

    /**
     * 检测当前设备是否还处于绑定状态
     * */
    public static boolean hasBoundDevice(Context context, String deviceId) {
        // Queries the binding sub-path for one device, with deviceType 4 and the CRC8 of the UID
        // as query values.
        Log.d(TAG, "Get DeviceBindInfo!!");
        Map<String, String> queryParam = new HashMap<>();
        queryParam.put("deviceType","4");
        queryParam.put("crcedUserId", String.valueOf(CRC8(Account.getUID(context))));
        // Starts true and becomes false only on a 2xx reply; a non-2xx status or an IOException
        // returns true.
        boolean result = true;
        Request request = CloudClient.newGet(Cloud.urlDeviceBindAPI(Account.getUID(context), deviceId, "binding"), queryParam);
        try {
            Response response = CloudClient.doRequest(context, request);
            String body = CloudClient.responseBodyString(response);
            if (response.isSuccessful()) {
                result = false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.w(TAG, "Get DeviceBindInfo Fail!!", e);
        }
        Log.d(TAG, "Result Has Bind : " + result);
        return result;
    }

    /**
     * 上报一次绑定
     * */
    public static boolean postDeviceBindInfo(Context context, Device device) {
        // The UID read here feeds both the CRC in the body and the POST URL.
        String userId = Account.getUID(context);
        String body = buildBindBody(context, userId, device);
        Log.d(TAG, "Post DeviceBindInfo : " + device + ", " + body);
        boolean result;
        if (TextUtils.isEmpty(body)) {
            result = false;
        } else {
            result = true;
            Request request = CloudClient.newPost(Cloud.urlDeviceBindAPI(userId), body, "application/json");
            try {
                Response response = CloudClient.doRequest(context, request);
                String respBody = CloudClient.responseBodyString(response);
                // The result is the 2xx check of the POST; an empty body from buildBindBody or an
                // IOException gives false instead.
                result = response.isSuccessful();
            } catch (IOException e) {
                e.printStackTrace();
                Log.w(TAG, "Post DeviceBindInfo Failed!!", e);
                result = false;
            }
        }
        Log.d(TAG, "Result Bind : " + result);
        return result;
    }



}
