package com.normezo.watch.companion.util;

import android.os.Handler;
import android.os.Looper;

import com.normezo.watch.util.Log;

import java.util.concurrent.Executor;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs the app's background work on RxJava's io threads and hands the outcome to the main thread.
 */
public final class Rx {
    private static final String TAG = "Rx";
    private static final Scheduler MAIN_THREAD = Schedulers.from(new Executor() {
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            mHandler.post(command);
        }
    });

    private Rx() {
    }

    /** Work that runs on an io thread once subscribed; its completion is seen on the main thread. */
    public static Task io(Runnable work) {
        return new Task(Completable.fromRunnable(work).subscribeOn(Schedulers.io()).observeOn(MAIN_THREAD));
    }

    /** Work that emits its results on an io thread once subscribed; they are seen on the main thread. */
    public static <T> Work<T> io(ObservableOnSubscribe<T> work) {
        return new Work<>(Observable.create(work).subscribeOn(Schedulers.io()).observeOn(MAIN_THREAD));
    }

    /** Runs work on the main thread, after what is already queued there. */
    public static void mainThread(Runnable work) {
        MAIN_THREAD.scheduleDirect(work);
    }

    /** Work with results that starts when subscribed. */
    public static final class Work<T> extends Observable<T> {
        private final Observable<T> mSource;

        Work(Observable<T> source) {
            mSource = source;
        }

        @Override
        protected void subscribeActual(Observer<? super T> observer) {
            mSource.subscribe(observer);
        }

        /** Starts the work and hands each result to onNext; a failure is logged, not raised. */
        public Disposable safeSubscribe(Consumer<? super T> onNext) {
            return subscribe(onNext, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable e) {
                    Log.w(TAG, "Work failed", e);
                }
            });
        }

        /** The work as a plain Observable. */
        public Observable<T> observable() {
            return this;
        }
    }

    /** A piece of work that starts when subscribed. */
    public static final class Task extends Completable {
        private final Completable mSource;

        Task(Completable source) {
            mSource = source;
        }

        @Override
        protected void subscribeActual(CompletableObserver observer) {
            mSource.subscribe(observer);
        }

        /** Starts the work; a failure is logged, not raised. */
        public Disposable safeSubscribe() {
            return subscribe(new Action() {
                @Override
                public void run() {
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable e) {
                    Log.w(TAG, "Task failed", e);
                }
            });
        }
    }
}
