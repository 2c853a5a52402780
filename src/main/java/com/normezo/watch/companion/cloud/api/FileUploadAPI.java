/*
 * Uploads files to the cloud in two steps. uploadFile POSTs a JSON description of the file for the
 * signed-in account and gets back a putURI and a getURI. putFile then PUTs the raw bytes to
 * putURI, and getURI is returned as the file's address. uploadLog and uploadPicture prepare the
 * description, zipping logs or checking the picture, before calling uploadFile.
 */
package com.normezo.watch.companion.cloud.api;

import android.content.Context;
import android.text.TextUtils;

import com.normezo.watch.companion.account.Account;
import com.normezo.watch.companion.cloud.Cloud;
import com.normezo.watch.companion.cloud.CloudClient;
import com.normezo.watch.companion.device.DeviceUtil;
import com.normezo.watch.companion.util.AppUtil;
import com.normezo.watch.companion.util.FileUtil;
import com.normezo.watch.companion.util.ZipUtil;
import com.normezo.watch.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUploadAPI {
    private static final String TAG = "Cloud-API-FileUpload";

    public static final String FILE_TYPE_LOG = "LOG";
    public static final String FILE_TYPE_PICTURE = "PICTURE";

    private FileUploadAPI() {}

    /**
     * Returns true only for a 2xx reply. An empty URL returns false without sending anything, and
     * an IOException is logged and also yields false. The response body is read and discarded, so
     * only the status decides the result.
     */
    public static boolean putFile(Context context, File file, String putUrl) {
        Log.d(TAG, "Put File : <" + file + "> to " + putUrl);
        if (TextUtils.isEmpty(putUrl)) {
            return false;
        }
        boolean result = false;
        // The body is the file's raw bytes with a null media type, so OkHttp adds no Content-Type
        // header for it.
        Request request = CloudClient.OkHttp.newPut(putUrl, RequestBody.create(null, file));
        try {
            Response response = CloudClient.OkHttp.doRequest(request);
            CloudClient.responseBodyString(response);
            result = response.isSuccessful();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "Put File Error!!", e);
        }
        Log.d(TAG, "Result : " + result);
        return result;
    }

    /**
     * Returns getURI on success, or null when no putURI came back or the PUT failed.
     */
    public static String uploadFile(Context context, File file, String fileType, JSONObject filehead) {
        Log.d(TAG, "Upload File : <" + file + ">, " + fileType);
        JSONObject headJo = new JSONObject();
        try {
            if (file != null) {
                headJo.put("fileName", file.getName());
            }
            headJo.put("fileType", fileType);
            // Keys from filehead are written over the defaults. For example, a fileType key in
            // filehead replaces the fileType argument.
            if (filehead != null && filehead.length() > 0) {
                Iterator<String> keys = filehead.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    headJo.put(key, filehead.get(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String body = headJo.toString();
        Log.d(TAG, "Upload File Body : " + body);

        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        String url = Cloud.urlFileUpload(Account.getUID(context), "com.normezo.watch");

        String putURI = null;
        String getURI = null;
        Request request = CloudClient.newPost(url, headers, body, "application/json");
        try {
            Response response = CloudClient.doRequest(context, request);
            String responseBody = CloudClient.responseBodyString(response);
            // Both URIs stay null unless the call succeeded with a body. optString turns a missing
            // key into an empty string, which the isEmpty checks below treat the same as null.
            if (response.isSuccessful() && !TextUtils.isEmpty(responseBody)) {
                try {
                    JSONObject jo = new JSONObject(responseBody);
                    putURI = jo.optString("putURI");
                    getURI = jo.optString("getURI");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "Upload File Error!!", e);
        }

        Log.d(TAG, "PutURI : " + putURI);
        Log.d(TAG, "GetURI : " + getURI);
        if (TextUtils.isEmpty(putURI)) {
            Log.w(TAG, "Upload File Fail!!");
            return null;
        } else {
            // An empty getURI becomes the text "null", so the method still returns a non-empty
            // value. Callers such as uploadLog then count the upload as successful.
            getURI = TextUtils.isEmpty(getURI) ? "null" : getURI;
            // When there is no file on disk, only the description is registered, no PUT is made,
            // and getURI is returned at once.
            if (!FileUtil.isExists(file)) {
                return getURI;
            }
            return putFile(context, file, putURI) ? getURI : null;
        }
    }

    /**
     * The description carries exists=false and a nested logFile object with app, firmware and
     * phone details. The given files are zipped into one archive that becomes the upload.
     */
    public static boolean uploadLog(Context ctx, String contact, String content, File[] files) {
        JSONObject logFileHead = new JSONObject();
        try {
            logFileHead.put("exists", false);
            JSONObject logFile = new JSONObject();
            String appVersion = AppUtil.getVersionNameAndCode(ctx);
            logFile.put("appVersion", "v"+appVersion);
            logFile.put("contact", contact);
            logFile.put("content", content);
            // Firmware gets a leading v only when present, so an empty version stays empty rather
            // than becoming "v". appVersion above is always prefixed.
            String fitfwVersion = DeviceUtil.getRomVersion(ctx);
            if (!TextUtils.isEmpty(fitfwVersion)) {
                fitfwVersion = "v" + fitfwVersion;
            }
            logFile.put("fitfwVersion", fitfwVersion);
            logFile.put("phoneModel", AppUtil.getPhoneModel());
            logFile.put("phoneSystem", AppUtil.getSystemVersion());
            logFile.put("shoesfwVersion", "");
            logFileHead.put("logFile", logFile);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        File zipFile = ZipUtil.zip(files);

        String getURI = uploadFile(ctx, zipFile, FILE_TYPE_LOG, logFileHead);
        return !TextUtils.isEmpty(getURI);
    }

    /**
     * The existence check comes first because uploadFile would otherwise return a getURI without
     * sending any bytes.
     */
    public static String uploadPicture(Context ctx, File picture) {
        if (FileUtil.isExists(picture)) {
            return uploadFile(ctx, picture, FILE_TYPE_PICTURE, null);
        } else {
            Log.w(TAG, "File not exists : " + picture);
            return null;
        }
    }
}
