package com.normezo.midong.webview.nativejsapi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Helpers of the page's native API: the page URL to verify and the app pages a page may open.
 */
final class JsBridgeUtil {
    private JsBridgeUtil() {
    }

    /**
     * The URL without its query and fragment; an empty string for none.
     */
    static String getCleanUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        Uri uri = Uri.parse(url);
        return uri.buildUpon().clearQuery().fragment(null).build().toString();
    }

    /**
     * Opens the app at position (its launcher screen with the position as extra "position").
     * Returns null once opened (or for no position), else the position that could not be opened.
     */
    static String navigateTo(Context context, String position) {
        if (TextUtils.isEmpty(position)) {
            return null;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            return position;
        }
        intent.putExtra("position", position).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        return null;
    }
}
