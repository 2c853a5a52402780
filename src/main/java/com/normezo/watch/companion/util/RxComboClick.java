package com.normezo.watch.companion.util;

import android.os.SystemClock;
import android.view.View;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Cancellable;

/**
 * Quick taps in a row on a view: emits the number of taps once it reaches the number cared for,
 * each tap no later than the interval after the one before.
 */
public class RxComboClick {
    private final int minComboTimesCared;
    private final long maxIntervalMillis;

    private RxComboClick(Builder builder) {
        minComboTimesCared = builder.minComboTimesCared;
        maxIntervalMillis = builder.maxIntervalMillis;
    }

    /** The combos on view from now on; the view's click listener is the stream's while subscribed. */
    public Observable<Integer> start(final View view) {
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> emitter) {
                view.setOnClickListener(new View.OnClickListener() {
                    private int count;
                    private long last;

                    @Override
                    public void onClick(View v) {
                        long now = SystemClock.uptimeMillis();
                        count = now - last <= maxIntervalMillis ? count + 1 : 1;
                        last = now;
                        if (count >= minComboTimesCared) {
                            emitter.onNext(count);
                        }
                    }
                });
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() {
                        view.setOnClickListener(null);
                    }
                });
            }
        });
    }

    public static class Builder {
        private int minComboTimesCared = 2;
        private long maxIntervalMillis = 500L;

        public Builder minComboTimesCared(int times) {
            minComboTimesCared = times;
            return this;
        }

        public Builder maxIntervalMillis(long millis) {
            maxIntervalMillis = millis;
            return this;
        }

        public RxComboClick build() {
            return new RxComboClick(this);
        }
    }
}
