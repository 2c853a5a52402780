package com.normezo.watch.companion.ble.utils;

import android.os.Message;

/**
 * One state of a StateMachine: enter() runs when the machine moves into it, exit() when it moves
 * out, and processMessage() handles each message while it is current (false: not handled).
 */
public class State {
    public void enter() {
    }

    public void exit() {
    }

    public boolean processMessage(Message message) {
        return false;
    }
}
