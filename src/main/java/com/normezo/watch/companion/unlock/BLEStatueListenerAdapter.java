/*
 * No-op default listener: it ignores visibility changes, returns no unbind text so showUnbind
 * shows nothing, and keeps top tips hidden.
 */
package com.normezo.watch.companion.unlock;

public class BLEStatueListenerAdapter implements BTStatusFragment.BLEStatueListener {

    @Override
    public void onVisibleChange(boolean visible) {

    }

    @Override
    public CharSequence getUnbindStr() {
        return null;
    }

    @Override
    public BTStatusFragment.TopTips setTopTips() {
        return new BTStatusFragment.TopTips(false, "");
    }
}
