/*
 * Shows a single TipComponent that reports Bluetooth and watch-connection status as a loading,
 * success, warning or failure layout. State changes come from three sources: a Bluetooth state
 * broadcast receiver, RxBus connection events and a two-minute connect timeout on a Handler. All
 * three are set up in onCreate and torn down in onDestroy. Every display method resets the tip,
 * makes it visible and tells the listener first through notifyVisibleChange. A BLEStatueListener
 * must be set before onStart, because it supplies top-tip and unbind text and is queried without
 * null checks.
 */
package com.normezo.watch.companion.unlock;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.event.ConnectedEvent;
import com.normezo.watch.companion.event.DisconnectedEvent;
import com.normezo.watch.companion.util.Analytics;
import com.normezo.watch.companion.util.HelpUtil;
import com.normezo.watch.companion.util.RxBus;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.util.Log;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class BTStatusFragment extends Fragment {

    /**
     * Root view, created in onCreateView and null before then, so each display method checks it
     * before use.
     */
    private TipComponent tipComponent;

    /**
     * RxBus subscription made in onCreate and disposed in onDestroy.
     */
    private Disposable busSubscription;

    /**
     * Carries what=0 messages that trigger the connect-failed state. It is null before onCreate
     * and after onDestroy, and startTimeout and cancelTimeout do nothing then.
     */
    private Handler timeoutHandler = null;

    private BLEStatueListener listener;

    private BroadcastReceiver bluetoothReceiver;

    private void registerBluetoothReceiver() {
        bluetoothReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only STATE_ON and STATE_OFF are acted on. Transitional states and a missing
                // extra, which is read as ERROR, are ignored.
                if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                            BluetoothAdapter.ERROR);
                    if (state == BluetoothAdapter.STATE_ON) {
                        onBluetoothStateChange(true);
                    } else if (state == BluetoothAdapter.STATE_OFF) {
                        onBluetoothStateChange(false);
                    }
                }
            }
        };
        final IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered on the activity, so onDestroy must unregister this same receiver from it.
        getActivity().registerReceiver(bluetoothReceiver, filter);
    }

    /**
     * Chooses the view after a Bluetooth switch. Listener top tips come first, then an unbound
     * device shows the unbind warning. After that, on means connecting, which arms the timeout,
     * and off means the enable prompt.
     */
    public void onBluetoothStateChange(boolean isOpened) {
        if (isTopTipsVisible()) {
            showMIUITips();
            return;
        }

        if (isDeviceUnbound()) {
            showUnbind();
            return;
        }

        if (isOpened) {
            showConnecting();
        } else {
            showOpenBLE();
        }
    }

    private void showLoadingRes(int resId) {
        showLoading(getString(resId));
    }

    /**
     * Loading state: clears the previous tip and shows the title with a spinner. It does not arm
     * or cancel the timeout itself.
     */
    private void showLoading(CharSequence title) {
        if (tipComponent != null) {
            notifyVisibleChange(true);
            tipComponent.setVisibility(View.VISIBLE);
            tipComponent.clear();
            tipComponent.setTitle(title);
            tipComponent.startLoading();
        }
    }

    /**
     * Reports only real transitions by comparing against the current visibility, so it must run
     * before setVisibility. For example, showing a tip that is already VISIBLE sends nothing.
     * Callers must make sure tipComponent is not null.
     */
    private void notifyVisibleChange(boolean visable){
        if(listener != null){
            if( (visable && tipComponent.getVisibility() != View.VISIBLE)
                ||(!visable && tipComponent.getVisibility() != View.GONE)){
                listener.onVisibleChange(visable);
            }
        }
    }

    private void onConnected() {
        showSuccess();
    }

    private void showSuccessMessage(CharSequence str) {
        if (tipComponent != null) {
            notifyVisibleChange(true);
            tipComponent.setVisibility(View.VISIBLE);
            tipComponent.stopLoading();
            tipComponent.clear();
            tipComponent.setTitle(str);
            // The success message hides itself after 1500 ms, telling the listener before it sets
            // GONE.
            tipComponent.postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyVisibleChange(false);
                    tipComponent.setVisibility(View.GONE);
                }
            }, 1500);
        }
    }

    /**
     * Runs after a DisconnectedEvent. Unlike onStart, it does not consult top tips. When Bluetooth
     * is on and the device is bound and still connected, it leaves the current tip unchanged.
     */
    private void refreshState() {
        final boolean bluetoothOn = isBluetoothOn();
        if (!bluetoothOn) {
            showOpenBLE();
        } else {
            final boolean isUnbound = isDeviceUnbound();
            if (isUnbound) {
                showUnbind();
            } else if (!isConnected()) {
                showConnecting();
            }
        }
    }

    /**
     * Replaces whatever fragment sits in container id and commits. The caller still has to set the
     * listener before onStart runs.
     */
    public static BTStatusFragment create(int id, FragmentTransaction ft) {
        BTStatusFragment fragment = BTStatusFragment.newInstance();
        ft.replace(id, fragment);
        ft.commit();
        return fragment;
    }

    private boolean isDeviceUnbound() {
        return !DeviceManager.getManager(getActivity()).hasBoundDevice();
    }

    private boolean isTopTipsVisible(){
        // Asks the listener for a fresh TopTips on every check.
        return listener.setTopTips().visible;
    }

    /**
     * Returns true when there is no adapter or Bluetooth is already on. Otherwise it launches the
     * system enable request with request code 8193 and returns false, and the user's answer goes
     * to the activity's onActivityResult.
     */
    public static boolean enableBluetooth(Activity activity) {
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled()) {
                activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 8193);
                return false;
            }
        }
        return true;
    }

    public static boolean isBluetoothOn() {
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // False on devices without a Bluetooth adapter.
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    public static BTStatusFragment newInstance() {
        BTStatusFragment fragment = new BTStatusFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Arms a 120000 ms timeout unless one is already pending, so repeated showConnecting calls do
     * not push the deadline back.
     */
    private void startTimeout() {
        if (timeoutHandler != null) {
            if (!timeoutHandler.hasMessages(0)) {
                Message msg = new Message();
                msg.what = 0;
                timeoutHandler.sendMessageDelayed(msg, 120000);
            }
        }
    }

    private void cancelTimeout() {
        if (timeoutHandler != null) {
            // Drops any pending timeout so showConnectFailed will not appear.
            timeoutHandler.removeMessages(0);
        }
    }

    public boolean isConnected() {
        // True only when DeviceManager reports the bound device as connected.
        return DeviceManager.getManager(getActivity()).isBoundDeviceConnected();
    }

    public BTStatusFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ConnectedEvent shows success, which cancels the timeout. DisconnectedEvent re-evaluates
        // the state, and other bus events are only logged.
        busSubscription = RxBus.get()
                .toObservable()
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) {
                        Log.d("BTStatusFragment", "Event : " + o);
                        if (o instanceof ConnectedEvent) {
                            onConnected();
                        } else if(o instanceof DisconnectedEvent) {
                            refreshState();
                        }
                    }
                });

        // Created with no Looper argument, so it handles messages on the thread that calls
        // onCreate. Message what 0 is the connect timeout.
        timeoutHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // connecting timed out
                        showConnectFailed();
                        break;
                }
            }
        };

        registerBluetoothReceiver();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The tip starts as GONE, and onStart decides whether to show it.
        tipComponent = new TipComponent(getActivity());
        tipComponent.setVisibility(View.GONE);
        return tipComponent;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (tipComponent != null) {
            tipComponent.stopLoading();
        }

        if (busSubscription != null) {
            busSubscription.dispose();
            busSubscription = null;
        }

        if (timeoutHandler != null) {
            timeoutHandler.removeMessages(0);
            timeoutHandler = null;
        }

        // Pairs with the registration made in onCreate.
        getActivity().unregisterReceiver(bluetoothReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The analytics session is bounded by onResume and onPause.
        Analytics.endSession(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.startSession(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fails fast here, because isTopTipsVisible and showMIUITips call the listener without a
        // null check.
        if(listener == null){
            throw new NullPointerException("BLEStatueListener is null, you must call setBLEStatusListener()");
        }

        // Here Bluetooth off is checked before an unbound device, the reverse of
        // onBluetoothStateChange. A bound, connected device leaves the tip as it is.
        if (isTopTipsVisible()) {
            showMIUITips();
            return;
        }

        final boolean bluetoothOn = isBluetoothOn();
        if (!bluetoothOn) {
            showOpenBLE();
        } else {
            final boolean isUnbound = isDeviceUnbound();
            if (isUnbound) {
                showUnbind();
            } else if (!isConnected()) {
                showConnecting();
            }
        }
    }

    public void setBLEStatusListener(BLEStatueListener listener){
        // Null is ignored, so once a listener is set it cannot be cleared.
        if(listener != null){
            this.listener = listener;
        }
    }

    /**
     * The int overloads resolve string resources with getString, so they need the fragment
     * attached.
     */
    public void setFailed(int resId, int buttonRes, int icon, View.OnClickListener listener) {
        setFailed(getString(resId), getString(buttonRes), icon, listener);
    }

    public void setFailed(int resId, int subStringRes, int buttonRes, View.OnClickListener topClick, View.OnClickListener listener) {
        setFailed(getString(resId), getString(subStringRes), getString(buttonRes), topClick, listener);
    }

    public void setFailed(int resId, int buttonRes, View.OnClickListener listener) {
        setFailed(getString(resId), getString(buttonRes), listener);
    }

    /**
     * Failure layout with a caller-chosen icon, a title and one action button. It stops any
     * running spinner.
     */
    public void setFailed(CharSequence titleText, CharSequence buttonText, int icon, View.OnClickListener listener) {
        if (tipComponent != null) {
            notifyVisibleChange(true);
            tipComponent.setVisibility(View.VISIBLE);
            tipComponent.stopLoading();
            tipComponent.clear();
            tipComponent.setIcon(icon);
            tipComponent.setTitle(titleText);
            tipComponent.setButton(buttonText, listener);
        }
    }

    /**
     * Same as the overload above, but always with the link icon.
     */
    public void setFailed(CharSequence titleText, CharSequence buttonText, View.OnClickListener listener) {
        if (tipComponent != null) {
            notifyVisibleChange(true);
            tipComponent.setVisibility(View.VISIBLE);
            tipComponent.stopLoading();
            tipComponent.clear();
            tipComponent.setIcon(R.drawable.unlock_icon_link);
            tipComponent.setTitle(titleText);
            tipComponent.setButton(buttonText, listener);
        }
    }

    public void setFailed(CharSequence titleText, CharSequence subTitle, CharSequence buttonText,
                          View.OnClickListener topClick, View.OnClickListener listener) {
        if (tipComponent != null) {
            notifyVisibleChange(true);
            tipComponent.setVisibility(View.VISIBLE);
            tipComponent.stopLoading();
            tipComponent.clear();
            tipComponent.setIcon(R.drawable.unlock_icon_link);
            tipComponent.setTitle(titleText);
            tipComponent.setSubTitle(subTitle);
            // topClick makes the whole tip clickable, separately from the button's own listener.
            tipComponent.setOnClickListener(topClick);
            tipComponent.setButton(buttonText, listener);
        }
    }

    public void setSuccess(int resId) {
        showSuccessMessage(getString(resId));
    }

    /**
     * Shows only a title, with no icon or button, and leaves any pending timeout running.
     */
    public void setWarning(CharSequence warn) {
        if (tipComponent != null) {
            notifyVisibleChange(true);
            tipComponent.setVisibility(View.VISIBLE);
            tipComponent.clear();
            tipComponent.setTitle(warn);
        }
    }

    /**
     * Fired by the timeout. Tapping the tip calls HelpUtil.toHelpPage with 4, and the retry button
     * calls showConnecting, which arms the timeout again.
     */
    private void showConnectFailed() {
        setFailed(R.string.watch_connect_fail, R.string.click_tolook_for_help, R.string.retry,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HelpUtil.toHelpPage(getActivity(), 4);
                    }
                },
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showConnecting();
                    }
                });
    }

    /**
     * Shows the connecting spinner and arms the timeout.
     */
    public void showConnecting() {
        showLoadingRes(R.string.device_tip_connecting);
        startTimeout();
    }

    public void showMIUITips(){
        // The warning text comes from the listener's TopTips.
        setWarning(listener.setTopTips().text);
    }

    public void showOpenBLE() {
        // The button asks the system to turn Bluetooth on. Once that happens, the state broadcast
        // drives the next view through onBluetoothStateChange.
        setFailed(R.string.device_tip_ble_not_open, R.string.device_tip_bt_open, R.drawable.unlock_icon_bluetooth, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableBluetooth(getActivity());
            }
        });
        cancelTimeout();
    }

    public void showSuccess() {
        setSuccess(R.string.device_tip_connect_succeed);
        cancelTimeout();
    }

    public void showUnbind() {
        if(listener != null){
            // With no unbind text (null or empty, as the adapter returns), nothing changes and any
            // pending timeout keeps running.
            if(!TextUtils.isEmpty(listener.getUnbindStr())) {
                setWarning(listener.getUnbindStr());
                cancelTimeout();
            }
        }
    }

    /**
     * Host contract: the fragment receives visibility callbacks from it, asks it for unbind
     * warning text, and queries top-tip state on each check.
     */
    public interface BLEStatueListener{
        void onVisibleChange(boolean show);
        CharSequence getUnbindStr();
        TopTips setTopTips();
    }

    /**
     * Pair of a visibility flag and a text, set only in the constructor. The enclosing fragment
     * reads its private fields directly.
     */
    public static class TopTips{

        public TopTips(boolean visible, String text) {
            this.visible = visible;
            this.text = text;
        }

        private boolean visible;
        private String text;

    }
}
