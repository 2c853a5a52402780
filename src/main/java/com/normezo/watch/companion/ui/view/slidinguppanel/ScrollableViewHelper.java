/*
 * Estimates how far a ScrollView, ListView or RecyclerView is scrolled, for sliding-panel code.
 * When isSlidingUp is true, the result is the distance scrolled from the top. Otherwise, it is the
 * distance still left below the visible area. List estimates use one visible row's height, so they
 * assume uniform rows. Null views, other view types and lists with no attached children all give
 * 0.
 */
package com.normezo.watch.companion.ui.view.slidinguppanel;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

public class ScrollableViewHelper {


    public int getScrollableViewScrollPosition(View scrollableView, boolean isSlidingUp) {
        if (scrollableView == null) return 0;

        if (scrollableView instanceof ScrollView) {
            if (isSlidingUp) {
                return scrollableView.getScrollY();
            } else {
                ScrollView sv = (ScrollView) scrollableView;
                View child = sv.getChildAt(0);
                // Remaining content below the viewport: a child bottom of 2000, a height of 800
                // and a scrollY of 500 give 2000 - 1300 = 700.
                return (child.getBottom() - (sv.getHeight() + sv.getScrollY()));
            }

        } else if (scrollableView instanceof ListView) {
            ListView lv = (ListView) scrollableView;
            if (lv.getChildCount() > 0) {
                int firstVisibleChildPosition = lv.getFirstVisiblePosition();
                ListAdapter ad = lv.getAdapter();
                if (ad == null) {
                    // empty content
                    return 0;
                }
                if (isSlidingUp) {
                    final View firstVisibleChild = lv.getChildAt(0);
                    final int top = firstVisibleChild.getTop();
                    final int childHeight = firstVisibleChild.getHeight();
                    // Rows above the first visible row are counted at that row's height. Position
                    // 3, height 100 and top -40 give 3*100 + 40 = 340.
                    return firstVisibleChildPosition * childHeight - top;
                } else {
                    final View lastVisibleChild = lv.getChildAt(lv.getChildCount() - 1);
                    final int bot = lastVisibleChild.getBottom();
                    final int childHeight = lastVisibleChild.getHeight();
                    // Unseen rows after the last visible row are added at its height. Bottom 520,
                    // 10 items, last visible position 7, height 100 and list bottom 500 give 520 +
                    // 200 - 500 = 220.
                    return bot + (ad.getCount() - lv.getLastVisiblePosition() - 1) * childHeight - lv.getBottom();
                }
            }
        } else if (scrollableView instanceof RecyclerView){
            RecyclerView lv = (RecyclerView) scrollableView;
            if (lv.getChildCount() > 0) {
                RecyclerView.LayoutManager layoutManager = lv.getLayoutManager();
                RecyclerView.Adapter ad = lv.getAdapter();
                if (ad == null) {
                    // empty content
                    return 0;
                }
                if (isSlidingUp) {
                    final View firstVisibleChild = lv.getChildAt(0);
                    // Same estimate as the ListView branch, but it uses the layout position and
                    // the decorated bounds, so item decorations count toward the row height.
                    int firstVisibleChildPosition = lv.getChildLayoutPosition(firstVisibleChild);
                    final int top = layoutManager.getDecoratedTop(firstVisibleChild);
                    final int childHeight = layoutManager.getDecoratedMeasuredHeight(firstVisibleChild);
                    return firstVisibleChildPosition * childHeight - top;
                } else {
                    final View lastVisibleChild = lv.getChildAt(lv.getChildCount() - 1);
                    final int bot = layoutManager.getDecoratedBottom(lastVisibleChild);
                    final int childHeight = layoutManager.getDecoratedMeasuredHeight(lastVisibleChild);
                    return bot + (ad.getItemCount() - lv.getChildLayoutPosition(lastVisibleChild) - 1) * childHeight - lv.getBottom();
                }
            }
        }
        return 0;
    }
}
