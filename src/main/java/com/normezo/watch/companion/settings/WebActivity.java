package com.normezo.watch.companion.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.normezo.midong.webview.jsbridge.JsBridgeWebView;
import com.normezo.midong.webview.nativejsapi.IJsBridgeCallback;
import com.normezo.midong.webview.nativejsapi.JsBridgeNativeAPI;
import com.normezo.midong.webview.nativejsapi.jsshare.JSShareCreator;
import com.normezo.watch.companion.share.ShareHelper;
import com.normezo.watch.companion.share.model.ShareContent;
import com.normezo.watch.companion.share.ui.SharePanelFragment;
import com.normezo.watch.companion.util.BitmapUtil;
import com.normezo.watch.companion.util.StorageUtil;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows a web page in the JS bridge web view: the title from the "webtitle" extra above the page
 * at the "url" extra. The page's native API calls change the title bar, close the screen and
 * share through the share panel.
 */
public class WebActivity extends FragmentActivity implements IJsBridgeCallback {
    private static final String TAG = "WebActivity";

    private View titleBar;
    private TextView titleView;
    private View shareView;
    private View moreView;
    private JsBridgeWebView webView;
    private JSShareCreator.Content menuShareContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        titleBar = findViewById(R.id.web_title_bar);
        titleView = (TextView) findViewById(R.id.web_title);
        shareView = findViewById(R.id.web_share);
        moreView = findViewById(R.id.web_more);
        titleView.setText(getIntent().getStringExtra("webtitle"));
        webView = (JsBridgeWebView) findViewById(R.id.web_view);
        JsBridgeNativeAPI api = new JsBridgeNativeAPI(this, webView);
        api.setJsBridgeListener(this);
        api.registerAllNativeApi();
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void setTitleVisibility(boolean visible) {
        titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setTitleBarBackgroundColor(int color) {
        titleBar.setBackgroundColor(color);
    }

    @Override
    public void setTitleFgColor(int color) {
        titleView.setTextColor(color);
        ((TextView) shareView).setTextColor(color);
        ((TextView) moreView).setTextColor(color);
    }

    @Override
    public void syncWatchSkin(String data) {
        Log.d(TAG, "Syncing skin: " + data);
    }

    @Override
    public void onFinishActivity() {
        finish();
    }

    @Override
    public void setMenuShareVisible(JSShareCreator.Content content) {
        menuShareContent = content;
        shareView.setVisibility(content == null ? View.GONE : View.VISIBLE);
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doShare(menuShareContent);
            }
        });
    }

    @Override
    public void setMenuMoreVisible(boolean visible, View.OnClickListener listener) {
        moreView.setVisibility(visible ? View.VISIBLE : View.GONE);
        moreView.setOnClickListener(listener);
    }

    /**
     * A list of the entries asked for: refresh the page, share it, or open the url that cancels
     * authorization.
     */
    @Override
    public void onShowMoreMenu(JSShareCreator.Content shareContent, boolean refresh, boolean share, boolean suggest,
            boolean cancelAuth, final String url) {
        final JSShareCreator.Content content = shareContent != null ? shareContent : menuShareContent;
        final List<Integer> entries = new ArrayList<>();
        if (refresh) {
            entries.add(R.string.web_refresh);
        }
        if (share && content != null) {
            entries.add(R.string.web_share);
        }
        if (cancelAuth) {
            entries.add(R.string.web_cancel_auth);
        }
        CharSequence[] labels = new CharSequence[entries.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = getString(entries.get(i));
        }
        new AlertDialog.Builder(this).setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int entry = entries.get(which);
                if (entry == R.string.web_refresh) {
                    webView.reload();
                } else if (entry == R.string.web_share) {
                    doShare(content);
                } else {
                    webView.loadUrl(url);
                }
            }
        }).show();
    }

    /**
     * Opens the share panel; the chosen target gets the page's image with the content's title,
     * text and url.
     */
    @Override
    public void doShare(final JSShareCreator.Content content) {
        SharePanelFragment panel = new SharePanelFragment();
        panel.setShowDeleteItem(false);
        panel.setShareListener(new SharePanelFragment.ShareListener() {
            @Override
            public void share(int type) {
                Bitmap page = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
                webView.draw(new Canvas(page));
                String path = new File(StorageUtil.getShareDir(WebActivity.this), "web.jpg").getAbsolutePath();
                ShareContent share = new ShareContent();
                share.setTarget(type);
                share.setTitle(content.title);
                share.setTopic(content.desc);
                share.setContent(content.url == null ? "" : " " + content.url);
                if (BitmapUtil.saveBitmapToFile(path, page, 70)) {
                    share.setBitmapUrl(path);
                }
                page.recycle();
                ShareHelper.getInstance(WebActivity.this).share(share);
            }
        });
        panel.show(getSupportFragmentManager(), "Share");
    }
}
