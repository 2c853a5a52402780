/*
 * Draws a pull-to-refresh header for SmartRefreshLayout in which a cyclist rides past scrolling
 * hills and trees. While the user pulls, onPullingDown moves the bike toward the centre, picks its
 * frame from the pull fraction and scrolls both background layers by fixed shares of the pull
 * distance. It then resets each background animator so it continues from that spot.
 * onStartAnimator sets all three animations running, and onFinish stops them.
 */
package com.normezo.watch.companion.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.normezo.watch.hmwatchmanager.R;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public class BikeRefreshHeader extends FrameLayout implements RefreshHeader {

    private static final Interpolator interpolator = new LinearInterpolator();
    /**
     * This is read once from the system display metrics when the class loads, and it sets every
     * width and scroll range below.
     */
    private static final int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

    private ImageView bikeView;

    private View treeView;
    private ValueAnimator treeAnimator;

    private View mountainView;
    private ValueAnimator mountainAnimator;

    private AnimationDrawable bikeAnimation;

    private int bikeOffset;

    public BikeRefreshHeader(@NonNull Context context) {
        super(context);

        initView();
    }

    public BikeRefreshHeader(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public BikeRefreshHeader(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {
        // The animators are created before the views exist. That works because their listeners run
        // only after onStartAnimator starts them, by which time initView has assigned the views.
        startAnimators();

        LayoutInflater.from(getContext()).inflate(R.layout.refresh_header_bike,this,true);
        setMinimumWidth(screenWidth * 2);

        bikeView = findViewById(R.id.iv_bike);
        mountainView = findViewById(R.id.iv_mountain);
        treeView = findViewById(R.id.iv_tree);

        // Both background layers are twice the screen width, so scrolling them by up to one screen
        // width, the animators' end value, stays within their content.
        mountainView.getLayoutParams().width = screenWidth * 2;
        treeView.getLayoutParams().width = screenWidth * 2;

        bikeAnimation = (AnimationDrawable) bikeView.getBackground();

        // This is the x shift that centres the bike on screen: a 1080-pixel screen and a 200-pixel
        // drawable give 540 - 100 = 440.
        bikeOffset = screenWidth / 2 - bikeAnimation.getIntrinsicWidth() / 2;
    }

    private void startAnimators() {
        setupTreeAnimator();
        setupMountainAnimator();
    }

    private void setupMountainAnimator() {
        mountainAnimator = ValueAnimator.ofInt(0, screenWidth);
        mountainAnimator.setInterpolator(interpolator);
        mountainAnimator.setRepeatCount(ValueAnimator.INFINITE);
        // Twenty seconds per screen width, against five for the trees, makes the mountains move at
        // a quarter of the tree speed.
        mountainAnimator.setDuration(20000);
        mountainAnimator.setRepeatMode(ValueAnimator.RESTART);
        mountainAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentX = (int) animation.getAnimatedValue();
                mountainView.scrollTo(currentX, 0);
            }
        });
    }

    private void setupTreeAnimator() {
        treeAnimator = ValueAnimator.ofInt(0, screenWidth);
        treeAnimator.setInterpolator(interpolator);
        treeAnimator.setRepeatCount(ValueAnimator.INFINITE);
        treeAnimator.setDuration(5000);
        treeAnimator.setRepeatMode(ValueAnimator.RESTART);
        treeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentX = (int) animation.getAnimatedValue();
                treeView.scrollTo(currentX, 0);
            }
        });
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Translate;
    }

    @Override
    public void setPrimaryColors(int... colors) {
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        bikeAnimation.stop();
        treeAnimator.cancel();
        mountainAnimator.cancel();
        // All motion halts at once, and the return value of 0 asks the layout for no extra delay
        // before finishing.
        return 0;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int extendHeight) {

    }

    @Override
    public void onPullingDown(float percent, int offset, int headerHeight, int extendHeight) {
        // The bike moves in proportion to the pull and stops at the centre: with a bikeOffset of
        // 440, a half pull gives 220 and any pull past 100 percent gives 440.
        bikeView.setTranslationX(percent > 1 ? bikeOffset : bikeOffset * percent);

        // With 8 frames, a pull of 0.3 gives 2.4, which is cast to frame 2; a pull of 1.25 gives
        // 10 % 8 = 2, so the frames cycle as the pull grows.
        int index = (int) ((percent * bikeAnimation.getNumberOfFrames()) % bikeAnimation.getNumberOfFrames());
        bikeAnimation.selectDrawable(index);

        // Stopping keeps the chosen frame on screen instead of letting the drawable play on while
        // the finger moves.
        bikeAnimation.stop();

        int currentTreeOffset, currentMountainOffset;
        // Trees scroll four times farther than mountains for the same pull: a 200-pixel offset
        // gives 80 and 20.
        currentTreeOffset = (int) (offset * 0.4);
        currentMountainOffset = (int) (offset * 0.1);
        treeView.scrollTo(currentTreeOffset, 0);
        mountainView.scrollTo(currentMountainOffset, 0);

        // When the animators start, each layer continues from its current position instead of
        // jumping back to 0, and every repeat restarts from this start value.
        treeAnimator.setIntValues(currentTreeOffset, screenWidth);
        mountainAnimator.setIntValues(currentMountainOffset, screenWidth);
    }

    @Override
    public void onReleasing(float percent, int offset, int headerHeight, int extendHeight) {

    }

    @Override
    public void onStartAnimator(RefreshLayout layout, int headHeight, int extendHeight) {
        treeAnimator.start();
        mountainAnimator.start();
        bikeAnimation.start();
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {

    }
}
