package com.normezo.watch.companion.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.AuthTask;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.normezo.watch.companion.cloud.api.ThirdBindAPI;
import com.normezo.watch.companion.ui.view.ActionbarLayout;
import com.normezo.watch.companion.util.Rx;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.util.Log;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

/**
 * The third-party apps bound to the user in the cloud: Alipay (bound through Alipay's sign-in,
 * unbound here) and WeChat (bound by scanning the QR ticket in WeChat; checked while it shows).
 */
public class ThirdBindActivity extends Activity {

    private static final String TAG = "ThirdBindActivity";
    private static final long WEIXIN_CHECK_INTERVAL = 3000;
    private static final int WEIXIN_QR_SIZE = 480;

    private TextView alipayText;
    private TextView alipayAction;
    private TextView weixinText;
    private ImageView weixinTicket;
    private String alipayUserId;
    private String alipayNickname;
    private String weixinNickname;
    private boolean resumed;
    private final Handler handler = new Handler();
    private final Runnable weixinCheck = new Runnable() {
        @Override
        public void run() {
            update(new Callable<Rows>() {
                @Override
                public Rows call() throws Exception {
                    Rows next = new Rows();
                    readWeixin(next, false);
                    return next;
                }
            });
        }
    };

    /** What cloud calls read for the rows (alipay, weixin: that row was read); null is not bound. */
    private static class Rows {
        boolean alipay;
        String alipayUserId;
        String alipayNickname;
        boolean weixin;
        String weixinNickname;
        Bitmap weixinTicket;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_bind);
        ActionbarLayout actionbar = (ActionbarLayout) findViewById(R.id.actionbar);
        actionbar.setTitleText(getString(R.string.me_third));
        actionbar.setBackArrowClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        alipayText = (TextView) findViewById(R.id.third_alipay);
        alipayAction = (TextView) findViewById(R.id.third_alipay_action);
        weixinText = (TextView) findViewById(R.id.third_weixin);
        weixinTicket = (ImageView) findViewById(R.id.third_weixin_ticket);
        alipayAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alipayUserId == null) {
                    bindAlipay();
                } else {
                    unbindAlipay();
                }
            }
        });
        show(new Rows());
        update(new Callable<Rows>() {
            @Override
            public Rows call() throws Exception {
                ThirdBindAPI.GetAlipayAuthInfoResult auth = ThirdBindAPI.getAlipayAuthInfo(getApplicationContext());
                check(auth.isSuccess);
                Rows next = new Rows();
                next.alipay = true;
                if (auth.status == 1) {
                    readAlipay(next);
                }
                readWeixin(next, true);
                return next;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        waitForWeixin();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        handler.removeCallbacks(weixinCheck);
    }

    private void bindAlipay() {
        update(new Callable<Rows>() {
            @Override
            public Rows call() throws Exception {
                ThirdBindAPI.GetAlipayAuthInfoResult auth = ThirdBindAPI.getAlipayAuthInfo(getApplicationContext());
                check(auth.isSuccess && auth.authString != null);
                Map<String, String> signIn = new AuthTask(ThirdBindActivity.this).authV2(auth.authString, true);
                if ("6001".equals(signIn.get("resultStatus"))) {
                    return new Rows(); // the user backed out: nothing changes
                }
                String authCode = null;
                if ("9000".equals(signIn.get("resultStatus"))) {
                    for (String pair : signIn.get("result").split("&")) {
                        if (pair.startsWith("auth_code=")) {
                            authCode = pair.substring("auth_code=".length());
                        }
                    }
                }
                check(authCode != null);
                ThirdBindAPI.UploadAlipayAuthCodeResult upload =
                        ThirdBindAPI.uploadAlipayAuthCode(getApplicationContext(), authCode);
                check(upload != null && upload.isSuccess);
                Rows next = new Rows();
                readAlipay(next);
                return next;
            }
        });
    }

    private void unbindAlipay() {
        final String userId = alipayUserId;
        final String nickname = alipayNickname;
        update(new Callable<Rows>() {
            @Override
            public Rows call() throws Exception {
                check(ThirdBindAPI.unbindAlipay(getApplicationContext(), userId, nickname).isSuccess);
                Rows next = new Rows();
                next.alipay = true;
                return next;
            }
        });
    }

    private void readAlipay(Rows next) throws IOException {
        ThirdBindAPI.GetAlipayUserInfoResult user = ThirdBindAPI.getAlipayUserInfo(getApplicationContext());
        check(user.isSuccess);
        next.alipay = true;
        next.alipayUserId = user.userId;
        next.alipayNickname = user.nickName;
    }

    /** Reads WeChat's state and, while it is not bound and withTicket is set, a new QR ticket as an image. */
    private void readWeixin(Rows next, boolean withTicket) throws Exception {
        ThirdBindAPI.QueryBindWeixinStatusResult status = ThirdBindAPI.queryBindWeixinStatus(getApplicationContext());
        check(status.isSuccess);
        next.weixin = true;
        next.weixinNickname = status.nickname;
        if (status.nickname == null && withTicket) {
            ThirdBindAPI.QueryBindWeixinQrcodeResult qrcode =
                    ThirdBindAPI.queryBindWeixinQrcode(getApplicationContext());
            check(qrcode.isSuccess);
            BitMatrix matrix = new QRCodeWriter().encode(qrcode.weixinQr, BarcodeFormat.QR_CODE,
                    WEIXIN_QR_SIZE, WEIXIN_QR_SIZE);
            int[] pixels = new int[WEIXIN_QR_SIZE * WEIXIN_QR_SIZE];
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = matrix.get(i % WEIXIN_QR_SIZE, i / WEIXIN_QR_SIZE) ? Color.BLACK : Color.WHITE;
            }
            next.weixinTicket = Bitmap.createBitmap(pixels, WEIXIN_QR_SIZE, WEIXIN_QR_SIZE, Bitmap.Config.ARGB_8888);
        }
    }

    private static void check(boolean success) throws IOException {
        if (!success) {
            throw new IOException("The cloud call failed");
        }
    }

    /** Runs work off the main thread; its rows are shown, or on failure the rows stay with a message. */
    private void update(final Callable<Rows> work) {
        Rx.io(new ObservableOnSubscribe<Rows>() {
            @Override
            public void subscribe(ObservableEmitter<Rows> emitter) throws Exception {
                emitter.onNext(work.call());
                emitter.onComplete();
            }
        }).subscribe(new Consumer<Rows>() {
            @Override
            public void accept(Rows next) {
                show(next);
                waitForWeixin();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                Log.w(TAG, "Third-party binding failed", e);
                Toast.makeText(ThirdBindActivity.this, R.string.third_bind_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Takes the rows that were read and shows them all. */
    private void show(Rows next) {
        if (next.alipay) {
            alipayUserId = next.alipayUserId;
            alipayNickname = next.alipayNickname;
        }
        if (next.weixin) {
            weixinNickname = next.weixinNickname;
            if (next.weixinTicket != null) {
                weixinTicket.setImageBitmap(next.weixinTicket);
            }
        }
        boolean alipayBound = alipayUserId != null;
        alipayText.setText(getString(R.string.third_bind_alipay,
                alipayBound ? alipayNickname : getString(R.string.third_bind_none)));
        alipayAction.setText(alipayBound ? R.string.third_bind_disconnect : R.string.third_bind_connect);
        boolean weixinBound = weixinNickname != null;
        boolean weixinScan = !weixinBound && weixinTicket.getDrawable() != null;
        weixinText.setText(getString(R.string.third_bind_weixin, weixinBound ? weixinNickname
                : getString(weixinScan ? R.string.third_bind_weixin_scan : R.string.third_bind_none)));
        weixinTicket.setVisibility(weixinScan ? View.VISIBLE : View.GONE);
    }

    /** While the QR ticket shows, WeChat's state is checked again after a while. */
    private void waitForWeixin() {
        handler.removeCallbacks(weixinCheck);
        if (resumed && weixinTicket.getVisibility() == View.VISIBLE) {
            handler.postDelayed(weixinCheck, WEIXIN_CHECK_INTERVAL);
        }
    }
}
