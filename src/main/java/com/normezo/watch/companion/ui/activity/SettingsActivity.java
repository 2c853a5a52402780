/*
 * Hosts the settings menu, with entries for notifications, feedback, system permissions and units,
 * and a logout flow that syncs data before signing out. Logout runs confirmLogout, then
 * checkOnlineOrShowError, then logoutWithDataSync; AccountLogoutHelper then reports integer states
 * through a Consumer to onLogoutStateChanged. That method replaces progress dialogs, offers a
 * choice after a failed sync, returns to login or shows an error toast. The progressDialog field
 * holds whichever progress dialog is showing so the next state can dismiss it. When
 * Config.isOversea() is false the unit entry opens SetUnitActivity; otherwise it switches the unit
 * system in place.
 */
package com.normezo.watch.companion.ui.activity;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.normezo.watch.companion.account.AccountLogoutHelper;
import com.normezo.watch.companion.config.Config;
import com.normezo.watch.companion.initial.InitialState;
import com.normezo.watch.companion.manager.UnitManager;
import com.normezo.watch.companion.settings.SettingFeedbackActivity;
import com.normezo.watch.companion.sport.event.SportHistoryRefreshUIEvent;
import com.normezo.watch.companion.sync.SyncManager;
import com.normezo.watch.companion.ui.view.ActionbarLayout;
import com.normezo.watch.companion.ui.view.SettingItemView;
import com.normezo.watch.companion.util.Analytics;
import com.normezo.watch.companion.util.Box;
import com.normezo.watch.companion.util.DeviceCompatibility;
import com.normezo.watch.companion.util.NetworkUtil;
import com.normezo.watch.companion.util.RxBus;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.hmwatchmanager.view.AlertDialogFragment;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Log;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

public class SettingsActivity extends FragmentActivity {
    /**
     * Shows the current unit system as info text; it is filled only when Config.isOversea() is
     * true.
     */
    private SettingItemView unitItem;

    /**
     * Holds at most one dialog; every state change dismisses and clears it before doing anything
     * else.
     */
    private DialogFragment progressDialog;

    /**
     * Passes a transporter for the companion channel and a consumer that forwards each state to
     * onLogoutStateChanged. The try/catch stops an exception thrown while handling a state from
     * propagating back into AccountLogoutHelper.
     */
    private void logoutWithDataSync(final FragmentActivity activity) {
        AccountLogoutHelper.getHelper().logoutWithDataSync(this, Transporter.get(this,"com.normezo.watch.companion"), new Consumer<Integer>() {
            public void handleState(@NonNull Integer state) {
                try {
                    onLogoutStateChanged(activity, state);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void accept(@NonNull Integer state) {
                handleState(state);
            }
        });
    }

    /**
     * States handled here: 2 shows a syncing dialog, 3 a logging-out dialog, -3 goes to the login
     * screen, -2 offers a choice after a failed sync, and -4 shows a failure toast. Any other code
     * only dismisses the current progress dialog. Example: the sequence 2, 3, -3 shows the syncing
     * dialog, replaces it with the logging-out dialog, then dismisses that and moves to login.
     */
    private void onLogoutStateChanged(final FragmentActivity activity, Integer state) {
        Log.d("SettingsActivity", "Logout State Changed : " + state);

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        switch (state) {
            case 2:
                // Once the activity is destroyed no new dialog is shown; the previous one has
                // already been dismissed above.
                if (isDestroyed()) return;
                // Both progress dialogs use the same newInstance argument, and
                // setCancelable(false) keeps back from closing them, so only the next state change
                // removes them.
                final AlertDialogFragment dialog = AlertDialogFragment.newInstance(2);
                dialog.setMessage(getString(R.string.syncing));
                dialog.setCancelable(false);
                dialog.show(getFragmentManager(), "LogoutSync");
                this.progressDialog = dialog;
                break;

            case 3:
                if (isDestroyed()) return;
                AlertDialogFragment logoutDialog = AlertDialogFragment.newInstance(2);
                logoutDialog.setMessage(activity.getString(R.string.logging_out));
                logoutDialog.setCancelable(false);
                logoutDialog.show(activity.getFragmentManager(), "Logout");
                this.progressDialog = logoutDialog;
                break;

            // Unlike the dialog states, this navigates with no isDestroyed check.
            case -3:
                InitialState.toLogin(activity);
                break;

            case -2:
                if (isDestroyed()) return;
                // The confirm listener calls logout on the given activity with true; the other
                // listener calls release on the helper instead.
                SyncManager.showSyncFailedTip(activity, activity.getString(R.string.sync_failed_tip_logout),
                        activity.getString(R.string.sync_failed_tip_logout_confirm),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AccountLogoutHelper.getHelper().logout(activity, true);
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AccountLogoutHelper.getHelper().release();
                            }
                        });
                break;

            case -4:
                Toast.makeText(activity, R.string.logout_fail, Toast.LENGTH_LONG).show();
                break;
        }
    }

    private void initViews() {
        unitItem = (SettingItemView) findViewById(R.id.to_setting_unit);
        if (isOverseaVersion()) {
            unitItem.setInfoText(getString(UnitManager.getInstance().isMetric() ? com.normezo.watch.companion.R.string.unit_metric : com.normezo.watch.companion.R.string.unit_english));
        }
        ActionbarLayout actionbar = (ActionbarLayout) findViewById(R.id.actionbar);
        actionbar.setTitleText(getString(R.string.setting_item_setting));
        actionbar.setBackArrowClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private boolean isOverseaVersion() {
        return Config.isOversea();
    }

    /**
     * The network is checked before the confirmation is shown and again on confirm, since the
     * connection can drop while the dialog is open; each failed check shows its own error dialog
     * and stops.
     */
    private void confirmLogout() {
        if (this.checkOnlineOrShowError())
            return;

        final AlertDialogFragment dialog = AlertDialogFragment.newInstance(0);
        dialog.setMessage(getString(R.string.logout_dialog_message));

        dialog.setConfirm(getString(com.normezo.watch.companion.R.string.dialog_confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (SettingsActivity.this.checkOnlineOrShowError())
                    return;

                SettingsActivity.this.logoutWithDataSync(SettingsActivity.this);
                Analytics.event(SettingsActivity.this, "LogOutNoticeKnow");
            }
        });

        dialog.setCancel(getString(com.normezo.watch.companion.R.string.dialog_cancel), null);

        dialog.show(getFragmentManager(), "LogoutConfirm");
    }

    /**
     * Returns true when offline, after showing an error dialog, so callers stop on true; false
     * means online and nothing is shown.
     */
    private boolean checkOnlineOrShowError() {
        if (!NetworkUtil.isOnline(this)) {
            final AlertDialogFragment dialog = AlertDialogFragment.newInstance(1);
            dialog.setMessage(getString(R.string.logout_network_error));
            dialog.setNeutral(getString(com.normezo.watch.companion.R.string.btn_known), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show(getFragmentManager(), "NetworkInvalid");
            return true;
        }
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        DeviceCompatibility.MIUI.setStatusBarDarkMode(this, true);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onLogoutClick(View v) {
        confirmLogout();
    }

    public void onNotificationSettingClick(View v) {
        Intent intent = new Intent(this, NotificationSettingActivity.class);
        startActivity(intent);
    }

    public void onSettingFeedbackClick(View v) {
        Intent intent = new Intent(this, SettingFeedbackActivity.class);
        startActivity(intent);
    }

    public void onSettingSystemPermissionClick(View v) {
        Intent intent = new Intent(this, SystemPermissionActivity.class);
        // FLAG_ACTIVITY_SINGLE_TOP reuses an instance already at the top of the task instead of
        // stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * In the oversea build, the label is refreshed from isMetric after convertUnit, Box's distance
     * unit is set from the same flag, and the refresh event is posted every time, whereas
     * SetUnitActivity posts only when the value changes.
     */
    public void onSettingUnitClick(View view) {
        if (!isOverseaVersion()) {
            Intent intent = new Intent(this, SetUnitActivity.class);
            startActivity(intent);
        } else {
            UnitManager.getInstance().convertUnit();
            boolean isMetric = UnitManager.getInstance().isMetric();
            unitItem.setInfoText(getString(isMetric ? com.normezo.watch.companion.R.string.unit_metric : com.normezo.watch.companion.R.string.unit_english));
            // distance unit 0 is km, 1 is miles
            Box.setDistanceUnit(isMetric ? 0 : 1);
            RxBus.get().post(new SportHistoryRefreshUIEvent());
        }
    }
}
