package com.normezo.watch.companion.config;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.normezo.watch.companion.account.AccountLogoutHelper;
import com.normezo.watch.companion.cloud.CloudClient;
import com.normezo.watch.companion.util.Analytics;
import com.normezo.watch.companion.util.TimeUtil;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.hmwatchmanager.view.AlertDialogFragment;
import com.normezo.watch.util.Log;

/**
 * What the cloud client does when the cloud says the login is no longer valid (MainActivity
 * configures it): the user is told once and logged out, to log in again.
 */
public class CloudConfigCallback implements CloudClient.ConfigCallback {
    /** Whether the dialog has been shown; MainActivity clears it when it goes. */
    public static boolean sIsLoginInvalidDialogShown = false;

    @Override
    public boolean isLogHeadersEnabled() {
        return com.normezo.watch.util.Config.isDebug();
    }

    @Override
    public void onMutexLogin(FragmentActivity executor, long mutexTime) {
        showLoginInvalidDialog(executor, executor.getString(R.string.login_mutex_tip,
                TimeUtil.formatDateTime(mutexTime)));
    }

    @Override
    public void onUnauthed(FragmentActivity executor) {
        showLoginInvalidDialog(executor, executor.getString(R.string.login_invalid_tip));
    }

    private static void showLoginInvalidDialog(final FragmentActivity activity, String message) {
        if (sIsLoginInvalidDialogShown) {
            return;
        }
        sIsLoginInvalidDialogShown = true;
        Log.w("CloudConfigCallback", "Login invalid : " + message);
        final AlertDialogFragment dialog = AlertDialogFragment.newInstance(1);
        dialog.setMessage(message);
        dialog.setNeutral(activity.getString(com.normezo.watch.companion.R.string.btn_known), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Analytics.event(activity, Analytics.EVENT_FORCE_LOGGED_OUT_CONFIRM);
                AccountLogoutHelper.getHelper().logout(activity, true);
            }
        });
        dialog.setCancelable(false);
        dialog.show(activity.getFragmentManager(), "LoginInvalid");
    }
}
