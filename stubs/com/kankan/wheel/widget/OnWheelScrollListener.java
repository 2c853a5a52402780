package com.kankan.wheel.widget;

/**
 * Replacement for the kankan wheel library's listener (library not served): hears when the user
 * starts and stops turning a WheelView.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
