/*
 * Wraps an app-bar layout holding a back arrow and a title, and lets a screen show or hide the
 * arrow, attach its click handler and set the title text.
 */
package com.normezo.watch.companion.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normezo.watch.companion.R;

public class ActionbarLayout extends RelativeLayout {

    private ImageView backArrowView;
    private TextView titleView;


    public ActionbarLayout(Context context) {
        this(context, null, 0);
    }

    public ActionbarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The layout is attached into this view first, so initViews can look up the arrow and
        // title among its children.
        inflate(context, R.layout.view_app_bar, this);
        initViews(context);
    }

    private void initViews(Context context) {
        backArrowView = findViewById(R.id.btn_back);
        titleView = findViewById(R.id.title);
    }

    public void disableBackArrow(){
        // INVISIBLE keeps the arrow's space in the layout, unlike GONE.
        backArrowView.setVisibility(INVISIBLE);
    }

    public void enableBackArrow(){
        backArrowView.setVisibility(VISIBLE);
    }

    public void setBackArrowClickListener(OnClickListener onClickListener){
        backArrowView.setOnClickListener(onClickListener);
    }

    public void setTitleText(String text){
        titleView.setText(text);
    }
}
