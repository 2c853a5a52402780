/*
 * Drag callback for a draggable list that starts a drag on long press and keeps the first item
 * below the header rows from being drawn moving up, so it can't be dragged into the header area.
 */
package com.normezo.watch.companion.app;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;

public class ItemDragCallback extends ItemDragAndSwipeCallback{
    private BaseItemDraggableAdapter adapter;
    public ItemDragCallback(BaseItemDraggableAdapter adapter) {
        super(adapter);
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // The header count is also the adapter position of the first data item; with one header,
        // that item sits at position 1.
        final int header = adapter.getHeaderLayoutCount();
        // keep the first item below the header from being dragged upwards
        if (viewHolder.getAdapterPosition() == header && dY < 0) {
            dY = 0;
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
