/*
 * Cycles the children inflated from preview_anim_flipper, advancing every 4.2 seconds. The first
 * incoming child uses a scale animation built in code; as soon as that animation starts, its
 * listener swaps in the resource-defined in-animation and detaches itself, so every later flip
 * uses the resource animations for both directions.
 */
package com.normezo.watch.companion.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ViewFlipper;

import com.normezo.watch.hmwatchmanager.R;

public class PreviewAnimView extends ViewFlipper {

    public PreviewAnimView(Context context) {
        super(context);
        initView(context, null);
    }

    public PreviewAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void setupFlipper(final Context context) {
        // Matches the animation duration below, so each scale spans a whole flip interval.
        setFlipInterval(4200);
        AnimationSet animationSet = new AnimationSet(true);
        // Scales from 0.94 to 1.02 of full size about the view's centre.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f - 0.06f, 1.02f, 1f - 0.06f,
                1.02f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setDuration(4200);
        setInAnimation(animationSet);
        setOutAnimation(context, R.anim.watch_preview_anim_out);
        // Advances to the second child under the scale animation before automatic flipping begins.
        showNext();
        startFlipping();
        getInAnimation().setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setInAnimation(context, R.anim.watch_preview_anim_in);
                // Removing the listener makes the swap happen only once.
                animation.setAnimationListener(null);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void initView(Context context, AttributeSet attrs) {
        // attachToRoot is true, so the layout's children become the flipper's children directly.
        LayoutInflater.from(context).inflate(R.layout.preview_anim_flipper, this, true);
        setupFlipper(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }


}
