/*
 * Reads and writes the signed-in account's profile on the cloud. getUserInfo fetches the profile
 * for the current UID and maps it to a UserInfo through parseUserInfo. postUserInfo first uploads
 * the local avatar picture when the profile has no remote one, then posts the profile as JSON
 * built by buildUserInfoJson, with app, platform and country taken from Cloud.SysParams. Both
 * return non-null result objects and log network errors rather than throw them.
 */
package com.normezo.watch.companion.cloud.api;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.normezo.watch.companion.account.Account;
import com.normezo.watch.companion.account.UserInfo;
import com.normezo.watch.companion.cloud.Cloud;
import com.normezo.watch.companion.cloud.CloudClient;
import com.normezo.watch.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoAPI {

    /**
     * Only static members are used; the class is not instantiated.
     */
    private UserInfoAPI(){}

    private static String uploadAvatar(Context context,UserInfo info){
        File avatarLocalFile = null;
        if(!TextUtils.isEmpty(info.getAvatarLocalUri())){
            Uri uri = Uri.parse(info.getAvatarLocalUri());
            String path = uri.getPath();
            if(!TextUtils.isEmpty(path)){
                avatarLocalFile = new File(path);
            }
        }
        String avatarUploadResult = null;
        if (avatarLocalFile != null) {
            avatarUploadResult = FileUploadAPI.uploadPicture(context, avatarLocalFile);
        }

        Log.d("Cloud-API-UserInfo", "Upload UserInfo Avatar Result : " + avatarUploadResult);

        return avatarUploadResult;
    }

    /**
     * Numbers are sent as strings (a height of 170 becomes "170") and the birthday in
     * Birthday.format() form. iconUrl is added only when non-empty, so an empty avatar leaves the
     * key out. sysParams must be non-null. A JSONException is only logged, and the JSON holds
     * whatever fields were put before the failure.
     */
    private static String buildUserInfoJson(String userId,UserInfo info,String avatarUrl, Map<String,String> sysParams){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId",userId);
            jsonObject.put("applicationName",sysParams.get("appname"));
            jsonObject.put("applicationPlatform",sysParams.get("appplatform"));
            jsonObject.put("country",sysParams.get("country"));
            jsonObject.put("birthday",info.getBirthday().format());
            jsonObject.put("gender",String.valueOf(info.getGender()));
            jsonObject.put("height",String.valueOf(info.getHeight()));
            jsonObject.put("weight",String.valueOf(info.getWeight()));
            jsonObject.put("nickName",info.getNickname());
            if(!TextUtils.isEmpty(avatarUrl))
                jsonObject.put("iconUrl",avatarUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * True only when a local picture is set and no remote avatar is stored yet. Once an avatar URL
     * is stored, later posts reuse it without uploading again.
     */
    private static boolean needsAvatarUpload(UserInfo userInfo){
        return !TextUtils.isEmpty(userInfo.getAvatarLocalUri()) && TextUtils.isEmpty(userInfo.getAvatar());
    }

    /**
     * Never returns null. A 2xx gives isSuccess, with info parsed from the body, or null when the
     * body is empty or not JSON. A 404 gives isSuccess and isNewUser with info null. Any other
     * status or an IOException leaves isSuccess false.
     */
    @NonNull
    public static GetUserInfoResult getUserInfo(Context context){
        Log.d("Cloud-API-UserInfo", "Get UserInfo!!");
        GetUserInfoResult result = new GetUserInfoResult();
        Request request = CloudClient.newGet(Cloud.urlUserInfoAPI(Account.getUID(context)));
        UserInfo info = null;
        try{
            Response response = CloudClient.doRequest(context,request);
            String responseBody = CloudClient.responseBodyString(response);
            if(!response.isSuccessful()){
                // 404 means the user has no profile yet
                if(response.code() == 404){
                    result.isNewUser = true;
                    result.isSuccess = true;
                }
            }else{
                result.isSuccess  = true;
                if (!TextUtils.isEmpty(responseBody)) {
                    try {
                        info = parseUserInfo( new JSONObject(responseBody));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.w("Cloud-API-UserInfo", "Get UserInfo Failed!!", e);
                    }
                }
            }
        }catch(IOException e){
            e.printStackTrace();
            Log.w("Cloud-API-UserInfo","Get UserInfo Failed!!",e);
        }
        // info is assigned at this single point, so every failure path leaves it null.
        result.info = info;
        Log.d("Cloud-API-UserInfo", "Result : " + result);
        return result;
    }

    public static final class GetUserInfoResult{
        public boolean isSuccess;
        public boolean isNewUser;
        public UserInfo info;
        public String toString(){
            StringBuilder builder = new StringBuilder();
            builder.append("<IsSuccess : ").append(isSuccess)
                    .append(", isNewUser : ").append(isNewUser)
                    .append(", Info : ").append(info).append(">");
            return builder.toString();
        }
    }

    /**
     * Returns null only for a null object. Missing keys fall back to defaults: nickname "", gender
     * and height -1, weight -1.0, lastUpdateTime 0. The avatar uses originalAvatar when iconUrl is
     * absent or empty.
     */
    public static UserInfo parseUserInfo(@Nullable JSONObject jo){
        UserInfo info = null;
        if(jo!=null){
            info = new UserInfo();
            info.setNickname(jo.optString("nickName"));
            info.setGender(jo.optInt("gender",-1));
            info.setAvatar(jo.optString("iconUrl"));
            if (TextUtils.isEmpty(info.getAvatar())) {
                info.setAvatar(jo.optString("originalAvatar"));
            }
            info.setHeight(jo.optInt("height",-1));
            info.setWeight((float) jo.optDouble("weight",-1));
            info.setBirthday(new UserInfo.Birthday(jo.optString("birthday")));
            info.setLastUpdateTime(jo.optLong("lastUpdateTime",0));
        }
        return info;
    }

    /**
     * A null profile returns a result with success false and sends nothing. When an avatar upload
     * is needed and fails, the profile is not posted at all. result.avatarUrl is set only after a
     * fresh upload, so a non-null value marks a newly uploaded avatar.
     */
    @NonNull
    public static PostUserInfoResult postUserInfo(Context context,@Nullable UserInfo userInfo){
        PostUserInfoResult result = new PostUserInfoResult();
        Log.d("Cloud-API-UserInfo", "UserInfo : " + userInfo);
        if(userInfo == null){
            Log.w("Cloud-API-UserInfo", "UserInfo is NULL!!");
            return result;
        }
        String avatarUrl;
        if(needsAvatarUpload(userInfo)){
            avatarUrl = uploadAvatar(context,userInfo);
            if(TextUtils.isEmpty(avatarUrl)){
                Log.w("Cloud-API-UserInfo", "Upload UserInfo Avatar Failed!!");
                return result;
            }
            result.avatarUrl = avatarUrl;
        }else{
            avatarUrl = userInfo.getAvatar();
        }
        String userId = Account.getUID(context);
        String body = buildUserInfoJson(userId,userInfo,avatarUrl,Cloud.SysParams.get(context));
        Log.d("Cloud-API-UserInfo", "Post UserInfo Body : " + body);
        Map<String,String> headers = new HashMap<>();
        headers.put("Content-Type","application/json");
        // The body is raw JSON, with application/json given both as the header and as the media
        // type.
        Request request = CloudClient.newPost(Cloud.urlUserInfoAPI(),headers,body, "application/json");
        try{
            Response response = CloudClient.doRequest(context,request);
            CloudClient.responseBodyString(response);
            if(!response.isSuccessful()){
                Log.w("Cloud-API-UserInfo", "Post UserInfo Failed!!");
            }else{
                result.success = true;
            }
        }catch(IOException e){
            e.printStackTrace();
            Log.w("Cloud-API-UserInfo","Post UserInfo Error!!",e);
        }
        Log.d("Cloud-API-UserInfo", "Result : " + result);
        return result;
    }

    /**
     * success reflects only a 2xx response to the profile post; avatarUrl is independent of it and
     * can be set even when the post failed.
     */
    public static final class PostUserInfoResult{
        public String avatarUrl;
        public boolean success;
        public String toString(){
            StringBuilder builder = new StringBuilder();
            builder.append("<Success : ").append(success).append(", AvatarUrl : ").append(avatarUrl).append(">");
            return  builder.toString();
        }
    }
}
