/*
 * Keeps one persisted UserInfo and one scratch UserInfo in static fields. get lazily loads the
 * persisted one from Box as Gson JSON, or makes an empty one when nothing is stored. save caches
 * the object and writes its JSON back, and clear empties both the cache and the stored value. The
 * temp object is kept only in memory by this class.
 */
package com.normezo.watch.companion.account;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.normezo.watch.companion.util.Box;
import com.normezo.watch.util.Log;

public class UserInfoManager {
    public static final String TAG = "UserInfo-Manager";
    private static UserInfo savedInfo;
    private static UserInfo tempInfo;

    public static void clear() {
        Log.w(TAG, "Clear!!");
        savedInfo = null;
        Box.putUserInfo(null);
    }

    public static UserInfo get() {
        if(savedInfo == null) {
            String jsonSaved = Box.getUserInfo();
            if(jsonSaved != null) {
                UserInfo fromJson = new Gson().fromJson(jsonSaved, UserInfo.class);
                savedInfo = fromJson;
                Log.d(TAG, "Get Saved : " + savedInfo);
            } else {
                // The empty profile is cached but not written to Box, so it stays unstored until
                // save is called.
                savedInfo = new UserInfo();
                Log.d(TAG, "Get New!!");
            }
        }
        return savedInfo;
    }

    public static UserInfo getTempInfo() {
        if(tempInfo == null)
            tempInfo = new UserInfo();
        return tempInfo;
    }

    /**
     * True if any profile field still holds its unset value; a profile complete except for weight
     * -1 still counts as empty.
     */
    public static boolean hasEmptyInfo(UserInfo info) {
        return info.getGender() == -1 ||
               TextUtils.isEmpty(info.getNickname()) ||
               info.getBirthday().getYear() == -1 ||
               info.getBirthday().getMonth() == -1 ||
               info.getHeight() == -1 ||
               info.getWeight() == -1f;
    }

    /**
     * Replaces the temp object only if one exists; otherwise the next getTempInfo creates one
     * anyway.
     */
    public static void resetTempInfo() {
        if(tempInfo != null)
            tempInfo = new UserInfo();
    }

    public static void save(UserInfo info) {
        Log.d(TAG, "Save : " + info);
        savedInfo = info;
        Box.putUserInfo(new Gson().toJson(info));
    }
}
