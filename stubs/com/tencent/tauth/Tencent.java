package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the QQ SDK's Tencent: QQ is an outside app, so a share ends here, where the SDK
 * would hand it over; the share parameters are kept for a run or test to see. No answer comes back.
 */
public class Tencent {
    private static final List<Bundle> SHARED = new ArrayList<>();

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        SHARED.add(params);
    }

    /** The share parameters handed to QQ, oldest first. */
    public static List<Bundle> getSharedParams() {
        return SHARED;
    }
}
