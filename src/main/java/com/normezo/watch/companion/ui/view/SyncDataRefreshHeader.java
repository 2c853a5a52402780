/*
 * Supplies a pull-to-refresh header for SmartRefreshLayout showing a text label above a downward
 * arrow, both built in code. The layout calls the RefreshHeader callbacks; only onStateChanged
 * does any work, switching the label text and rotating, showing or hiding the arrow for each
 * state. getSpinnerStyle reports Translate, onFinish hands back 500, and horizontal drag is
 * declined, while the remaining callbacks are left empty.
 */
package com.normezo.watch.companion.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normezo.watch.hmwatchmanager.R;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.util.DensityUtil;

public class SyncDataRefreshHeader extends RelativeLayout implements RefreshHeader{

    private ImageView arrowView;
    private TextView labelView;

    public SyncDataRefreshHeader(Context context) {
        super(context);
        initView(context, null);
    }

    public SyncDataRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public SyncDataRefreshHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs){
        DensityUtil density = new DensityUtil();
        // Keeps the header at least 80dp tall whatever its contents measure.
        setMinimumHeight(density.dip2px(80));

        labelView = new TextView(context);
        // This library text is shown only until the first state change replaces it with this app's
        // strings.
        labelView.setText(ClassicsHeader.REFRESH_HEADER_PULLDOWN);
        labelView.setTextColor(0xff666666);
        labelView.setTextSize(16);
        // The id lets the arrow's BELOW rule point at the label.
        labelView.setId(android.R.id.hint);

        RelativeLayout.LayoutParams lpText = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpText.addRule(CENTER_HORIZONTAL);
        addView(labelView,lpText);

        RelativeLayout.LayoutParams lpArrow = new RelativeLayout.LayoutParams(
                density.dip2px(20), density.dip2px(20));
        lpArrow.addRule(CENTER_HORIZONTAL);
        lpArrow.addRule(BELOW, android.R.id.hint);
        arrowView = new ImageView(context);
        arrowView.setImageResource(R.drawable.arrow_down);
        addView(arrowView,lpArrow);

        // Centres the label and arrow within the header's height as well as its width.
        setGravity(Gravity.CENTER);
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Translate;
    }

    @Override
    public void setPrimaryColors(int... colors) {
    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int extendHeight) {
    }

    @Override
    public void onPullingDown(float percent, int offset, int headerHeight, int extendHeight) {
    }

    @Override
    public void onReleasing(float percent, int offset, int headerHeight, int extendHeight) {
    }

    @Override
    public void onStartAnimator(RefreshLayout layout, int headerHeight, int extendHeight) {

    }

    @Override
    /**
     * 设置状态改变
     */
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        // None and PullDownToRefresh share a branch that restores the arrow to 0 degrees and makes
        // it visible again after Refreshing or Loading hid it; states not listed leave the view
        // unchanged.
        switch (newState){
            case None:
            case PullDownToRefresh:
                labelView.setText(R.string.pull_label_sync_data);
                arrowView.setVisibility(VISIBLE);
                arrowView.animate().rotation(0);
                break;

            case ReleaseToRefresh:
                labelView.setText(R.string.release_to_sync);
                // Animating from the current rotation to 180 turns the arrow to point upward while
                // the pull is past the release threshold.
                arrowView.animate().rotation(180);
                break;
            case Refreshing:
                labelView.setText(R.string.sync_data_label);
                arrowView.setVisibility(GONE);
                break;
            // Loading is handled the same way as Refreshing, with the arrow hidden and the sync
            // label shown.
            case Loading:
                arrowView.setVisibility(GONE);
                labelView.setText(R.string.sync_data_label);
                break;
        }
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        // A fixed 500 is returned whether or not the refresh succeeded.
        return 500;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {
    }
}
