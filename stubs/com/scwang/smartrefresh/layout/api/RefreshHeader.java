package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/**
 * Replacement for SmartRefreshLayout 1.x's header API (not served): what a refresh layout calls on
 * its header view as the user pulls, releases and the refresh runs and ends.
 */
public interface RefreshHeader {

    View getView();

    /** How the header moves with the pull. */
    SpinnerStyle getSpinnerStyle();

    void setPrimaryColors(int... colors);

    /** The layout took the header in: its kernel, the header's height and extra pull height. */
    void onInitialized(RefreshKernel kernel, int height, int extendHeight);

    /** Pulled down by offset pixels; percent is offset over the header height. */
    void onPullingDown(float percent, int offset, int headerHeight, int extendHeight);

    /** Springing back after release. */
    void onReleasing(float percent, int offset, int headerHeight, int extendHeight);

    /** The refresh started. */
    void onStartAnimator(RefreshLayout layout, int headerHeight, int extendHeight);

    void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);

    boolean isSupportHorizontalDrag();

    void onHorizontalDrag(float percentX, int offsetX, int offsetMax);

    /** The refresh ended; returns the milliseconds to keep the header before closing it. */
    int onFinish(RefreshLayout layout, boolean success);
}
