package com.normezo.watch.companion.ble.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.normezo.watch.util.Log;

/**
 * A flat state machine on the main thread's looper. Its messages are handled one at a time by the
 * current state's processMessage. A transitionTo made while handling a message takes effect when
 * that message is done: the current state's exit() runs, then the new state's enter(). start()
 * queues the entry into the initial state; after quit() nothing more is handled.
 */
public class StateMachine {
    private final String name;
    private final Handler handler;
    private State initialState;
    private State currentState;
    private State nextState;
    private boolean quitting;

    protected StateMachine(String name) {
        this.name = name;
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                dispatch(message);
            }
        };
    }

    /** Makes state one of the machine's; any of them can be moved to, so it is only logged. */
    protected final void addState(State state) {
        Log.d(name, "addState " + state.getClass().getSimpleName());
    }

    protected final void setInitialState(State state) {
        initialState = state;
    }

    public void start() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!quitting && currentState == null) {
                    currentState = initialState;
                    currentState.enter();
                }
            }
        });
    }

    /** Drops every queued message; the current state exits once the message in hand is done. */
    public final void quit() {
        quitting = true;
        handler.removeCallbacksAndMessages(null);
    }

    protected final void transitionTo(State state) {
        nextState = state;
    }

    public final void sendMessage(int what) {
        handler.sendEmptyMessage(what);
    }

    public final void sendMessage(int what, Object obj) {
        handler.obtainMessage(what, obj).sendToTarget();
    }

    public final void sendMessageDelayed(int what, long delayMillis) {
        handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    public final void sendMessageDelayed(int what, Object obj, long delayMillis) {
        handler.sendMessageDelayed(handler.obtainMessage(what, obj), delayMillis);
    }

    public final void sendMessageDelayed(Message message, long delayMillis) {
        handler.sendMessageDelayed(message, delayMillis);
    }

    public final void removeMessages(int what) {
        handler.removeMessages(what);
    }

    private void dispatch(Message message) {
        if (quitting || currentState == null) {
            return;
        }
        if (!currentState.processMessage(message)) {
            Log.d(name, "unhandled " + message.what + " in " + currentState.getClass().getSimpleName());
        }
        if (quitting) {
            currentState.exit();
            currentState = null;
        } else if (nextState != null) {
            State state = nextState;
            nextState = null;
            currentState.exit();
            currentState = state;
            currentState.enter();
        }
    }
}
