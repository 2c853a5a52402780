package com.normezo.watch.companion.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.normezo.midong.webview.jsbridge.JsBridgeWebView;
import com.normezo.midong.webview.nativejsapi.JsBridgeNativeAPITest;
import com.normezo.watch.companion.cloud.Cloud;
import com.normezo.watch.companion.cloud.SignedInCloud;
import com.normezo.watch.companion.settings.WebActivity;
import com.normezo.watch.companion.ui.fragment.MeFragment;
import com.normezo.watch.hmwatchmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void listsTheHelpTopicsAndOpensTheTappedTopicsPage() {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.append(((TextView) list.getChildAt(i).findViewById(R.id.item_text)).getText()).append("; ");
        }
        assertEquals("Amazfit Sports Watch; Amazfit Sports Watch 2; The App; Common Problems; ", titles.toString());

        list.getChildAt(1).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("Amazfit Sports Watch 2", page.getStringExtra("webtitle"));
        assertEquals(Cloud.urlEverestHelp(), page.getStringExtra("url"));
    }

    @Test
    public void aTopicsPageLoadsInTheBridgeAndItsCallsReachTheScreen() throws Exception {
        SignedInCloud signedIn = SignedInCloud.start();
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MeFragment me = new MeFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, me).commitNow();
        me.getView().findViewById(R.id.setting_help).performClick();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = (RecyclerView) help.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(1).performClick();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, shadowOf(help).getNextStartedActivity()).setup().get();

        JsBridgeWebView page = (JsBridgeWebView) web.findViewById(R.id.web_view);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals(Cloud.urlEverestHelp(), url);
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
        assertTrue(JsBridgeNativeAPITest.call(page, "getUserToken", "{}").contains(signedIn.uid));
        assertTrue(JsBridgeNativeAPITest.call(page, "setTitleBgColor", "{\"r\":0,\"g\":128,\"b\":255,\"a\":1}").contains("success"));
        assertEquals(Color.rgb(0, 128, 255), ((ColorDrawable) web.findViewById(R.id.web_title_bar).getBackground()).getColor());
        assertTrue(JsBridgeNativeAPITest.call(page, "noSuchApi", "{}").contains("4000003"));
        JsBridgeNativeAPITest.call(page, "exit", "{}");
        assertTrue(web.isFinishing());
        signedIn.stop();
    }
}
