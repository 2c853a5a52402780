/*
 * Lets the user set up and manage unlocking the phone's screen with the paired watch. Each start
 * picks one of three states from UnlockUtil: no screen password yet, password set but watch unlock
 * not in use, or watch unlock already in use, which shows the unlock panel. While that panel is
 * visible, onResume connects a MiBleUnlockProfile to the watch address from Box. Once the profile
 * reports ready, any pending RSSI threshold is pushed and the unlock listener is registered. The
 * switch sends 1 or 0 to the watch through Transporter and saves the local flag only after the
 * watch acknowledges. The distance dialog maps near, middle and far (unlock types 1 to 3) to RSSI
 * thresholds, and a type is saved only after the profile accepts it.
 */
package com.normezo.watch.companion.unlock;

import android.app.FragmentTransaction;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.normezo.watch.companion.sync.SyncUtil;
import com.normezo.watch.companion.ui.view.ActionbarLayout;
import com.normezo.watch.companion.usersettings.UserSettings;
import com.normezo.watch.companion.usersettings.UserSettingsManager;
import com.normezo.watch.companion.util.Analytics;
import com.normezo.watch.companion.util.Box;
import com.normezo.watch.companion.util.DeviceCompatibility;
import com.normezo.watch.companion.util.HelpUtil;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.hmwatchmanager.view.AlertDialogFragment;
import com.normezo.watch.transport.DataTransportResult;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Log;

import miui.bluetooth.ble.MiBleProfile;
import miui.bluetooth.ble.MiBleUnlockProfile;

public class ScreenUnlockActivity extends FragmentActivity  implements View.OnClickListener{
    private static final String TAG = "ScreenUnlockActivity";
    /**
     * Key for the unlock distance type kept through UserSettings: 1 near, 2 middle, 3 far;
     * getUnlockType falls back to 2 when nothing is stored.
     */
    private final static String KEY_UNLOCK_TYPE = "normezo.watch.companion.phone.unlock.type";

    private ActionbarLayout actionbarLayout;

    private ViewGroup passwordLayout = null;
    private ImageView passwordIcon;
    private ViewGroup watchUnlockLayout = null;
    private LinearLayout hasUnlockWithBraceletLayout = null;
    private LinearLayout unlockSetLayout = null;
    private LinearLayout unlockOpenLayout;
    private Switch enableWatchUnlockSwitch;
    private View unlockEnableSetting;
    private TextView distanceText;
    private View unlockDistanceLayout;
    private View distanceMaskView;
    private View bindResetTipsView;
    private ImageView bindResetTipsClear;
    /**
     * Read once in onCreate, then passed to the settings page, the unlock profile and the
     * UnlockUtil in-use check.
     */
    private String watchAddress = null;
    private View miuiMaskView;
    /**
     * Links the status fragment to this screen: while its status bar is visible the mask covers
     * the page and the reset tip is hidden; when it goes away the unlock UI is re-evaluated.
     */
    private BLEStatueListenerAdapter bleStatusListener = new BLEStatueListenerAdapter() {
        @Override
        public CharSequence getUnbindStr() {
            return ScreenUnlockActivity.this.getString(R.string.unlock_screen_not_bound);
        }

        @Override
        public void onVisibleChange(boolean bVisible) {
            if (bVisible) {
                showMaskView();
            } else {
                hideMaskView();
            }
        }
    };

    /**
     * On ready, any pending threshold is applied before the unlock listener is registered, and the
     * reset tip is hidden. On disconnect the tip is shown only if it is GONE, so a tip the mask
     * made INVISIBLE stays hidden.
     */
    private MiBleProfile.IProfileStateChangeCallback profileStateCallback = new MiBleProfile.IProfileStateChangeCallback() {
        @Override
        public void onState(int state) {
            Log.v(TAG, "onState state = " + state);
            // 4: profile ready, 0: disconnected
            if (state == 4) {
                refreshRssi();
                unlockProfile.registerUnlockListener(unlockStateListener);
                bindResetTipsView.setVisibility(View.GONE);
            } else if (state == 0) {
                if (bindResetTipsView.getVisibility() == View.GONE) {
                    bindResetTipsView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    private MiBleUnlockProfile unlockProfile;

    private MiBleUnlockProfile.OnUnlockStateChangeListener unlockStateListener = new MiBleUnlockProfile.OnUnlockStateChangeListener() {
        @Override
        public void onUnlocked(byte state) {
            Log.v(TAG, "onUnlocked state = " + state);
        }
    };

    /**
     * Values outside 1..3 are still returned as they are; updateDistanceText shows the middle
     * label for them.
     */
    public int getUnlockType() {
        int unlockType = UserSettings.getInt(this.getContentResolver(), KEY_UNLOCK_TYPE, 2);
        Log.d(TAG,"Get UnlockType : "+unlockType);
        return unlockType;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_unlock_screen_password_layout:
                openBluetoothSettings(0);
                break;

            case R.id.set_watch_unlock_layout:
                openBluetoothSettings(1);
                break;

            case R.id.unlock_screen_invalid_tv:
                Analytics.event(this, "UnlockInvalidHelp");
                openHelpPage();
                break;

            case R.id.enable_watch_unlock:
                // A Switch toggles itself before its click listener runs, so isChecked already
                // holds the new state.
                onUnlockSwitchChanged(enableWatchUnlockSwitch.isChecked());
                break;

            case R.id.unlock_enable_setting:
                // A tap on the surrounding row flips the switch by hand. That runs the
                // checked-change listener (distance mask) first, then passes the new state on.
                boolean isChecked = enableWatchUnlockSwitch.isChecked();
                enableWatchUnlockSwitch.setChecked(!isChecked);
                onUnlockSwitchChanged(enableWatchUnlockSwitch.isChecked());
                break;

            case R.id.unlock_distance_layout:
                Analytics.event(this, "UnlockDistance");
                showLockTypeDialog();
                break;

            case R.id.unlock_bind_reset_tips_clear:
                bindResetTipsView.setVisibility(View.GONE);
                break;

            // The back arrow id comes from the companion R class, not the hmwatchmanager R used
            // for the other ids.
            case com.normezo.watch.companion.R.id.btn_back:
                this.onBackPressed();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_unlock);
        DeviceCompatibility.MIUI.setStatusBarDarkMode(this, true);
        // Must be set before onStart, whose updateUnlockUI check uses it, and before onResume
        // connects the profile.
        watchAddress = Box.getWatchRandomAddress();
        initViews();
        initStatusFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the connection opened in onResume; the listener is unregistered before the
        // disconnect.
        if (unlockProfile != null) {
            unlockProfile.unregisterUnlockListener();
            unlockProfile.disconnect();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.endSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This connects only if updateUnlockUI, run in onStart before this, made the unlock panel
        // visible. On later resumes the existing profile is reused and only the distance label is
        // refreshed.
        connectUnlockProfile();
        Analytics.startSession(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning from the settings page picks up a newly set password
        // or binding.
        updateUnlockUI();
    }

    /**
     * Row, text and icon are switched together so the whole row looks enabled or disabled at once.
     */
    public void setPasswordUIEnable(boolean isEnable) {
        passwordLayout.setEnabled(isEnable);
        findViewById(R.id.set_unlock_screen_password_text).setEnabled(isEnable);
        findViewById(R.id.set_unlock_screen_password_icon).setEnabled(isEnable);
    }

    public void setWatchUnlockUIEnable(boolean isEnable) {
        watchUnlockLayout.setEnabled(isEnable);
        findViewById(R.id.set_watch_unlock_text).setEnabled(isEnable);
        findViewById(R.id.set_watch_unlock_icon).setEnabled(isEnable);
    }

    private void initViews() {
        actionbarLayout = (ActionbarLayout) findViewById(R.id.actionbar_screen_unlock);
        actionbarLayout.setTitleText(getString(R.string.unlock_screen));
        actionbarLayout.setBackArrowClickListener(this);
        unlockSetLayout = (LinearLayout) findViewById(R.id.unlock_screen_set_layout);
        hasUnlockWithBraceletLayout = (LinearLayout) findViewById(R.id.has_unlock_with_bracelet_ll);
        passwordLayout = (ViewGroup) findViewById(R.id.set_unlock_screen_password_layout);
        passwordLayout.setOnClickListener(this);
        passwordIcon = (ImageView) findViewById(R.id.set_unlock_screen_password_icon);
        watchUnlockLayout = (ViewGroup) findViewById(R.id.set_watch_unlock_layout);
        watchUnlockLayout.setOnClickListener(this);

        miuiMaskView = findViewById(R.id.miui_mask_view);

        // ORs the underline flag into the existing paint flags, keeping the others, so the help
        // text reads as a link.
        int paintFlags = ((TextView) findViewById(R.id.unlock_screen_invalid_tv)).getPaint().getFlags();
        ((TextView) findViewById(R.id.unlock_screen_invalid_tv)).getPaint().setFlags(paintFlags | Paint.UNDERLINE_TEXT_FLAG);
        findViewById(R.id.unlock_screen_invalid_tv).setOnClickListener(this);

        unlockOpenLayout = (LinearLayout) findViewById(R.id.unlock_open_layout);
        distanceText = (TextView) unlockOpenLayout.findViewById(R.id.distance_tv);
        unlockDistanceLayout = findViewById(R.id.unlock_distance_layout);
        unlockEnableSetting = findViewById(R.id.unlock_enable_setting);
        unlockEnableSetting.setOnClickListener(this);
        enableWatchUnlockSwitch = (Switch) findViewById(R.id.enable_watch_unlock);
        enableWatchUnlockSwitch.setOnClickListener(this);
        boolean isUnlockUserOn = UnlockUtil.readIsUnlockUserOn(this);
        // Set before the change listener is attached, because that listener uses distanceMaskView,
        // which is looked up only later; the explicit call after the lookup covers the initial
        // state.
        enableWatchUnlockSwitch.setChecked(isUnlockUserOn);
        enableWatchUnlockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setDistanceMaskVisibility(isChecked);
            }
        });
        distanceMaskView = findViewById(R.id.distance_mask_view);
        setDistanceMaskVisibility(isUnlockUserOn);
        bindResetTipsView = findViewById(R.id.unlock_bind_reset_tips_view);
        bindResetTipsClear = (ImageView) findViewById(R.id.unlock_bind_reset_tips_clear);
        bindResetTipsClear.setOnClickListener(this);
    }

    private void setDistanceMaskVisibility(boolean isChecked) {
        // The mask covers the distance row while unlock is off, so the distance can be changed
        // only while it is on.
        distanceMaskView.setVisibility(isChecked == false ? View.VISIBLE : View.GONE);
    }

    private void initStatusFragment() {
        // The fragment adds itself to the container through this transaction; the activity keeps
        // no reference to it beyond setting the listener.
        BTStatusFragment statusFragment = BTStatusFragment.create(com.normezo.watch.companion.R.id.container, getSupportFragmentManager().beginTransaction());
        statusFragment.setBLEStatusListener(bleStatusListener);
    }

    private void showMaskView() {
        miuiMaskView.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE records that the mask hid the tip. hideMaskView restores only
        // that case, and the disconnect callback, which checks for GONE, won't show it under the
        // mask.
        if (bindResetTipsView.getVisibility() == View.VISIBLE) {
            bindResetTipsView.setVisibility(View.INVISIBLE);
        }
    }

    private void hideMaskView() {
        miuiMaskView.setVisibility(View.GONE);
        // Binding state may have changed while the status bar was up, so the three-state layout is
        // re-evaluated.
        updateUnlockUI();
        if (bindResetTipsView.getVisibility() == View.INVISIBLE) {
            bindResetTipsView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * mode 1 passes the watch address as EXTRA_NAME, and 0 opens the page with no extra. If the
     * MIUI settings page is missing, the error is only logged.
     */
    private void openBluetoothSettings(int mode) {
        Intent intent = new Intent();
        if (mode == 1) {
            intent.putExtra(BluetoothDevice.EXTRA_NAME,watchAddress);
        }
        // Explicit component in the system Settings package; there is no fallback page if it is
        // absent.
        ComponentName component = new ComponentName("com.android.settings","com.android.settings.MiuiSecurityBluetoothSettings");
        intent.setComponent(component);
        try {
            startActivity(intent);

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void openHelpPage() {
        HelpUtil.toHelpPage(this, 3);
    }

    private void onUnlockSwitchChanged(boolean isChecked) {
        // Turning on only opens the confirmation dialog, which does the sync and save on confirm.
        // Turning off sends 0 to the watch right away.
        String analyticsFlag = isChecked ? "ScreenUnlockSwitchOn" : "ScreenUnlockSwitchOff";
        Analytics.event(this, analyticsFlag, 1);
        if (isChecked) {
            showLowWatchLifeDialog();
        } else {
            Transporter transporter = Transporter.get(this, "com.normezo.watch.companion");
            SyncUtil.syncExtraInfoToWatch(transporter, 0, new Transporter.DataSendResultCallback() {
                @Override
                public void onResultBack(DataTransportResult resultData) {
                    if (resultData.getResultCode() == 0) {
                        // Local state changes only after the watch acknowledges: the open-dialog
                        // flag in Box is marked as shown and the user flag is cleared.
                        Box.putUnlockOpenDialogDisplayed(true);
                        UnlockUtil.saveIsUnlockUserOn(ScreenUnlockActivity.this, false);
                        Log.d(TAG, "Send Watch Close Unlock State success");
                    } else {
                        // Flipping the switch back also restores the distance mask through the
                        // checked-change listener.
                        enableWatchUnlockSwitch.setChecked(!enableWatchUnlockSwitch.isChecked());
                        Toast.makeText(ScreenUnlockActivity.this, ScreenUnlockActivity.this.getString(R.string.close_watch_unlock_failed),
                                Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "Send Watch Close Unlock State failed");
                    }
                }
            });
        }
    }



    private void saveUnlockType(int type) {
        // Returns early when the type is unchanged, so picking the same distance again causes no
        // write and no cloud sync.
        int oldType = getUnlockType();
        if (type == oldType) {
            return;
        }
        Log.d(TAG, "Save UnlockType : " + type);
        UserSettings.putInt(this.getContentResolver(), KEY_UNLOCK_TYPE, type);
        UserSettingsManager.getManager(this).syncAllToCloudAsync();
    }

    private void updateUnlockUI() {
        // Cases are checked in order. Example: password set but the watch not yet in use gives a
        // disabled password row with its tip shown and an enabled watch row.
        if (!UnlockUtil.isSetPassword(this)) {
            passwordIcon.setVisibility(View.VISIBLE);
            findViewById(R.id.set_unlock_screen_password_text_tip).setVisibility(View.GONE);
            setPasswordUIEnable(true);
            setWatchUnlockUIEnable(false);
        } else if (!UnlockUtil.isUseUnlockByWatch(this, watchAddress)) {
            passwordIcon.setVisibility(View.GONE);
            findViewById(R.id.set_unlock_screen_password_text_tip).setVisibility(View.VISIBLE);
            setPasswordUIEnable(false);
            setWatchUnlockUIEnable(true);
        } else {
            hasUnlockWithBraceletLayout.setVisibility(View.VISIBLE);
            unlockSetLayout.setVisibility(View.GONE);
            int enabled = UnlockUtil.readScreenUnlockEnable(this);
            // Whenever watch unlock is found in use, the screen-unlock-enable value is forced to
            // 1.
            if(enabled != 1){
                UnlockUtil.saveScreenUnlockEnable(this, 1);
            }

            Log.d(TAG, "isSupport = " + MiuiAPI.getInstance(this).isSupportMiuiNotify());
            // If the platform lacks support the panel stays hidden, and connectUnlockProfile and
            // refreshRssi then return at once.
            if(MiuiAPI.getInstance(this).isSupportMiuiNotify())
                unlockOpenLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called from onResume, which is also the only place that makes the distance row clickable. If
     * creating or connecting the profile throws, the field is reset to null so the next resume
     * tries again.
     */
    private void connectUnlockProfile() {
        if(unlockOpenLayout.getVisibility() != View.VISIBLE)
            return;

        unlockDistanceLayout.setOnClickListener(this);
        if (unlockProfile == null) {
            try {
                unlockProfile = new MiBleUnlockProfile(this, watchAddress, profileStateCallback);
                unlockProfile.connect();
            } catch (Exception e) {
                e.printStackTrace();
                unlockProfile = null;
            }
        }
        updateDistanceText();
    }

    private void updateDistanceText(){
        // Types 1..3 map to lock_screen_type entries 0..2; for example type 3 shows distances[2].
        // Any other value shows the middle entry, index 1.
        int unlockType = getUnlockType();
        String[] distances = getResources().getStringArray(R.array.lock_screen_type);
        switch (unlockType){
            case 1:
                distanceText.setText(distances[0]);
                break;
            case 2:
                distanceText.setText(distances[1]);
                break;
            case 3:
                distanceText.setText(distances[2]);
                break;
            default:
                distanceText.setText(distances[1]);
                break;
        }
    }


    /**
     * Asks the user to confirm turning unlock on. Cancel flips the switch back. Confirm sends 1 to
     * the watch; the user flag is saved on success, and on failure the switch is flipped back with
     * a toast.
     */
    private void showLowWatchLifeDialog() {
        final AlertDialogFragment dialog = AlertDialogFragment.newInstance(0);
        dialog.setMessage(getString(R.string.unlock_lower_watch_life_time));
        dialog.setCancel(getString(com.normezo.watch.companion.R.string.dialog_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                enableWatchUnlockSwitch.setChecked(!enableWatchUnlockSwitch.isChecked());
            }
        });

        dialog.setConfirm(getString(com.normezo.watch.companion.R.string.dialog_confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Transporter transporter = Transporter.get(ScreenUnlockActivity.this, "com.normezo.watch.companion");
                SyncUtil.syncExtraInfoToWatch(transporter, 1, new Transporter.DataSendResultCallback() {
                    @Override
                    public void onResultBack(DataTransportResult resultData) {
                        if (resultData.getResultCode() == 0) {
                            Log.d(TAG, "Send Watch Open Unlock State success");
                            UnlockUtil.saveIsUnlockUserOn(ScreenUnlockActivity.this, true);

                        } else {
                            enableWatchUnlockSwitch.setChecked(!enableWatchUnlockSwitch.isChecked());
                            Toast.makeText(ScreenUnlockActivity.this, ScreenUnlockActivity.this.getString(R.string.open_watch_unlock_failed),
                                    Toast.LENGTH_SHORT).show();
                            Log.d(TAG, "Send Watch Open Unlock State failed");

                        }
                    }
                });
            }
        });

        // Not cancelable, so the dialog can be closed only through cancel or confirm, and one of
        // them settles the switch.
        dialog.setCancelable(false);
        try {
            // An IllegalStateException from showing, for example after the activity state is
            // saved, is only logged; the switch then stays on with nothing sent.
            dialog.show(getFragmentManager(), "");
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * List positions 0..2 map to types 1..3, and the current type minus one preselects the row;
     * the default type 2 selects position 1. The dialog closes after the threshold is applied,
     * whether or not it was accepted.
     */
    protected void showLockTypeDialog(){
        final AlertDialogFragment dialog = AlertDialogFragment.newInstance(8);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        final UnlockDistanceSettingFragment fragment = new UnlockDistanceSettingFragment();
        fragment.setOnItemClickListener(new UnlockDistanceSettingFragment.onDistanceItemClickListener() {
            @Override
            public void onDistanceItemClick(AdapterView<?> parent, View view, int pos, long id) {
                switch(pos){
                    case 0:
                        applyRssiThreshold(1, true);
                        break;

                    case 1:
                        applyRssiThreshold(2, true);
                        break;

                    case 2:
                        applyRssiThreshold(3, true);
                        break;
                }
                dialog.dismiss();
            }
        });
        fragment.setSelectedPos(getUnlockType()-1);
        dialog.setContent(fragment);
        dialog.setTitle(getString(R.string.set_lock_distance_title));
        dialog.show(ft, "unlcok distance setting");
    }

    private void recordDistanceAnalytics(int distance) {
        String event = "";
        // Only types 1..3 name an event; any other value leaves the string empty and nothing is
        // logged.
        switch (distance) {
            case 1:
                event = "UnlockDistanceNear";
                break;
            case 2:
                event = "UnlockDistanceMiddle";
                break;
            case 3:
                event = "UnlockDistanceFar";
                break;
        }

        if (!"".equals(event)) {
            Analytics.event(this, event);
        }
    }

    private int rssiForDistance(int distance) {
        // Type to threshold: 1 gives -46, 3 gives -68, and 2 or any other value keeps -59. The
        // nearer setting asks for a stronger, less negative signal.
        int rssi = -59;
        switch (distance) {
            case 1:
                rssi = -46;
                break;
            case 2:
                break;
            case 3:
                rssi = -68;
                break;
        }
        return rssi;
    }

    /**
     * Called when the profile reports ready. It re-applies the stored type only while Box marks it
     * pending, and clears that mark only on success so the next ready event retries.
     */
    private void refreshRssi() {
        if (unlockOpenLayout.getVisibility() != View.VISIBLE)
            return;

        Log.d(TAG,"Set Rssi Needed :"+ Box.getSetRssiNeeded());
        if (Box.getSetRssiNeeded()) {
            boolean result = applyRssiThreshold(getUnlockType(),false);
            if(result)
                Box.putSetRssiNeeded(false);
        }
    }

    /**
     * Shared by the user's choice and the automatic refresh; only user choices record analytics
     * and show a failure toast. An exception from the profile is treated as not accepted. Example:
     * picking row 2 gives type 3 and -68; if accepted, type 3 is saved and the label shows
     * distances[2].
     */
    private boolean applyRssiThreshold(int distance, boolean fromUser) {
        if (fromUser) {
            recordDistanceAnalytics(distance);
        }

        int rssi = rssiForDistance(distance);
        Log.d(TAG,"setRssi rssi = "+rssi + ", fromUser = " + fromUser);
        boolean result = false;
        try {
            result = unlockProfile.setRssiThreshold(rssi);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG,"setRssi Exception e = " + e);

        }
        Log.d(TAG,"setRssi resturn = " + result);

        if(result){
            saveUnlockType(distance);
            updateDistanceText();
        } else if(fromUser) {
            Toast.makeText(this, R.string.set_rssi_failed, Toast.LENGTH_SHORT).show();
        }


        return result;
    }
}
