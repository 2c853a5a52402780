package com.normezo.passport;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.normezo.passport.entity.LoginToken;

/**
 * The account's store on the phone: entities kept as JSON under a key in the app's private
 * preferences, among them the login token.
 */
public final class Keeper {
    private static final String PREFS = "passport_keeper";
    private static final String TOKEN_KEY = "login_token_key";
    private static final String VERSION_KEY = "sdk_version_key";
    private static final Gson GSON = new Gson();

    private Keeper() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The entity kept under key, or null when there is none or it no longer reads as type.
     */
    public static <T> T readEntity(Context context, String key, Class<T> type) {
        String json = prefs(context).getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            PanLog.e("readEntity " + key + " " + e);
            return null;
        }
    }

    public static boolean writeEntity(Context context, String key, Object entity) {
        return prefs(context).edit().putString(key, GSON.toJson(entity)).commit();
    }

    public static boolean clearEntity(Context context, String key) {
        return prefs(context).edit().remove(key).commit();
    }

    public static String buildKeyForDomainCache(String provider, String thirdPartyUid) {
        return provider + "_" + thirdPartyUid;
    }

    public static LoginToken getTokenCache(Context context) {
        return readEntity(context, TOKEN_KEY, LoginToken.class);
    }

    public static boolean saveToken(Context context, LoginToken token) {
        return writeEntity(context, TOKEN_KEY, token);
    }

    public static boolean clearToken(Context context) {
        return clearEntity(context, TOKEN_KEY);
    }

    /**
     * After an update of this client the ID server kept under "domain_key" is dropped, so the next
     * call looks it up again.
     */
    public static void compatCheck(Context context) {
        if (!Configs.SDK_VERSION.equals(prefs(context).getString(VERSION_KEY, Configs.SDK_VERSION))) {
            clearEntity(context, "domain_key");
        }
        prefs(context).edit().putString(VERSION_KEY, Configs.SDK_VERSION).apply();
    }
}
