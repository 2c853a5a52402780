package com.normezo.midong.webview.nativejsapi;

import android.view.View;

import com.normezo.midong.webview.nativejsapi.jsshare.JSShareCreator;

/**
 * The screen that shows a JsBridgeWebView: what the page's native API calls change on it.
 */
public interface IJsBridgeCallback {
    void setTitleVisibility(boolean visible);

    void setTitleBarBackgroundColor(int color);

    void setTitleFgColor(int color);

    void syncWatchSkin(String data);

    void onFinishActivity();

    /** Shows the share button for content, or hides it for null. */
    void setMenuShareVisible(JSShareCreator.Content content);

    void setMenuMoreVisible(boolean visible, View.OnClickListener listener);

    void onShowMoreMenu(JSShareCreator.Content shareContent, boolean refresh, boolean share, boolean suggest,
            boolean cancelAuth, String url);

    void doShare(JSShareCreator.Content content);
}
