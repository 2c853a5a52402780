package com.normezo.watch.companion.cloud;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.normezo.passport.AccountManager;
import com.normezo.passport.Configs;
import com.normezo.passport.ErrorCode;
import com.normezo.passport.IAccount;
import com.normezo.passport.server.StandInAccountServer;
import com.normezo.watch.companion.cloud.server.StandInCloudServer;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * For tests: the stand-in account service and cloud, the app pointed at them and a user signed in
 * there. call runs cloud calls off the main thread, as the app does (the token is refused there).
 */
public final class SignedInCloud {
    public final StandInAccountServer accounts;
    public final StandInCloudServer cloud;
    public final String uid;
    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();

    private SignedInCloud() throws Exception {
        accounts = StandInAccountServer.start();
        cloud = StandInCloudServer.start(accounts);
        Configs.setServer(accounts.url());
        Cloud.setHost(cloud.url());
        Field instance = AccountManager.class.getDeclaredField("mDefaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        AccountManager manager = AccountManager.getDefault(RuntimeEnvironment.getApplication());
        final Object[] done = new Object[1];
        IAccount.Callback<Object, ErrorCode> callback = new IAccount.Callback<Object, ErrorCode>() {
            @Override
            public void onSuccess(Object result) {
                done[0] = result;
            }

            @Override
            public void onError(ErrorCode error) {
                done[0] = error;
            }
        };
        manager.registrations("Ann", "secret", null, "ann@mail.example", null, (IAccount.Callback) callback);
        await(done);
        done[0] = null;
        manager.login("ann@mail.example", "secret", (IAccount.Callback) callback);
        await(done);
        uid = manager.getCurrentUid();
    }

    public static SignedInCloud start() throws Exception {
        return new SignedInCloud();
    }

    private static void await(Object[] done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; done[0] == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Runs work on a background thread and returns its result. */
    public <T> T call(Callable<T> work) throws Exception {
        Future<T> result = mWorker.submit(work);
        return result.get();
    }

    public void stop() {
        mWorker.shutdown();
        cloud.stop();
        accounts.stop();
    }
}
