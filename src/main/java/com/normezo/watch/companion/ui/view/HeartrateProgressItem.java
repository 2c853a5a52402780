package com.normezo.watch.companion.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * One heart-rate zone in a row: its name, a bar in the zone's colour filled to its percent, and the
 * percent.
 */
public class HeartrateProgressItem extends LinearLayout {
    private final TextView nameView;
    private final ProgressBar progressBar;
    private final TextView percentView;

    public HeartrateProgressItem(Context context) {
        this(context, null);
    }

    public HeartrateProgressItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        nameView = new TextView(context);
        addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        addView(progressBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 2));
        percentView = new TextView(context);
        percentView.setGravity(Gravity.END);
        addView(percentView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setProgressColor(int color) {
        progressBar.setProgressTintList(ColorStateList.valueOf(color));
    }

    /** @param percent 0 to 100 */
    public void setProgress(int percent) {
        progressBar.setProgress(percent);
        percentView.setText(String.format(Locale.US, "%d%%", percent));
    }

    /** The time spent in the zone, shown in place of the zone's name. */
    public void setTimeText(String time) {
        nameView.setText(time);
    }

    /** @param percent 0 to 100 */
    public void setProgressAndName(int percent, String name) {
        progressBar.setProgress(percent);
        percentView.setText(String.format(Locale.US, "%d%%", percent));
        nameView.setText(name);
    }
}
