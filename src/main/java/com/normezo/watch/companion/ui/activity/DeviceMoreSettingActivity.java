/*
 * Shows extra settings for one device, looked up in DeviceManager by the "Device" intent extra; if
 * none matches, onCreate stops after setting the layout, with no views wired and no subscription.
 * The public click handlers open unbinding, notification test, dev channel, rename and ROM update
 * flows. The ROM check needs a network and a connected current device, shows a non-cancelable
 * dialog while RomUpgradeHelper checks asynchronously, then warns about an old ROM, opens
 * RomUpdateActivity or reports it is up to date. An RxBus subscription returns to the main page
 * with a cleared task once a device is unbound, and onDestroy disposes it and releases
 * UnbindHelper.
 */
package com.normezo.watch.companion.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.normezo.watch.companion.bind.UnbindHelper;
import com.normezo.watch.companion.config.Config;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.device.DeviceUtil;
import com.normezo.watch.companion.event.DeviceUnboundEvent;
import com.normezo.watch.companion.initial.InitialState;
import com.normezo.watch.companion.notification.NotificationTestActivity;
import com.normezo.watch.companion.settings.devchannel.DevChannelActivity;
import com.normezo.watch.companion.ui.view.ActionbarLayout;
import com.normezo.watch.companion.update.RomUpgradeHelper;
import com.normezo.watch.companion.util.Analytics;
import com.normezo.watch.companion.util.DeviceCompatibility;
import com.normezo.watch.companion.util.NetworkUtil;
import com.normezo.watch.companion.util.RxBus;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.hmwatchmanager.view.AlertDialogFragment;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Log;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class DeviceMoreSettingActivity extends Activity {

    /**
     * Resolved once in onCreate from the intent extra.
     */
    private Device device;

    private View maskView;

    private AlertDialogFragment checkingDialog;

    /**
     * Same object as this, kept so the anonymous observer and listeners can reach the activity
     * without qualifying this.
     */
    private Activity activity;

    /**
     * Stays null when onCreate returns early, hence the null check in onDestroy.
     */
    private Disposable unbindSubscription;

    /**
     * Created on the first unbind click and reused for later ones.
     */
    private Transporter transporter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_device_more_setting);
        DeviceCompatibility.MIUI.setStatusBarDarkMode(this,true);
        // The key is the address string that DeviceListActivity puts under this same extra name.
        String deviceId = getIntent().getStringExtra("Device");
        device = DeviceManager.getManager(this).find(deviceId);
        // With no device, onCreate only logs and returns, leaving the layout without action bar
        // setup, dev channel rule, mask state or unbind listener.
        if (device == null) {
            Log.w("UI-DeviceMoreSettingActivity","No Device for : " + deviceId + ", Abort!!");
            return;
        }
        Log.d("UI-DeviceMoreSettingActivity","Device : " + device);
        initViews();
        subscribeUnbindEvent();
    }

    public void onSettingUnbindClick(View view) {
        if (transporter == null) {
            transporter = Transporter.get(this, "com.normezo.watch.companion");
        }
        UnbindHelper.showUnbindConfirmDialog(this, device, transporter);
        Analytics.event(this,"UnbindWatch");
    }

    public void onSettingNotificationTestClick(View view) {
        startActivity(new Intent(this, NotificationTestActivity.class));
    }

    public void onSettingPreviewClick(View view) {
        startActivity(new Intent(this, DevChannelActivity.class));
    }

    /**
     * The rename screen is keyed by CPU id under "device_id", unlike the address used to open this
     * screen.
     */
    public void onSettingDeviceNameClick(View view) {
        Intent intent = new Intent(this,SetDeviceNameActivity.class);
        intent.putExtra("device_id",device.getCpuId());
        startActivity(intent);
    }

    public void onSettingRomUpdateClick(View view) {
        // The offline check comes first, so without a network no dialog is shown and no device is
        // looked up.
        if(!NetworkUtil.isOnline(this)){
            Toast.makeText(activity,R.string.network_unavailable,Toast.LENGTH_SHORT).show();
            return;
        }
        // The check uses the manager's current device, not necessarily the device this screen was
        // opened for.
        Device currentDevice = DeviceManager.getManager(this).getCurrentDevice();
        if (currentDevice != null && currentDevice.isConnected()) {
            // The checking dialog is shown before the async call and is dismissed in onNext or onError.
            // onError also reports the exception.
            showCheckingUpdateDialog();
            RomUpgradeHelper.getHelper(this).checkRomNeedUpgradeAsync(new Observer<Boolean>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(Boolean needUpdate) {
                    // Three outcomes: update needed but no auto update shows the old-ROM dialog;
                    // update needed with auto update opens RomUpdateActivity with the last version
                    // and update info; otherwise a toast says it is up to date.
                    if (needUpdate) {
                        //Support OTA?
                        if (!DeviceUtil.isRomSupportAutoUpdate(activity)) {
                            showRomOldDialog();
                        } else {
                            RomUpdateActivity.to(activity, RomUpgradeHelper.getHelper(activity).getLastRomUpdateVersion(),
                                    RomUpgradeHelper.getHelper(activity).getUpdateInfo());
                        }
                    } else {
                        Toast.makeText(DeviceMoreSettingActivity.this,getString(R.string.update_up_to_date),Toast.LENGTH_SHORT).show();
                    }
                    // Dismissed after the chosen outcome has started, whether or not an update was
                    // found.
                    dismissCheckingUpdateDialog();
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    // Wraps the Throwable in an Exception before reporting it; no message is shown
                    // to the user.
                    Analytics.exception(DeviceMoreSettingActivity.this,new Exception(e));
                    dismissCheckingUpdateDialog();
                }

                @Override
                public void onComplete() {

                }
            });
        } else {
            Toast.makeText(activity,R.string.unbind_disconnected, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbindSubscription != null) {
            unbindSubscription.dispose();
            unbindSubscription = null;
        }
        UnbindHelper.release();
    }

    private void initViews() {
        ActionbarLayout actionbarLayout = (ActionbarLayout) findViewById(R.id.actionbar);
        actionbarLayout.setTitleText(getString(R.string.more_settings));
        actionbarLayout.setBackArrowClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Hidden for oversea builds and for Huanghe models; e.g. a domestic build with a
        // non-Huanghe device keeps the row.
        if(!isDevChannelSupported(device)){
            findViewById(R.id.setting_dev_channel).setVisibility(View.GONE);
        }
        maskView = findViewById(R.id.mask_view);
        // The mask is shown only if the device is disconnected at creation time; nothing here
        // updates it later.
        maskView.setVisibility(device.isConnected() ? View.GONE : View.VISIBLE);
    }

    private boolean isDevChannelSupported(Device device){
        return !Config.isOversea() && !DeviceUtil.isModelHuanghe(device);
    }

    private void subscribeUnbindEvent() {
        // Any DeviceUnboundEvent counts, whichever device it concerns, and the activity leaves by
        // opening the main page with a cleared task rather than calling finish.
        unbindSubscription = RxBus.get().toObservable().subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object o) {
                if (o instanceof DeviceUnboundEvent) {
                    Log.i("UI-DeviceMoreSettingActivity","OnDeviceUnbound : To finish this!!");
                    InitialState.toMainPageClearTask(DeviceMoreSettingActivity.this);
                }
            }
        });
    }

    private void showRomOldDialog() {
        // Not cancelable, so only the neutral button closes it.
        final AlertDialogFragment dialog = AlertDialogFragment.newInstance(4);
        dialog.setTitle(getString(R.string.watch_rom_old));
        dialog.setMessage(getString(R.string.watch_rom_old_tips));
        dialog.setCancelable(false);
        dialog.setNeutral(getString(com.normezo.watch.companion.R.string.btn_known), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show(getFragmentManager(), "");
    }

    private void showCheckingUpdateDialog() {
        // Built once and reused; later checks only show it again.
        if(checkingDialog == null){
            checkingDialog = AlertDialogFragment.newInstance(2);
            checkingDialog.setMessage(getString(R.string.update_checking));
            checkingDialog.setCancelable(false);
        }
        checkingDialog.show(getFragmentManager(),"CheckingUpdate");
    }

    private void dismissCheckingUpdateDialog() {
        // Does nothing if the dialog was never built or is not visible; dismissAllowingStateLoss
        // permits dismissal after state has been saved, and any exception is printed rather than
        // rethrown.
        if(checkingDialog != null && checkingDialog.isVisible()){
            try {
                checkingDialog.dismissAllowingStateLoss();
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }
}
