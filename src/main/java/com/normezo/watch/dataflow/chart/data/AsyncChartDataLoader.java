package com.normezo.watch.dataflow.chart.data;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A ChartDataLoader that loads on a worker thread, one item after another, and delivers each item
 * on the main thread. cancel drops what has not been delivered yet.
 */
public class AsyncChartDataLoader extends ChartDataLoader {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "ChartDataLoader");
        thread.setDaemon(true);
        return thread;
    });

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile int mGeneration;

    @Override
    public void load(final int index, final boolean top, final Receiver receiver) {
        final int generation = mGeneration;
        WORKER.execute(() -> {
            if (generation != mGeneration || mLoadCallback == null) {
                return;
            }
            final ItemData data = mLoadCallback.loadData(index, top);
            data.index = index;
            mMainHandler.post(() -> {
                if (generation == mGeneration) {
                    receiver.onItemLoaded(data);
                    mLoadCallback.onDataLoaded(data, top);
                }
            });
        });
    }

    /** Drops the loads not delivered yet. */
    @Override
    public void cancel() {
        mGeneration++;
    }
}
