package com.normezo.midong.webview.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short notes for the user.
 */
public final class CustomToast {
    private CustomToast() {
    }

    public static void showShortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
