/*
 * Changes how an AppBarLayout responds to a fling from the scrolling view nested inside it.
 * onNestedPreScroll records in scrollDown whether the latest pre-scroll moved down. onNestedFling
 * then forces the fling velocity's sign to agree with that direction. For an upward fling from a
 * RecyclerView, it also sets the consumed flag from how far the list is scrolled, and then hands
 * off to the base behavior. This relies on a pre-scroll arriving before the fling, so that
 * scrollDown is already set.
 */
package com.normezo.watch.companion.view;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class FlingBehavior extends AppBarLayout.Behavior {
    private boolean scrollDown;
    public FlingBehavior() {
        super();
    }

    public FlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY, boolean consumed) {
        float fixedVelocityY = velocityY;
        // scrollDown must be a consistent variable with that in the onNestedPreScroll
        if (velocityY > 0 && !scrollDown || velocityY < 0 && scrollDown) {
            fixedVelocityY = velocityY * -1;
        }
        if (target instanceof RecyclerView && fixedVelocityY < 0) {
            final RecyclerView recyclerView = (RecyclerView) target;
            final View firstChild = recyclerView.getChildAt(0);
            final int childAdapterPosition = recyclerView.getChildAdapterPosition(firstChild);
            // The incoming consumed value is replaced here. If the first visible item's adapter
            // position is 0 to 3, consumed is false; at position 5 it is true. The base behavior
            // receives this value.
            consumed = childAdapterPosition > 3;
        }
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, fixedVelocityY, consumed);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        // Uses the dy that the base call has already had a chance to consume. A positive dy means
        // the finger moved content down the list.
        scrollDown = dy > 0;
    }
}
