package com.normezo.watch.companion.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.AuthTask;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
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
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MeFragment me = new MeFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, me).commitNow();
        me.getView().findViewById(R.id.setting_third).performClick();
        ThirdBindActivity screen = Robolectric.buildActivity(ThirdBindActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TextView alipay = screen.findViewById(R.id.third_alipay);
        ImageView ticket = screen.findViewById(R.id.third_weixin_ticket);
        TextView weixin = screen.findViewById(R.id.third_weixin);
        assertTrue(ServiceHost.await(() -> ticket.getVisibility() == View.VISIBLE));
        assertEquals("Alipay: not connected", alipay.getText().toString());

        // one sign-in is backed out (no message), the other binds
        screen.findViewById(R.id.third_alipay_action).performClick();
        AuthTask.setStandInAuthCode("code-1");
        screen.findViewById(R.id.third_alipay_action).performClick();
        assertTrue(ServiceHost.await(() -> alipay.getText().toString().equals("Alipay: Ann A.")));
        assertNull(ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.third_alipay_action).performClick();
        assertTrue(ServiceHost.await(() -> alipay.getText().toString().equals("Alipay: not connected")));

        // WeChat scans the ticket from the QR code shown
        Bitmap qr = ((BitmapDrawable) ticket.getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        signedIn.cloud.scanWeixinQrcode(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText(), "ann_wx");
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
