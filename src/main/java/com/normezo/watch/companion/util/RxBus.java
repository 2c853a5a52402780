package com.normezo.watch.companion.util;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * The app's event bus: events posted here reach every current subscriber of toObservable().
 */
public final class RxBus {
    private static final RxBus INSTANCE = new RxBus();

    private final Subject<Object> mBus = PublishSubject.create().toSerialized();

    private RxBus() {
    }

    public static RxBus get() {
        return INSTANCE;
    }

    public void post(Object event) {
        mBus.onNext(event);
    }

    /** Posts event from the main thread (at once when called there). */
    public void postMainThread(final Object event) {
        Rx.mainThread(new Runnable() {
            @Override
            public void run() {
                post(event);
            }
        });
    }

    public Observable<Object> toObservable() {
        return mBus;
    }
}
