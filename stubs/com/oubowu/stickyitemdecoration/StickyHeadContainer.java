package com.oubowu.stickyitemdecoration;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Replacement for the StickyItemDecoration library's head container (the library is not served):
 * holds the pinned copy of a list's sticky row over the list. Its StickyItemDecoration tells it
 * which row is pinned (the owner fills the copy in DataCallback) and how far the next sticky row
 * pushes it up.
 */
public class StickyHeadContainer extends FrameLayout {
    /** Fills the pinned copy from the sticky row at the adapter position. */
    public interface DataCallback {
        void onDataChange(int pos);
    }

    private DataCallback mDataCallback;
    private int mDataPosition = -1;

    public StickyHeadContainer(Context context) {
        this(context, null);
    }

    public StickyHeadContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDataCallback(DataCallback dataCallback) {
        mDataCallback = dataCallback;
    }

    /** The row at pos is pinned; the owner is told when it is another row than before. */
    public void onDataChange(int pos) {
        if (pos != mDataPosition && mDataCallback != null) {
            mDataPosition = pos;
            mDataCallback.onDataChange(pos);
        }
    }

    /** Moves the pinned copy up by -offset pixels (offset 0 or less). */
    public void scrollChild(int offset) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setTranslationY(offset);
        }
    }

    /** Nothing pinned: the next pinned row fills the copy again. */
    public void reset() {
        mDataPosition = -1;
        scrollChild(0);
    }
}
