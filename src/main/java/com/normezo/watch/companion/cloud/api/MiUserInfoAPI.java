/*
 * Fetches the current account's profile from the cloud and maps it into a UserInfo. getUserInfo
 * sends the account id as the userId parameter. A 2xx status counts as success and yields a data
 * object from the CloudClient body-data helper, and a 404 counts as success for a user the server
 * does not know yet. parseUserInfo then builds the UserInfo only when a data object was obtained.
 */
package com.normezo.watch.companion.cloud.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.normezo.watch.companion.account.Account;
import com.normezo.watch.companion.account.UserInfo;
import com.normezo.watch.companion.cloud.Cloud;
import com.normezo.watch.companion.cloud.CloudClient;
import com.normezo.watch.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class MiUserInfoAPI {

    private static final String LOG_TAG = "Cloud-API-MiUserInfo";

    /**
     * 获取用户信息的结果
     */
    public static final class GetUserInfoResult {
        /**
         * 结果是否有效
         */
        public boolean isSuccess;

        /**
         * 判定是新用户还是老用户 , 新:True, 老:False
         */
        public boolean isNewUser;

        /**
         * 用户的数据信息, 只有当获取用户信息成功且数据不为空的时候才有!
         */
        public UserInfo info;

        @Override
        public String toString() {
            final StringBuilder builder = new StringBuilder();
            builder.append("<IsSuccess : ")
                    .append(isSuccess)
                    .append(", isNewUser : ")
                    .append(isNewUser)
                    .append(", Info : ")
                    .append(info)
                    .append(">");
            return builder.toString();
        }
    }

    /**
     * Any status other than 2xx or 404, and any I/O error, leaves isSuccess and isNewUser false
     * and info null.
     */
    @NonNull
    public static GetUserInfoResult getUserInfo(final Context context) {
        Log.d(LOG_TAG, "Get UserInfo!!");
        final GetUserInfoResult result = new GetUserInfoResult();

        final Map<String, String> params = new HashMap<>();
        params.put("userId", Account.getUID(context));

        final Request request = CloudClient.newGet(Cloud.urlMiUserInfoAPI(), params);
        JSONObject data = null;
        try {
            final Response response = CloudClient.doRequest(context, request);
            final String body = CloudClient.responseBodyString(response);
            if (response.isSuccessful()) {
                result.isSuccess = true;
                data = CloudClient.Normezo.responseBodyData(body);
            } else if (response.code() == 404) {// 当前用户不存在
                result.isSuccess = true;
                result.isNewUser = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.w(LOG_TAG, "Get UserInfo Failed!!", e);
        }

        // Runs after the try, so info is built only from a 2xx body; on every other path data is
        // still null and parseUserInfo returns null.
        result.info = parseUserInfo(data);
        Log.d(LOG_TAG, "Result : " + result);
        return result;
    }

    /**
     * Missing gender, height and weight default to -1 and lastUpdateTime to 0; an empty avatar is
     * replaced by original_avatar.
     */
    private static UserInfo parseUserInfo(@Nullable final JSONObject jsonObject) {
        UserInfo info = null;
        if (jsonObject != null) {
            info = new UserInfo();
            info.setNickname(jsonObject.optString("nickName"));
            info.setGender(jsonObject.optInt("gender", -1));
            info.setAvatar(jsonObject.optString("avatar"));
            if(TextUtils.isEmpty(info.getAvatar())){
                info.setAvatar(jsonObject.optString("original_avatar"));
            }
            info.setHeight(jsonObject.optInt("height", -1));
            info.setWeight((float) jsonObject.optDouble("weight", -1.f));
            info.setBirthday(new UserInfo.Birthday(jsonObject.optString("birthday")));
            info.setLastUpdateTime(jsonObject.optLong("lastUpdateTime", 0));
        }
        return info;
    }
}
