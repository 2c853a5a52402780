package com.oubowu.stickyitemdecoration;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Replacement for the StickyItemDecoration library's decoration (the library is not served): on
 * each draw of the list it finds the last row of the sticky view type at or above the first row
 * shown, pins it in the head container (hidden while there is none), and lets the next sticky row
 * push the pinned copy up as it arrives.
 */
public class StickyItemDecoration extends RecyclerView.ItemDecoration {
    private final StickyHeadContainer mContainer;
    private final int mStickyViewType;

    public StickyItemDecoration(StickyHeadContainer container, int stickyViewType) {
        mContainer = container;
        mStickyViewType = stickyViewType;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null || parent.getChildCount() == 0) {
            hide();
            return;
        }
        int firstPosition = parent.getChildAdapterPosition(parent.getChildAt(0));
        int stickyPosition = -1;
        for (int p = Math.min(firstPosition, adapter.getItemCount() - 1); p >= 0; p--) {
            if (adapter.getItemViewType(p) == mStickyViewType) {
                stickyPosition = p;
                break;
            }
        }
        if (stickyPosition == -1) {
            hide();
            return;
        }
        mContainer.onDataChange(stickyPosition);
        mContainer.setVisibility(View.VISIBLE);
        int offset = 0;
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position > stickyPosition && position != RecyclerView.NO_POSITION
                    && adapter.getItemViewType(position) == mStickyViewType) {
                offset = Math.min(0, child.getTop() - mContainer.getHeight());
                break;
            }
        }
        mContainer.scrollChild(offset);
    }

    private void hide() {
        mContainer.setVisibility(View.INVISIBLE);
        mContainer.reset();
    }
}
