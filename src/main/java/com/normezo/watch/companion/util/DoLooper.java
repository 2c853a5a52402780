/*
 * Polls a checker function until it returns a finished SyncResult or a time budget runs out,
 * blocking the calling thread between checks. It returns the checker's success flag once it
 * finishes, or false on timeout.
 */
package com.normezo.watch.companion.util;

import com.normezo.watch.companion.sync.SyncResult;
import com.normezo.watch.util.Log;

import io.reactivex.functions.Function;

/**
 * 执行循环
 * 在规定时间内轮询
 */
public class DoLooper {

    public static boolean doLoop(Function<Void, SyncResult> checker,
                                 int timeoutSeconds) {
        // Splits the budget into twenty checks, e.g. 10 seconds gives 10 * 1000 / 20 = 500 ms
        // between checks.
        return doLoop(checker, timeoutSeconds * 1000 / 20, timeoutSeconds);
    }

    public static boolean doLoop(Function<Void, SyncResult> checker,
                                 int checkInterval,
                                 int timeoutSeconds) {
        Log.t(3).d("Looper", "Timeout Remain : " + timeoutSeconds + "s, CheckInterval : " + checkInterval + "ms");
        // The budget drops by the interval rather than by measured time, so time spent inside the
        // checker is not counted; e.g. 3 seconds with a 1000 ms interval allows at most three
        // checks.
        long timeout = timeoutSeconds * 1000;
        while (timeout > 0) {
            float remain = timeout / 1000.0f;
            SyncResult syncResult;
            try {
                syncResult = checker.apply(null);
            } catch (Exception e) {
                e.printStackTrace();
                syncResult = new SyncResult();
            }
            if (syncResult.finish) {
                Log.t(3).d("Looper", "Timeout Remain : " + remain + "s(" + (timeoutSeconds - remain) + "s), Success : " + syncResult.success);
                return syncResult.success;
            }
            Log.v("Looper", "Timeout Remain : " + remain + "s");
            try {
                Thread.sleep(checkInterval);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            timeout -= checkInterval;
        }
        Log.t(3).w("Looper", "Timeout!!");
        return false;
    }
}
