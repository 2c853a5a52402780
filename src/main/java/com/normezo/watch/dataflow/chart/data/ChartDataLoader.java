package com.normezo.watch.dataflow.chart.data;

/**
 * Loads a chart's items by index through its LoadCallback: index 0 is the latest item, earlier
 * ones have negative indexes. Each loaded item goes to the chart that asked for it.
 */
public abstract class ChartDataLoader {

    /** What a chart's owner provides: which items exist, the items themselves, and what to do on them. */
    public interface LoadCallback {
        /** Whether there is an item at index. */
        boolean hasData(int index);

        /** The item at index; top is true for a load that starts at the latest end. */
        ItemData loadData(int index, boolean top);

        /** An item has reached the chart; needScroll as top was for its load. */
        void onDataLoaded(ItemData data, boolean needScroll);

        /** The item at index has been selected. */
        void onToItem(int index);
    }

    /** Where loaded items go: the chart. */
    public interface Receiver {
        void onItemLoaded(ItemData data);
    }

    /** One item of a chart, at its index; isAllZeroData when it holds no value above zero. */
    public static class ItemData {
        public int index;
        public boolean isAllZeroData;
    }

    protected LoadCallback mLoadCallback;

    public void setLoadCallback(LoadCallback loadCallback) {
        mLoadCallback = loadCallback;
    }

    public LoadCallback getLoadCallback() {
        return mLoadCallback;
    }

    /** Drops the loads not delivered yet; a loader that delivers at once has none. */
    public void cancel() {
    }

    public boolean hasData(int index) {
        return mLoadCallback != null && mLoadCallback.hasData(index);
    }

    /** Tells the owner that the item at index has been selected. */
    public void toItem(int index) {
        if (mLoadCallback != null) {
            mLoadCallback.onToItem(index);
        }
    }

    /** Loads the item at index, hands it to receiver and then tells the owner. */
    public abstract void load(int index, boolean top, Receiver receiver);
}
