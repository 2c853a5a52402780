package com.normezo.passport.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normezo.passport.Keeper;
import com.normezo.passport.entity.AppInfo;
import com.normezo.passport.entity.Device;
import com.normezo.passport.entity.TpaConfig;
import com.normezo.watch.hmwatchmanager.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Helpers of the account client: the app and phone as the service knows them, the third-party
 * sign-in configs, form encoding and the network check.
 */
public final class Utils {
    private Utils() {
    }

    /**
     * "k1=v1&k2=v2", URL-encoded; an empty string for no parameters.
     */
    public static String encodeParameters(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        if (params == null) {
            return "";
        }
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return builder.toString();
    }

    public static AppInfo getAppInfo(Context context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // the package is always there; an empty version then
        }
        return new AppInfo(context.getPackageName(), version);
    }

    /**
     * The phone (its Android id and model), kept under "device_key" once it has been read.
     */
    public static Device getDeviceCache(Context context) {
        Device device = Keeper.readEntity(context, "device_key", Device.class);
        if (device == null) {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            device = new Device("android_id", TextUtils.isEmpty(id) ? "unknown" : id, Build.MODEL);
            Keeper.writeEntity(context, "device_key", device);
        }
        return device;
    }

    /**
     * The third-party sign-in configs by provider, from the string resource passport_tpa_config
     * (JSON); null when it is empty.
     */
    public static Map<String, TpaConfig> getTpaConfigs(Context context) throws IOException {
        String json = context.getString(R.string.passport_tpa_config);
        return new Gson().fromJson(json, new TypeToken<Map<String, TpaConfig>>() { }.getType());
    }

    /**
     * Whether a config has what its provider's sign-in needs: always the ID server's name for
     * it, an app id for WeChat, Xiaomi and Google, a redirect for Xiaomi and scopes for WeChat,
     * Xiaomi and Facebook.
     */
    public static boolean verifyParamByTpac(String provider, TpaConfig tpac) {
        if (TextUtils.isEmpty(tpac.getThirdName())) {
            return false;
        }
        boolean needsAppId = "wechat".equals(provider) || "xiaomi".equals(provider) || "google".equals(provider);
        boolean needsScope = "wechat".equals(provider) || "xiaomi".equals(provider) || "facebook".equals(provider);
        return !(needsAppId && TextUtils.isEmpty(tpac.getAppId()))
                && !(needsScope && (tpac.getScope() == null || tpac.getScope().isEmpty()))
                && !("xiaomi".equals(provider) && TextUtils.isEmpty(tpac.getRedirectUrl()));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True on phones without MIUI, where the Xiaomi sign-in runs in a web page.
     */
    public static boolean isNoMiui(Context context) {
        return !"Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
