package com.kankan.wheel.widget.adapters;

import android.graphics.Paint;

/**
 * Replacement for the kankan wheel library's adapter type (library not served): the items of a
 * WheelView and how each is drawn.
 */
public interface WheelViewAdapter {
    int getItemsCount();

    CharSequence getItemText(int index);

    /** The height of one row, in pixels. */
    int getItemHeight();

    /** Sets paint up for an item distance rows away from the centre row (0: the centre). */
    void setupPaint(Paint paint, int distance);

    /** Whether the items go round: after the last comes the first. */
    boolean isCyclic();
}
