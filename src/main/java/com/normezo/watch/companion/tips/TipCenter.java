package com.normezo.watch.companion.tips;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The tips of one screen, shown at the top of its container.
 */
public class TipCenter {
    private final TipsView mSyncTip;

    private TipCenter(FrameLayout container) {
        mSyncTip = new TipsView(container.getContext());
        container.addView(mSyncTip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public static TipCenter create(FrameLayout container) {
        return new TipCenter(container);
    }

    /** The tip that tells how a sync with the watch went. */
    public TipsView getSyncTip() {
        return mSyncTip;
    }
}
