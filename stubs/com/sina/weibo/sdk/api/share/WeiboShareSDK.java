package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the Weibo SDK's WeiboShareSDK: Weibo is an outside app, so a share ends here, where
 * the SDK would hand it over; the requests are kept for a run or test to see. No answer comes back.
 */
public final class WeiboShareSDK {
    private static final List<SendMessageToWeiboRequest> SENT = new ArrayList<>();

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return true;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                return false;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMessageToWeiboRequest request) {
                SENT.add(request);
                return true;
            }
        };
    }

    /** The requests handed to Weibo, oldest first. */
    public static List<SendMessageToWeiboRequest> getSentRequests() {
        return SENT;
    }
}
