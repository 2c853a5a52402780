/*
 * Runs a sync job from a subclass's onStart one call at a time, records whether it succeeded, and
 * forwards data pushed by a Transporter. getHelper keeps one instance per subclass, creating it
 * reflectively and registering its listener so that incoming items reach onDataReceived. start
 * guards against overlap with mIsSyncing, then calls onStart and onFinish and routes exceptions to
 * onError. By default onError resets the flags and disposes any async subscription through
 * onRelease. Subclasses can wait for completion with doSync, which polls the same two flags.
 */
package com.normezo.watch.companion.sync;

import android.content.Context;

import com.normezo.watch.companion.util.DoLooper;
import com.normezo.watch.companion.util.Rx;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Log;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.Map;

/**
 * 同步工具基础类
 * <p>
 * 负责数据的获取与解析，以及同步业务的实现
 */
public abstract class BaseSyncHelper {
    protected Transporter mTransporter;
    protected Context mContext;
    protected Disposable mSubscription;
    protected boolean mIsSyncSuccess; //是否同步成功
    protected boolean mIsSyncing;

    protected BaseSyncHelper() {
    }

    /**
     * Holds one helper per concrete class, and entries are never removed here, so release() leaves
     * the instance cached and its listener still registered.
     */
    private static final Map<Class<? extends BaseSyncHelper>, BaseSyncHelper> helpers = new HashMap<>();

    public static BaseSyncHelper getHelper(Context context, Transporter transporter, Class<? extends BaseSyncHelper> clazz) {
        BaseSyncHelper helper = null;

        synchronized (helpers) {
            if(helpers.containsKey(clazz)) {
                helper = helpers.get(clazz);
            }
        }

        if(helper == null) {
            try {
                // Needs an accessible no-argument constructor; if reflection fails, helper stays
                // null and the exception below is thrown.
                helper = clazz.newInstance();
                // Storing the application context keeps the long-lived cached helper from holding
                // on to a shorter-lived context.
                helper.mContext = context.getApplicationContext();
                helper.mTransporter = transporter;
            } catch (InstantiationException | IllegalAccessException e) {
                e.printStackTrace();
            }

            if(helper == null) {
                throw new IllegalArgumentException(clazz.getSimpleName() + " Not Found!!");
            }

            if(helper.mTransporter != null) {
                // dataListener is an instance field initializer, so it is already set once
                // newInstance returns.
                helper.mTransporter.addDataListener(helper.dataListener);
            }

            synchronized (helpers) {
                helpers.put(clazz, helper);
            }
        }

        return helper;
    }

    public boolean start() {
        Log.i(tag(), "Sync Start...");
        // A second caller gets false right away and the flags are left untouched, so it sees
        // failure rather than the outcome of the run in progress.
        if(mIsSyncing) {
            Log.w(tag(), "Already Syncing...Abort!!");
            return false;
        }
        mIsSyncing = true;
        mIsSyncSuccess = false;
        boolean success = false;

        //do the sync work
        try {
            // If onStart throws, success stays false and onError runs; the flags are still reset
            // below and onFinish(false) is still called.
            success = onStart();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(tag(), "SyncErr", e);
            onError();
        }
        mIsSyncing = false;
        mIsSyncSuccess = success;
        Log.i(tag(), "Sync Finish, Success : " + success);

        try {
            // onFinish runs after the flags are final, so isSyncing() already reads false inside
            // it.
            onFinish(success);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(tag(), "SyncFinishErr", e);
            onError();
        }

        return success;
    }

    public void startAsync() {
        // The result is discarded.
        startAsync(new Consumer<Boolean>() {
            @Override
            public void accept(@NonNull Boolean success) {

            }
        });
    }

    public void startAsync(Consumer<Boolean> consumer) {
        // The Disposable is kept so onRelease can cancel it; a later call overwrites the earlier
        // one.
        mSubscription = Rx.io(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {
                e.onNext(start());
            }
        }).subscribe(consumer);
    }

    public boolean isSyncing() {
        return mIsSyncing;
    }

    public void release() {
        Log.i(tag(), "Sync Release...");
        onRelease();
    }

    /**
     * 将Transporter接收到的数据分发给Helper处理
     */
    protected void onDataReceived(String tag, DataBundle dataBundle) {
    }

    /**
     * 同步出错时调用
     */
    protected void onError() {
        onRelease();
    }

    /**
     * 执行同步业务
     * @return True - 同步成功<br>
     *         False - 同步失败
     */
    protected abstract boolean onStart();

    /**
     *
     * @param success True - 同步成功<br>
     *                False - 同步失败
     */
    protected void onFinish(boolean success) {
    }

    protected void onRelease() {
        mIsSyncing = false;
        mIsSyncSuccess = false;
        if(mSubscription != null) {
            mSubscription.dispose();
            mSubscription = null;
        }
    }

    /**
     * 等待同步完成
     * 通过doloop检查任务状态，完成后才返回
     * @param count 检查次数
     * @param cycle 检查周期
     */
    protected boolean doSync(int count, int cycle) {
        // Each poll takes a fresh snapshot of both flags, and count and cycle are passed through
        // unchanged to DoLooper.
        return DoLooper.doLoop(new Function<Void, SyncResult>() {
            @Override
            public SyncResult apply(Void aVoid) {
                SyncResult result = new SyncResult();
                // finish turns true once start() clears mIsSyncing, and by then mIsSyncSuccess
                // already holds that run's result.
                result.finish = !mIsSyncing;
                result.success = mIsSyncSuccess;
                return result;
            }
        }, count, cycle);
    }

    protected String tag() {
        // Uses the runtime subclass name, so each helper logs under its own tag.
        return this.getClass().getSimpleName();
    }

    private Transporter.DataListener dataListener = new Transporter.DataListener() {
        @Override
        public void onDataReceived(TransportDataItem dataItem) {
            Log.v(tag(), "OnDataReceived : " + dataItem);
            BaseSyncHelper.this.onDataReceived(dataItem.getAction(), dataItem.getData());
        }
    };
}
