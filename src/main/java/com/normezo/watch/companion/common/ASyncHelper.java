/*
 * Base for helpers that run asynchronous work and broadcast an integer state to registered RxJava
 * Consumer callbacks. Subclasses call notifyStateChanged, which stores the new state and pushes it
 * synchronously to every callback. Subclasses also supply a log tag and optional state names.
 * release resets to STATE_NONE, drops all callbacks without notifying them, and disposes
 * mSubscription.
 */
package com.normezo.watch.companion.common;

import com.normezo.watch.companion.util.Analytics;
import com.normezo.watch.util.Log;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ASyncHelper {

    /**
     * Every access to this list locks on the list itself, so add, remove, clear and notify never
     * interleave.
     */
    private final List<Consumer<Integer>> consumers;
    public static final int STATE_NONE = 0;

    protected Disposable mSubscription;
    protected int mState;
    protected final Map<Integer, String> mStateDescriptions = new HashMap<Integer, String>();

    protected ASyncHelper() {
        consumers = new ArrayList<Consumer<Integer>>();
        // This runs from the base constructor, so a subclass override executes before the
        // subclass's own fields are initialized and must not rely on them.
        fillStateDescriptions(mStateDescriptions);
    }

    private void clearCallbacks() {
        Log.d(tag(), "Clear Callbacks!!");
        synchronized (consumers) {
            if (consumers.size() > 0) {
                consumers.clear();
            }
        }
    }

    private void notifyCallbacks() {
        Log.d(tag(), "NotifyStateChanged : " + mState + ", " + mStateDescriptions.get(mState));
        synchronized (consumers) {
            if (consumers.size() > 0) {
                for (Consumer consumer : consumers) {
                    // Each call is wrapped so that one throwing consumer is logged and reported
                    // while the remaining consumers are still notified.
                    try {
                        consumer.accept(mState);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(tag(), "NotifyStateChangedErr", e);
                        Analytics.exception(new Exception("NotifyStateChangedErr", e));
                    }
                }
            }
        }
    }

    public void addCallback(Consumer<Integer> consumer) {
        Log.d(tag(), "Add Callback : " + consumer);
        if (consumer == null)
            return;
        synchronized (consumers) {
            // contains uses equals, so adding the same consumer twice keeps a single entry, which
            // is then called once per state change.
            if (!consumers.contains(consumer)) {
                consumers.add(consumer);
            }
        }
    }

    /**
     * The default adds nothing. Descriptions only feed the log line in notifyCallbacks, where a
     * state without an entry prints as null.
     */
    public void fillStateDescriptions(Map<Integer, String> descriptions) {

    }

    public boolean isIdle() {
        return mState == STATE_NONE;
    }

    public void notifyStateChanged(int state) {
        mState = state;
        notifyCallbacks();
    }

    public void release() {
        // The state is reset before the callbacks are cleared, and no callback is told about the
        // change to STATE_NONE.
        mState = STATE_NONE;
        clearCallbacks();
        if (mSubscription != null) {
            mSubscription.dispose();
            mSubscription = null;
        }

    }

    public void removeCallback(Consumer<Integer> consumer) {
        Log.d(tag(), "Remove Callback : " + consumer);
        if (consumer == null)
            return;
        synchronized (consumers) {
            if (consumers.contains(consumer)) {
                consumers.remove(consumer);
            }
        }
    }

    public abstract String tag();
}
