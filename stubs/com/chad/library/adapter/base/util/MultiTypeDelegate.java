package com.chad.library.adapter.base.util;

import android.util.SparseIntArray;

import java.util.List;

/**
 * Replacement for BaseRecyclerViewAdapterHelper's MultiTypeDelegate (the library is not served):
 * gives each item a view type (getItemType) and each type its row layout (registerItemType).
 */
public abstract class MultiTypeDelegate<T> {
    private final SparseIntArray layouts = new SparseIntArray();

    /** The view type of the item. */
    protected abstract int getItemType(T t);

    public final int getDefItemViewType(List<T> data, int position) {
        return getItemType(data.get(position));
    }

    public MultiTypeDelegate<T> registerItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
        return this;
    }

    /** The row layout of the type. */
    public final int getLayoutId(int viewType) {
        return layouts.get(viewType);
    }
}
