package com.normezo.watch.companion.firstbeat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The latest VO2max of one sport: a dial of its level band, the value, its level and the day it was
 * measured.
 */
public class VO2maxView extends LinearLayout {
    private final DialView mDial;
    private final TextView mValue;
    private final TextView mLevel;
    private final TextView mUpdateTime;

    public VO2maxView(Context context) {
        this(context, null);
    }

    public VO2maxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int dialSize = (int) (160 * getResources().getDisplayMetrics().density);
        mDial = new DialView(context);
        mDial.setColor(new int[]{0xFFE0402D, 0xFFF08A24, 0xFFF6C900, 0xFFB5D334, 0xFF24C74E, 0xFF1FB3A5, 0xFF3B8CFF});
        addView(mDial, new LayoutParams(dialSize, dialSize));
        mValue = addText(context, 32);
        mLevel = addText(context, 16);
        mUpdateTime = addText(context, 12);
    }

    private TextView addText(Context context, int sizeSp) {
        TextView text = new TextView(context);
        text.setTextSize(sizeSp);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return text;
    }

    public void setVo2MaxValue(int value) {
        mValue.setText(String.valueOf(value));
    }

    public void setVo2MaxLevel(String level) {
        mLevel.setText(level);
    }

    public void setUpdateTime(String time) {
        mUpdateTime.setText(time);
    }

    /** Where the value stands on the dial, 0 to 1. */
    public void setPercent(float percent) {
        mDial.setPercent(percent);
    }
}
