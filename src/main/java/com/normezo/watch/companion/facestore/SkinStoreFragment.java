package com.normezo.watch.companion.facestore;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.normezo.midong.webview.jsbridge.JsBridgeWebView;
import com.normezo.midong.webview.nativejsapi.JsBridgeNativeAPI;
import com.normezo.watch.companion.cloud.Cloud;
import com.normezo.watch.hmwatchmanager.R;

/**
 * The watch face store's page of the watch face screen, shown for watches whose ROM has the
 * store: the cloud's store page in the JS bridge web view. The page's syncWatchSkin sends the
 * chosen face to the watch; the tab has no title bar or menus, so no screen callbacks are set.
 */
public class SkinStoreFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        JsBridgeWebView webView = (JsBridgeWebView) inflater.inflate(R.layout.fragment_skin_store, container, false);
        new JsBridgeNativeAPI(getActivity(), webView).registerAllNativeApi();
        webView.loadUrl(Cloud.urlFaceStore());
        return webView;
    }
}
