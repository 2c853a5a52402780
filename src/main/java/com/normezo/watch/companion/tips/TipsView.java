package com.normezo.watch.companion.tips;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.normezo.watch.hmwatchmanager.R;

/**
 * A tip bar over the top of a screen: an icon, a title and a line of info on a coloured ground,
 * with a button on the right and one below it. It slides in (show) and out (hide); with autoHide
 * it goes by itself after AUTO_HIDE_MS.
 */
public class TipsView extends FrameLayout {
    static final long AUTO_HIDE_MS = 3000;

    private final ImageView mLeftImg;
    private final TextView mRightImg;
    private final TextView mRightBottomImg;
    private final TextView mTitle;
    private final TextView mInfo;
    private long mAnimDuration = 300;
    private boolean mAutoHide;

    private final Runnable mHide = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public TipsView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_tips, this, true);
        mLeftImg = (ImageView) findViewById(R.id.tip_left_img);
        mRightImg = (TextView) findViewById(R.id.tip_right_img);
        mRightBottomImg = (TextView) findViewById(R.id.tip_right_bottom_img);
        mTitle = (TextView) findViewById(R.id.tip_title);
        mInfo = (TextView) findViewById(R.id.tip_info);
        setVisibility(GONE);
    }

    public TipsView setAnimDuration(long duration) {
        mAnimDuration = duration;
        return this;
    }

    public TipsView setLeftImg(int resId) {
        mLeftImg.setImageResource(resId);
        return this;
    }

    /** The right button's ground, a drawable; its word is in the layout. */
    public TipsView setRightImg(int resId) {
        mRightImg.setBackgroundResource(resId);
        return this;
    }

    public TipsView setRightBottomImg(int resId) {
        mRightBottomImg.setBackgroundResource(resId);
        mRightBottomImg.setVisibility(VISIBLE);
        return this;
    }

    public TipsView setTitle(int resId) {
        mTitle.setText(resId);
        return this;
    }

    public TipsView setInfo(int resId) {
        mInfo.setText(resId);
        return this;
    }

    /** The ground's colour, a colour resource. */
    public TipsView setBgColor(int colorRes) {
        setBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
        return this;
    }

    public TipsView setOnRightImgClickListener(OnClickListener listener) {
        mRightImg.setOnClickListener(listener);
        return this;
    }

    public TipsView setOnRightBottomImgClickListener(OnClickListener listener) {
        mRightBottomImg.setOnClickListener(listener);
        return this;
    }

    public TipsView autoHide(boolean autoHide) {
        mAutoHide = autoHide;
        return this;
    }

    public void show() {
        removeCallbacks(mHide);
        setVisibility(VISIBLE);
        setTranslationY(-getResources().getDisplayMetrics().density * 80);
        animate().translationY(0).setDuration(mAnimDuration).start();
        if (mAutoHide) {
            postDelayed(mHide, AUTO_HIDE_MS);
        }
    }

    /** Slides out; the next show starts without the bottom button unless it is set again. */
    public void hide() {
        removeCallbacks(mHide);
        animate().cancel();
        setVisibility(GONE);
        mRightBottomImg.setVisibility(GONE);
        mRightBottomImg.setOnClickListener(null);
    }
}
