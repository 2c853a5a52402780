/*
 * Runs a file screen for a connected watch, with two fragments: a file explorer and a transfer
 * list. The header shows either a transfer-list button or a clear-all button. Every page change
 * goes through switchPage, which hides one fragment, shows the other and animates the header.
 * currentPage then decides what back and the header clicks do. Button enablement follows task
 * callbacks from PhoneWifiFtpUtil, device events from RxBus and a device-state check on each
 * resume. The phone FTP helper is set up in onCreate before the views register the callback, and
 * is released in onDestroy along with the watch access point and FTP.
 */
package com.normezo.watch.companion.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.event.ConnectedEvent;
import com.normezo.watch.companion.event.DeviceUnboundEvent;
import com.normezo.watch.companion.event.DisconnectedEvent;
import com.normezo.watch.companion.util.DeviceCompatibility;
import com.normezo.watch.companion.util.RxBus;
import com.normezo.watch.companion.wififtp.FTPCallbackAdaptor;
import com.normezo.watch.companion.wififtp.FileManagerFragment;
import com.normezo.watch.companion.wififtp.FtpTransferListFragment;
import com.normezo.watch.companion.wififtp.PhoneWifiFtpUtil;
import com.normezo.watch.companion.wififtp.WatchWifiFtpUtil;
import com.normezo.watch.hmwatchmanager.R;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class FileManagerActivity extends Activity {
    /**
     * Page ids are only compared with == and in switch cases, so any two distinct values work.
     */
    private final int EXPLORER_PAGE = 5105;
    private final int TRANSFER_LIST_PAGE = 5108;

    /**
     * Starts on the explorer page, so the switchPage(EXPLORER_PAGE) call in initViews returns at
     * its first check.
     */
    private int currentPage = EXPLORER_PAGE;

    private FrameLayout rootLayout;
    private TextView titleView;
    private View transListContainer;
    private ImageView transListButton;
    private View clearAllButton;
    private View newPointView;

    private Disposable busSubscription;

    private void initViews() {
        rootLayout = (FrameLayout) findViewById(R.id.file_manager_root);
        titleView = (TextView) findViewById(R.id.textview_title);
        titleView.setText(getString(R.string.file_manager));
        titleView.setVisibility(View.VISIBLE);

        transListContainer = findViewById(R.id.btn_trans_list_container);
        transListButton = (ImageView) findViewById(R.id.btn_trans_list);
        newPointView = findViewById(R.id.ftp_new_point);
        // Both header buttons start disabled until a task is added or a connection is reported.
        transListButton.setEnabled(false);

        clearAllButton = findViewById(R.id.btn_clear_all);
        clearAllButton.setEnabled(false);

        switchPage(EXPLORER_PAGE);

        // PhoneWifiFtpUtil.get() is used here without a null check, so init in onCreate must
        // already have run.
        PhoneWifiFtpUtil.get().registerFTPCallback(ftpCallback);
        FragmentManager fm = getFragmentManager();
        FileManagerFragment fg = (FileManagerFragment) fm.findFragmentById(R.id.fg_file_explorer);
        // The explorer fragment is looked up by id and cast without a null check, so the layout
        // must contain it before it is given the root layout, the transfer-list button and the dot
        // view.
        fg.setAnimationView(rootLayout, transListButton, newPointView);
    }

    /**
     * Only ever disables. When PhoneWifiFtpUtil reports zero tasks, it turns off both buttons,
     * dims clear-all to half opacity and hides the dot. With tasks present it changes nothing,
     * because enabling is left to onTaskAdd and handleConnected.
     */
    private void refreshTaskControls() {
        PhoneWifiFtpUtil ftpUtil = PhoneWifiFtpUtil.get();
        if (ftpUtil != null) {
            if (ftpUtil.getTaskCount() == 0) {
                if (transListButton.isEnabled()) {
                    transListButton.setEnabled(false);
                }

                if (clearAllButton.isEnabled()) {
                    clearAllButton.setEnabled(false);
                    clearAllButton.setAlpha(0.5f);
                }

                if (newPointView.getVisibility() == View.VISIBLE) {
                    newPointView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Adding a task enables both buttons directly. Removals and state changes recheck the task
     * count, so the controls switch off once the list is empty.
     */
    private FTPCallbackAdaptor ftpCallback = new FTPCallbackAdaptor() {
        @Override
        public void onTaskAdd(PhoneWifiFtpUtil.TransferTask task) {
            if (!transListButton.isEnabled()) {
                transListButton.setEnabled(true);
            }
            if (!clearAllButton.isEnabled()) {
                clearAllButton.setEnabled(true);
            }
        }

        @Override
        public void onTaskRemove(PhoneWifiFtpUtil.TransferTask task) {
            refreshTaskControls();
        }

        @Override
        public void onTaskStateChanged(PhoneWifiFtpUtil.TransferTask task) {
            refreshTaskControls();
        }
    };

    private void switchPage(int page) {
        // A call for the page already shown returns here with no transaction, animation or title
        // change; for example, handleDisconnected on the explorer page only updates the buttons.
        if (page == this.currentPage) return;

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        // Both fragments are looked up on every call and null-checked, so a missing one is simply
        // skipped rather than shown or hidden.
        Fragment explorerFragment = fm.findFragmentById(R.id.fg_file_explorer);
        Fragment transferListFragment = fm.findFragmentById(R.id.fg_file_transfer_list);
        switch (page) {
            case EXPLORER_PAGE:
                if (transferListFragment != null) {
                    ft.hide(transferListFragment);
                }
                if (explorerFragment != null) {
                    ft.show(explorerFragment);
                }

                // Clear-all shrinks and fades out over 100 ms, is then removed from layout, and
                // the transfer-list container grows back in over another 100 ms, so the header
                // swap takes about 200 ms.
                clearAllButton.animate()
                        .scaleX(0f).scaleY(0f).alpha(0f)
                        .setDuration(100)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                clearAllButton.setVisibility(View.GONE);
                                transListContainer.setVisibility(View.VISIBLE);
                                transListContainer.animate()
                                        .scaleX(1f).scaleY(1f).alpha(1f)
                                        .setDuration(100).start();
                            }
                        }).start();

                // The title fades out and changes its text only once invisible, then fades back
                // in, which hides the text swap.
                titleView.animate().alpha(0f).setDuration(100)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                titleView.setText(getString(R.string.file_manager));
                                titleView.animate().alpha(1f).setDuration(100).start();
                            }
                        }).start();
                break;
            case TRANSFER_LIST_PAGE:
                if (explorerFragment != null) {
                    ft.hide(explorerFragment);
                }
                if (transferListFragment != null) {
                    ft.show(transferListFragment);
                }

                // Opening the transfer list hides the dot.
                if (newPointView.getVisibility() == View.VISIBLE) {
                    newPointView.setVisibility(View.INVISIBLE);
                }

                transListContainer.animate()
                        .scaleX(0f).scaleY(0f).alpha(0f)
                        .setDuration(100)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                transListContainer.setVisibility(View.GONE);
                                clearAllButton.setVisibility(View.VISIBLE);
                                clearAllButton.animate()
                                        .scaleX(1f).scaleY(1f).alpha(1f)
                                        .setDuration(100).start();
                            }
                        }).start();

                titleView.animate().alpha(0f).setDuration(100)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                titleView.setText(getString(R.string.file_manager_title_translist));
                                titleView.animate().alpha(1f).setDuration(100).start();
                            }
                        }).start();
                break;
        }

        try {
            // commitAllowingStateLoss lets the page change go through even after the activity
            // state has been saved. This matters because bus events and onResume can call
            // switchPage. Any exception is only logged, and currentPage is still updated below.
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.currentPage = page;
    }

    private void subscribeEvents() {
        // Every bus object reaches this consumer, and anything other than the three event types is
        // ignored. The Disposable is kept so onDestroy can stop delivery.
        busSubscription = RxBus.get().toObservable().subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object o) {
                if (o instanceof DisconnectedEvent) {
                    Device currentDevice = DeviceManager.getManager(FileManagerActivity.this).getCurrentDevice();
                    // A disconnect with no current device is skipped. That state is handled
                    // through DeviceUnboundEvent and checkDeviceState instead.
                    if (currentDevice == null) return;
                    handleDisconnected();
                } else if (o instanceof ConnectedEvent) {
                    handleConnected();
                } else if (o instanceof DeviceUnboundEvent) {
                    handleUnbound();
                }
            }
        });
    }

    private void handleConnected() {
        // Enables both buttons, then refreshTaskControls turns them off again if the task count is
        // zero. After a connect they therefore stay enabled only while tasks exist.
        if (transListButton.isEnabled() == false) {
            transListButton.setEnabled(true);
        }
        if (clearAllButton.isEnabled() == false) {
            clearAllButton.setEnabled(true);
        }
        refreshTaskControls();
        FileManagerFragment explorer = (FileManagerFragment) getFragmentManager()
                .findFragmentById(R.id.fg_file_explorer);
        explorer.onConnected();
    }

    private void handleDisconnected() {
        // Returns to the explorer before disabling the buttons, so the transfer list is not left
        // showing with its clear-all button disabled.
        switchPage(EXPLORER_PAGE);
        if (transListButton.isEnabled()) {
            transListButton.setEnabled(false);
        }
        if (clearAllButton.isEnabled()) {
            clearAllButton.setEnabled(false);
        }
        FileManagerFragment explorer = (FileManagerFragment) getFragmentManager()
                .findFragmentById(R.id.fg_file_explorer);
        explorer.onDisconnected();
    }

    private void handleUnbound() {
        // Follows the same steps as a disconnect, but tells the explorer it was unbound.
        switchPage(EXPLORER_PAGE);
        if (transListButton.isEnabled()) {
            transListButton.setEnabled(false);
        }
        if (clearAllButton.isEnabled()) {
            clearAllButton.setEnabled(false);
        }
        FileManagerFragment explorer = (FileManagerFragment) getFragmentManager()
                .findFragmentById(R.id.fg_file_explorer);
        explorer.onUnbound();
    }

    /**
     * Maps device state onto one of the three handlers: no current device means unbound, otherwise
     * isConnected picks connected or disconnected. It runs on every resume, so the screen matches
     * the device each time it returns to the foreground.
     */
    public void checkDeviceState() {
        Device device = DeviceManager.getManager(this).getCurrentDevice();
        if (device != null) {
            if (device.isConnected()) {
                handleConnected();
            } else {
                handleDisconnected();
            }
        } else {
            handleUnbound();
        }
    }

    @Override
    public void onBackPressed() {
        // On the transfer list, back returns to the explorer instead of closing the activity.
        switch (this.currentPage) {
            case EXPLORER_PAGE:
                super.onBackPressed();
                break;
            case TRANSFER_LIST_PAGE:
                switchPage(EXPLORER_PAGE);
                break;
        }
    }

    /**
     * Public with a single View parameter, the form Android uses for click handlers named in
     * layout XML; the two handlers below have the same shape.
     */
    public void onBackPressedInternal(View v) {
        onBackPressed();
    }

    /**
     * Acts only on the transfer-list page, where it forwards to that fragment's remove-all header
     * action.
     */
    public void onClearAllBtnClick(View v) {
        switch (this.currentPage) {
            case TRANSFER_LIST_PAGE:
                FragmentManager mgr = getFragmentManager();
                FtpTransferListFragment fg = (FtpTransferListFragment)
                        mgr.findFragmentById(R.id.fg_file_transfer_list);
                fg.onHeaderRemoveBtnClick();
                break;
        }
    }

    public void onTransferListBtnClick(View v) {
        switch (this.currentPage) {
            case EXPLORER_PAGE:
                switchPage(TRANSFER_LIST_PAGE);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must come before initViews, which registers the FTP callback through
        // PhoneWifiFtpUtil.get().
        PhoneWifiFtpUtil.init(this);
        setContentView(R.layout.activity_file_manager);
        DeviceCompatibility.MIUI.setStatusBarDarkMode(this, true);
        initViews();
        subscribeEvents();
    }

    @Override
    protected void onDestroy() {
        // Turns off the watch access point and FTP, releases the phone helper, and disposes the
        // bus subscription before the superclass teardown.
        WatchWifiFtpUtil.get().disableWifiAP();
        WatchWifiFtpUtil.get().disableFTP();
        PhoneWifiFtpUtil.release();
        busSubscription.dispose();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkDeviceState();
    }
}
