/*
 * Wraps the cloud calls that link third-party accounts: fetching Alipay authorization info,
 * uploading the resulting auth code, reading and removing the linked Alipay user, and getting a
 * Weixin binding QR ticket and its bind status. Each static method builds a parameter map, sends
 * one request through CloudClient.doRequest, and copies fields from the response's "data" object
 * into its own small result class. No state is shared between calls, so any call order is up to
 * the caller. Network and JSON errors are caught and logged; failure is reported through
 * isSuccess, and uploadAlipayAuthCode can also return null.
 */
package com.normezo.watch.companion.cloud.api;

import android.content.Context;
import android.text.TextUtils;

import com.normezo.passport.entity.Token;
import com.normezo.watch.companion.account.Account;
import com.normezo.watch.companion.cloud.Cloud;
import com.normezo.watch.companion.cloud.CloudClient;
import com.normezo.watch.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdBindAPI {

    /**
     * Log tag used by every method in this class.
     */
    public static final String TAG = "Cloud-API-ThirdBind";

    /**
     * Sends the app id and current account UID as GET parameters and returns data.authInfo and
     * data.status. isSuccess follows the HTTP status first. A 2xx with an empty body still reports
     * success, with authString null and status -1. A 2xx whose body lacks data, authInfo or status
     * sets it back to false.
     */
    public static GetAlipayAuthInfoResult getAlipayAuthInfo(Context context){
        GetAlipayAuthInfoResult result = new GetAlipayAuthInfoResult();
        Map<String,String> params = new HashMap<>();
        params.put("appId", "YOUR_ALIPAY_APP_ID");
        params.put("userid",Account.getUID(context));

        Request request = CloudClient.newGet(Cloud.urlAlipayAuth(),params);
        try{
            Response response = CloudClient.doRequest(context,request);
            String responseBody = CloudClient.responseBodyString(response);
            if(!response.isSuccessful()){
                return result;
            }else{
                result.isSuccess = true;
            }
            if (TextUtils.isEmpty(responseBody)) {
                return result;
            }
            try {
                JSONObject json = new JSONObject(responseBody);
                JSONObject datajsonObject = json.getJSONObject("data");
                // getString and getInt throw JSONException when a key is missing, and both reads
                // happen before either field is assigned. A data object without status therefore
                // leaves authString null as well.
                String authString = datajsonObject.getString("authInfo");
                int status = datajsonObject.getInt("status");
                result.authString = authString;
                result.status = status;
            } catch (JSONException e) {
                e.printStackTrace();
                result.isSuccess = false;
                Log.w(TAG, "Get AlipayAuth Failed!!", e);
            }
        }catch(IOException e){
            e.printStackTrace();
            result.isSuccess = false;
            Log.w(TAG,"Get AlipayAuth Failed!!",e);
        }

        return result;
    }

    /**
     * Posts the app id and returns the linked user's nick_name and third_userid. Unlike
     * getAlipayAuthInfo, isSuccess turns true only after both fields parse, so a non-2xx status,
     * an empty body or a missing key all leave it false.
     */
    public static GetAlipayUserInfoResult getAlipayUserInfo(Context context){
        GetAlipayUserInfoResult result = new GetAlipayUserInfoResult();

        Map<String,String> params = new HashMap<>();
        String appid = "YOUR_ALIPAY_APP_ID";
        params.put("third_appid",appid);

        Request request = CloudClient.newPost(Cloud.urlAlipayUserInfo(),params);
        try{
            Response response = CloudClient.doRequest(context,request);
            String responseBody = CloudClient.responseBodyString(response);
            if(!response.isSuccessful()){
                return result;
            }
            if (TextUtils.isEmpty(responseBody)) {
                return result;
            }
            try {
                JSONObject json = new JSONObject(responseBody);
                JSONObject datajsonObject = json.getJSONObject("data");
                String nickName = datajsonObject.getString("nick_name");
                result.nickName = nickName;
                // nickName is already stored at this point, so a missing third_userid leaves
                // nickName set, userId null and isSuccess false.
                String userId = datajsonObject.getString("third_userid");
                result.userId = userId;
                result.isSuccess = true;
            } catch (JSONException e) {
                e.printStackTrace();
                result.isSuccess = false;
                Log.w(TAG, "Get AlipayUserInfo Failed!!", e);
            }
        }catch(IOException e){
            e.printStackTrace();
            result.isSuccess = false;
            Log.w(TAG,"Get AlipayUserInfo Failed!!",e);
        }

        return result;
    }




    /**
     * Requests a Weixin binding QR ticket for the fixed wxname "md" and stores data.ticket in
     * weixinQr and data.toUserName. Success requires both keys. On IOException isSuccess is not
     * touched and keeps its default false.
     */
    public static QueryBindWeixinQrcodeResult queryBindWeixinQrcode(Context context){
        QueryBindWeixinQrcodeResult result  = new QueryBindWeixinQrcodeResult();
        Map<String,String> params = new HashMap<>();
        String wxName = "md";
        params.put("wxname",wxName);
        Request request = CloudClient.newGet(Cloud.urlQueryWeixinQrcode(),params);
        try{
            Response response = CloudClient.doRequest(context,request);
            String responseBody = CloudClient.responseBodyString(response);
            if(!response.isSuccessful()){
                return result;
            }
            if (TextUtils.isEmpty(responseBody)) {
                return result;
            }
            try {
                JSONObject json = new JSONObject(responseBody);
                JSONObject datajsonObject = json.getJSONObject("data");
                String weixinQrUrl = datajsonObject.getString("ticket");
                result.weixinQr = weixinQrUrl;
                String toUserName = datajsonObject.getString("toUserName");
                result.toUserName = toUserName;
                result.isSuccess = true;

            } catch (JSONException e) {
                e.printStackTrace();
                result.isSuccess = false;
                Log.w(TAG, "QueryBindWeixinQrcode Failed!!", e);
            }
        }catch(IOException e){
            e.printStackTrace();
            Log.w(TAG," QueryBindWeixinQrcode Failed!!",e);
        }
        return result;
    }


    /**
     * Queries the bind status for the same wxname and returns data.nickname. isSuccess reflects
     * only the HTTP status. A 2xx whose body is empty or lacks nickname still reports success with
     * nickname null, so a null nickname is the only sign that no name came back.
     */
    public static QueryBindWeixinStatusResult queryBindWeixinStatus(Context context){
        QueryBindWeixinStatusResult result = new QueryBindWeixinStatusResult();
        Map<String,String> params = new HashMap<>();
        String wxName = "md";
        params.put("wxname",wxName);
        Request request = CloudClient.newGet(Cloud.urlQueryWeixinStatus(),params);
        try{
            Response response = CloudClient.doRequest(context,request);
            String responseBody = CloudClient.responseBodyString(response);
            if(!response.isSuccessful()){
                return result;
            }else{
                result.isSuccess = true;
            }
            if (TextUtils.isEmpty(responseBody)) {
                return result;
            }
            try {
                JSONObject json = new JSONObject(responseBody);
                JSONObject datajsonObject = json.getJSONObject("data");
                String nickname = datajsonObject.getString("nickname");
                result.nickname = nickname;
            } catch (JSONException e) {
                e.printStackTrace();
                Log.w(TAG,"QueryBindWeixinStatus Failed!!",e);
            }
        }catch(IOException e){
            e.printStackTrace();
            Log.w(TAG," QueryBindWeixinStatus Failed!!",e);
        }
        return result;
    }

    /**
     * Posts the linked user's id and nick name with unbind set to "1". The response body is read
     * but its content is ignored. isSuccess is true exactly when the status is 2xx, and an
     * IOException leaves it false.
     */
    public static UnbindAlipayResult unbindAlipay(Context context,String appUid,String nickName){
        UnbindAlipayResult result = new UnbindAlipayResult();
        Map<String,String> params = new HashMap<>();
        String appid = "YOUR_ALIPAY_APP_ID";
        String unbind = "1";
        params.put("third_appid",appid);
        params.put("third_app_uid",appUid);
        params.put("nick_name",nickName);
        params.put("unbind",unbind);
        Request request = CloudClient.newPost(Cloud.urlUnbindAlipay(),params);
        try{
            Response response = CloudClient.doRequest(context,request);
            CloudClient.responseBodyString(response);
            if(response.isSuccessful()){
                result.isSuccess = true;
            }
        }catch(IOException e){
            e.printStackTrace();
            Log.w(TAG," UnbindApliay Failed!!",e);
        }
        return result;
    }

    /**
     * Posts the auth code (the key argument) with the app id and account UID to the same URL that
     * getAlipayAuthInfo reads from, and returns data.nickName. Unlike the other methods it
     * attaches headers built from Cloud.getToken(). When no token is available it returns null
     * without sending anything, so callers must null-check the result.
     */
    public static UploadAlipayAuthCodeResult uploadAlipayAuthCode(Context context,String key){
        UploadAlipayAuthCodeResult result = new UploadAlipayAuthCodeResult();
        Map<String,String> params = new HashMap<>();
        String appId = "YOUR_ALIPAY_APP_ID";
        params.put("appId",appId);
        String userId = Account.getUID(context);
        params.put("userid",userId);
        String authCode = key;
        params.put("authCode",authCode);

        Token token = Cloud.getToken();
        if(token == null){
            Log.w(TAG, "Token is Null!!");
            return null;
        }
        // The request is assembled by hand so the token headers can be attached; the params travel
        // in the request body rather than the URL.
        Map<String,String> headers = Cloud.get().newHeaders(token);
        RequestBody body = CloudClient.OkHttp.newBody(params);

        Request request = CloudClient.OkHttp.newPost(
                Cloud.urlAlipayAuth(),
                headers,
                null,
                body);
        try{
            Response response = CloudClient.doRequest(context,request);
            String responseBody = CloudClient.responseBodyString(response);
            if(!response.isSuccessful()){
                return result;
            }else{
                // Success is set before parsing. An empty body keeps it true with nickName null,
                // while a missing data or nickName key resets it to false.
                result.isSuccess = true;
            }
            if (TextUtils.isEmpty(responseBody)) {
                return result;
            }
            try {
                JSONObject json = new JSONObject(responseBody);
                JSONObject datajsonObject = json.getJSONObject("data");
                String nickName = datajsonObject.getString("nickName");
                result.nickName = nickName;
            } catch (JSONException e) {
                e.printStackTrace();
                result.isSuccess = false;
                Log.w(TAG," UploadAlipayAuthCode Failed!!",e);
            }
        }catch(IOException e){
            e.printStackTrace();
            result.isSuccess = false;
            Log.w(TAG," UploadAlipayAuthCode Failed!!",e);
        }
        return result;
    }

    /**
     * Filled by getAlipayAuthInfo. status stays -1 and authString null unless both were parsed
     * from the response.
     */
    public static class GetAlipayAuthInfoResult {
        public boolean isSuccess;
        public String authString;
        public int status = -1;

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("< IsSuccess : ").append(isSuccess);
            builder.append(" AuthString : ").append(" Status : ").append(status).append(" >");

            return builder.toString();
        }
    }

    /**
     * Filled by getAlipayUserInfo. nickName can be set while userId is null when only third_userid
     * was missing, and isSuccess is false in that case.
     */
    public static class GetAlipayUserInfoResult {
        public boolean isSuccess;
        public String userId;
        public String nickName;


        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("< IsSuccess : ").append(isSuccess);
            builder.append(" NickName : ").append(nickName);
            builder.append(" UserId : ").append(userId).append(" >");

            return builder.toString();
        }
    }

    /**
     * Filled by queryBindWeixinQrcode. weixinQr holds the raw data.ticket value.
     */
    public static class QueryBindWeixinQrcodeResult {
        public boolean isSuccess;
        public String weixinQr;
        public String toUserName;

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("< IsSuccess : ").append(isSuccess);
            builder.append(" WeixinQr : ").append(weixinQr);
            builder.append(" toUserName : ").append(toUserName).append(" >");
            return builder.toString();
        }
    }

    /**
     * Filled by unbindAlipay and carries only the HTTP outcome.
     */
    public static class UnbindAlipayResult {
        public boolean isSuccess;

        public String toString(){
            StringBuilder builder = new StringBuilder();
            builder.append("< IsSuccess : ").append(isSuccess);
            builder.append(" >");
            return builder.toString();
        }
    }

    /**
     * Filled by uploadAlipayAuthCode. It is never produced when no token exists, because the
     * method returns null instead.
     */
    public static class UploadAlipayAuthCodeResult {
        public boolean isSuccess;
        public String nickName;

        public String toString(){
            StringBuilder builder = new StringBuilder();
            builder.append("< IsSuccess : ").append(isSuccess);
            builder.append(" NickName : ").append(nickName);
            builder.append(" >");
            return builder.toString();
        }
    }

    /**
     * Filled by queryBindWeixinStatus. isSuccess can be true while nickname is null.
     */
    public static class QueryBindWeixinStatusResult {
        public boolean isSuccess;
        public String nickname;

        public String toString(){
            StringBuilder builder = new StringBuilder();
            builder.append("< IsSuccess : ").append(isSuccess);
            builder.append(" NickName : ").append(nickname);
            builder.append(" >");
            return builder.toString();
        }
    }


}
