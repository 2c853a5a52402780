package com.chad.library.adapter.base.listener;

import android.support.v7.widget.RecyclerView;

/**
 * Replacement for BaseRecyclerViewAdapterHelper's drag listener (the library is not served): a
 * row's drag with data positions.
 */
public interface OnItemDragListener {
    void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos);

    void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to);

    void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos);
}
