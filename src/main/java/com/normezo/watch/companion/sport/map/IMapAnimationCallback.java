package com.normezo.watch.companion.sport.map;

/**
 * Told when a map's camera animation ends or is cancelled.
 */
public interface IMapAnimationCallback {
    void onFinish();

    void onCancel();
}
