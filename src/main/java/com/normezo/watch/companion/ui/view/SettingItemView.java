/*
 * Builds a settings row from view_setting_item, taking its title, icon and divider and arrow
 * visibility from styled attributes. The attributes are read and recycled before the layout is
 * inflated into this view; the child views are then looked up once and kept in fields for the
 * public setters, which change the info text, the title, the divider and a red dot.
 */
package com.normezo.watch.companion.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normezo.watch.hmwatchmanager.R;

/**
 * 设置Item
 */

public class SettingItemView extends RelativeLayout{

    private TextView infoView;
    private View dividerView;
    private View redDotView;
    private TextView titleView;

    public SettingItemView(Context context) {
        this(context,null);
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingItemView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.SettingItemView, defStyleAttr, 0);

        // Attribute indexes used: 3 is the title, 0 the icon, 2 the divider flag and 1 the
        // indicator flag, both flags defaulting to true.
        String title = typedArray.getString(3);
        Drawable iconDrawable = typedArray.getDrawable(0);
        boolean showDivider = typedArray.getBoolean(2, true);
        boolean showIndicator = typedArray.getBoolean(1, true);
        typedArray.recycle();

        // Passing this as the root attaches the inflated children straight to this layout.
        LayoutInflater.from(context).inflate(R.layout.view_setting_item, this);
        // Some ids come from a different R class than the others; each lookup must find a view in
        // view_setting_item or the calls below throw a NullPointerException.
        infoView = (TextView) findViewById(com.normezo.watch.companion.R.id.info);
        dividerView = findViewById(R.id.divider);
        redDotView = findViewById(R.id.red_dot);
        titleView = (TextView) findViewById(com.normezo.watch.companion.R.id.title);
        ImageView iconView = (ImageView) findViewById(com.normezo.watch.companion.R.id.icon);
        ImageView indicator = (ImageView) findViewById(R.id.arrow);

        titleView.setText(title);
        iconView.setImageDrawable(iconDrawable);

        showDivider(showDivider);
        // The red dot always starts hidden; the indicator attribute governs only the arrow, in the
        // next check.
        showIndicator(false);
        if(!showIndicator){
            indicator.setVisibility(GONE);
        }
    }

    /**
     * The info view becomes visible on the first call and nothing in this class hides it again.
     */
    public void setInfoText(String info){
        infoView.setText(info);
        infoView.setVisibility(VISIBLE);
    }

    public void setTitleText(String title){
        titleView.setText(title);
    }

    public void showDivider(boolean show){
        if(show){
            dividerView.setVisibility(VISIBLE);
        }else{
            dividerView.setVisibility(GONE);
        }
    }

    /**
     * Toggles the red dot, not the arrow that the indicator attribute controls.
     */
    public void showIndicator(boolean show){
        if(show){
            redDotView.setVisibility(VISIBLE);
        }else{
            redDotView.setVisibility(GONE);
        }
    }
}
