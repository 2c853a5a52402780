package com.kankan.wheel.widget;

/**
 * Replacement for the kankan wheel library's listener (library not served): hears each change of
 * a WheelView's current item.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
