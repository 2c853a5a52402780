package com.normezo.watch.companion.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.AuthTask;
import com.normezo.watch.companion.cloud.SignedInCloud;
import com.normezo.watch.companion.ui.fragment.MeFragment;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.transport.NewProcessTestRunner;
import com.normezo.watch.transport.ServiceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(NewProcessTestRunner.class)
public class ThirdBindActivityTest {

    @Test
    public void alipayAndWechatAreBoundFromTheProfileTab() throws Exception {
        SignedInCloud signedIn = SignedInCloud.start();
        signedIn.cloud.putAlipayUser("code-1", "2088001", "Ann A.");
        AuthTask.setStandInAuthCode("code-1");
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MeFragment me = new MeFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, me).commitNow();
        me.getView().findViewById(R.id.setting_third).performClick();
        ThirdBindActivity screen = Robolectric.buildActivity(ThirdBindActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TextView alipay = screen.findViewById(R.id.third_alipay);
        TextView ticket = screen.findViewById(R.id.third_weixin_ticket);
        TextView weixin = screen.findViewById(R.id.third_weixin);
        assertTrue(ServiceHost.await(() -> ticket.getVisibility() == View.VISIBLE));
        assertEquals("Alipay: not connected", alipay.getText().toString());

        screen.findViewById(R.id.third_alipay_action).performClick();
        assertTrue(ServiceHost.await(() -> alipay.getText().toString().equals("Alipay: Ann A.")));
        screen.findViewById(R.id.third_alipay_action).performClick();
        assertTrue(ServiceHost.await(() -> alipay.getText().toString().equals("Alipay: not connected")));

        signedIn.cloud.scanWeixinQrcode(ticket.getText().toString(), "ann_wx");
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertTrue(ServiceHost.await(() -> weixin.getText().toString().equals("WeChat: ann_wx")));
        assertEquals(View.GONE, ticket.getVisibility());

        // without the cloud the rows stay as they were, with a message
        signedIn.cloud.stop();
        screen.findViewById(R.id.third_alipay_action).performClick();
        String failed = screen.getString(R.string.third_bind_failed);
        assertTrue(ServiceHost.await(() -> failed.equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("Alipay: not connected", alipay.getText().toString());
        assertEquals("WeChat: ann_wx", weixin.getText().toString());
    }
}
