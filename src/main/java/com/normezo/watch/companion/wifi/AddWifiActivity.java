/*
 * Screen where the user enters a Wi-Fi network name and picks a security type, then sends the
 * result to the watch as a WifiTypeInfo through the shared OtaTransportCmd. setEncodeType records
 * the chosen type in encodeType and currentFragment, swaps a password or EAP input fragment into a
 * container, and dismisses the selection dialog. setEAPType and setVerifyType forward later
 * choices to the EAP fragment. The commit button reads whichever fragment is current and sends
 * only when the transport reports a connection; on disconnection or bad input WifiAddHandler shows
 * an alert. Leaving by back arrow or back key tells the watch to cancel the add.
 */
package com.normezo.watch.companion.wifi;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.normezo.watch.companion.CompanionApplication;
import com.normezo.watch.companion.R;
import com.normezo.watch.companion.otaphone.service.OtaTransportCmd;
import com.normezo.watch.companion.ui.view.ActionbarLayout;
import com.normezo.watch.companion.util.DeviceCompatibility;
import com.normezo.watch.hmwatchmanager.view.AlertDialogFragment;
import com.normezo.watch.util.Log;
import com.normezo.watch.wifi.WifiTypeInfo;

public class AddWifiActivity extends Activity {

    /**
     * Security types, copied unchanged into WifiTypeInfo.ssidType on commit, so changing a value
     * changes what is sent.
     */
    public static final int NONE = 0;
    public static final int WEP = 1;
    public static final int WPA = 2;
    public static final int EAP = 3;

    /**
     * EAP method selections, recorded by setEAPType and forwarded to
     * EAPWifiFragment.onTypeSelected.
     */
    public static final int EAP_TYPE_NONE = -1;
    public static final int EAP_TYPE_PEAP = 0;
    public static final int EAP_TYPE_TLS = 1;
    public static final int EAP_TYPE_TTLS = 2;
    public static final int EAP_TYPE_PWD = 3;
    public static final int EAP_TYPE_SIM = 4;
    public static final int EAP_TYPE_AKA = 5;

    /**
     * Encode type before any choice has been made; commit treats it like NONE.
     */
    public static final int UNKNOWN = -1;

    /**
     * Phase-two verification choices, recorded by setVerifyType and forwarded to
     * EAPWifiFragment.onVerifyTypeSelected.
     */
    public static final int VERIFY_TYPE_NONE = 0;
    public static final int VERIFY_TYPE_PAP = 1;
    public static final int VERIFY_TYPE_MSCHAP = 2;
    public static final int VERIFY_TYPE_MSCHAPV2 = 3;
    public static final int VERIFY_TYPE_GTC = 4;

    /**
     * Static, so it is shared by every instance of this activity. onDestroy clears it, and each
     * use re-fetches it through getInstance when it is null.
     */
    private static OtaTransportCmd transportCmd;
    private EditText wifiNameEdit;
    private boolean initialized = true;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the activity, the
     * main thread, so the dialogs it shows are built on the UI thread.
     */
    private Handler handler = new WifiAddHandler();
    private Context context;
    private AlertDialogFragment dialogFragment;

    /**
     * Current security type set through setEncodeType; it drives the switch in the commit handler.
     */
    private int encodeType = UNKNOWN;
    private int eapType = UNKNOWN;
    private int verifyType = VERIFY_TYPE_NONE;

    /**
     * Fragment now in the input container: a WifiPasswordInputFragment for WEP or WPA, an
     * EAPWifiFragment for EAP, and null otherwise.
     */
    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.normezo.watch.hmwatchmanager.R.layout.activity_add_wifi);
        context = this;
        DeviceCompatibility.MIUI.setStatusBarDarkMode(this, true);
        CompanionApplication companionApplication = (CompanionApplication) this.getApplication();
        // Hands the application object a reference to this activity.
        companionApplication.setWifiActivity(this);
        transportCmd = OtaTransportCmd.getInstance(context);

        // When an SSID is passed in, the screen is later locked to that network with EAP
        // preselected.
        String currentSSID = getIntent().getStringExtra("ssid_value");

        ActionbarLayout actionbar = (ActionbarLayout) findViewById(com.normezo.watch.hmwatchmanager.R.id.actionbar);

        actionbar.setTitleText(getString(com.normezo.watch.hmwatchmanager.R.string.add_wifi));
        actionbar.setBackArrowClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared static field may have been cleared by another instance's onDestroy,
                // so it is re-fetched before use.
                if (transportCmd == null) {
                    transportCmd = OtaTransportCmd.getInstance(context);
                }
                if (transportCmd.isConnected()) {
                    // Tells the watch to abandon the pending add before the screen closes; skipped
                    // when not connected.
                    transportCmd.cmdCancelWifiAdd();
                }
                onBackPressed();
            }
        });

        View commitBtn = findViewById(com.normezo.watch.hmwatchmanager.R.id.image_commit);
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final WifiTypeInfo info = new WifiTypeInfo();

                info.ssid = wifiNameEdit.getText().toString();
                // Only ssid is set for every type; password and EAP fields are filled per type, so
                // a NONE network carries no password.
                switch (encodeType) {
                    // No choice yet is sent as an open network.
                    case UNKNOWN:
                    case NONE:
                        info.ssidType = NONE;
                        break;
                    case WEP:
                        info.ssidType = WEP;
                        if (currentFragment != null && currentFragment instanceof WifiPasswordInputFragment) {
                            WifiPasswordInputFragment fragment = (WifiPasswordInputFragment) currentFragment;
                            Log.i("AddWifiActivity", "wep get wifi password");
                            info.password = fragment.getPassword();
                        }
                        break;
                    case WPA:
                        info.ssidType = WPA;
                        if (currentFragment != null && currentFragment instanceof WifiPasswordInputFragment) {
                            WifiPasswordInputFragment fragment = (WifiPasswordInputFragment) currentFragment;
                            Log.i("AddWifiActivity", "wpa get wifi password");
                            info.password = fragment.getPassword();
                        } else {
                            handler.obtainMessage(1).sendToTarget();
                        }
                        break;
                    case EAP:
                        info.ssidType = EAP;

                        if (!(currentFragment instanceof EAPWifiFragment)) {
                            Log.e("AddWifiActivity", "EAP fragment not match!");
                            handler.obtainMessage(1).sendToTarget();
                        }

                        // A null result shows the input-error alert and returns before anything is
                        // sent, leaving the screen open for correction.
                        WifiTypeInfo eapInfo = ((EAPWifiFragment) currentFragment).collectUserInputInfo();
                        if (eapInfo != null) {
                            info.eapType = eapInfo.eapType;
                            info.phase2Type = eapInfo.phase2Type;
                            info.id = eapInfo.id;
                            info.anonymousId = eapInfo.anonymousId;
                            info.password = eapInfo.password;
                        } else {
                            handler.obtainMessage(1).sendToTarget();
                            return;
                        }
                        break;
                }

                if (transportCmd == null) {
                    transportCmd = OtaTransportCmd.getInstance(context);
                }

                // Sending and finish happen only when connected. When disconnected, the screen
                // stays open with its input and message 0 shows the disconnect alert.
                if (transportCmd.isConnected()) {
                    Log.e("AddWifiActivity", "channel connect info " + info.toString());
                    transportCmd.cmdSendHidenWifi(info);
                    finish();
                } else {
                    Log.e("AddWifiActivity", "channel disconnect Error!!");
                    handler.obtainMessage(0).sendToTarget();
                }
                Log.e("AddWifiActivity", "wifi info " + info.toString());
            }
        });

        wifiNameEdit = (EditText) findViewById(com.normezo.watch.hmwatchmanager.R.id.wifi_name_edit_box);
        View setEncodeTypeBtn = findViewById(com.normezo.watch.hmwatchmanager.R.id.set_encode_type);
        setEncodeTypeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                showEncodeTypeDialog();
            }
        });

        // Passing an SSID forces the EAP form and disables editing of the name, so the committed
        // ssid is the one passed in.
        if (currentSSID != null) {
            setEncodeType(EAP);
            wifiNameEdit.setText(currentSSID);
            wifiNameEdit.setEnabled(false);
        }


    }

    /**
     * Shows EncodeTypeSettingFragment inside a dialog whose only button cancels. The reference is
     * kept in dialogFragment so setEncodeType can dismiss the dialog once a type is set.
     */
    private void showEncodeTypeDialog() {
        dialogFragment = AlertDialogFragment.newInstance(AlertDialogFragment.STYLE_CONTENT_WITH_SINGLE_BUTTON);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        EncodeTypeSettingFragment encodeTypeSettingFragment = new EncodeTypeSettingFragment();
        dialogFragment.setContent(encodeTypeSettingFragment);

        dialogFragment.setNeutral(getString(R.string.btn_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss avoids the IllegalStateException a plain dismiss can
                // throw after the activity's state has been saved.
                dialogFragment.dismissAllowingStateLoss();
            }
        });

        dialogFragment.show(ft, "Encode setting");
    }

    /**
     * Hides the soft keyboard before the dialog opens. With no focused view there is no window
     * token to pass, so nothing is done.
     */
    private void hideKeyboard() {
        InputMethodManager imm =
                (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        View focus = this.getCurrentFocus();
        if (imm.isActive() && focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared static reference; a surviving instance reacquires it lazily on its
        // next use.
        transportCmd = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 limits the cancel to the first event of a held key. The event still
        // goes to super, so normal back handling closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (transportCmd == null) {
                transportCmd = OtaTransportCmd.getInstance(context);
            }
            if (transportCmd.isConnected()) {
                transportCmd.cmdCancelWifiAdd();
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Each call for WEP, WPA or EAP creates a fresh fragment and replaces the container's content,
     * so anything typed into the previous fragment is lost. UNKNOWN hides the container but leaves
     * the summary text unchanged. Any other value changes nothing except dismissing the dialog.
     */
    public void setEncodeType(int type) {
        TextView encodeTypeSummaryTxt = (TextView) findViewById(com.normezo.watch.hmwatchmanager.R.id.encode_type_result);
        View wifiPasswordFragmentContainer = findViewById(com.normezo.watch.hmwatchmanager.R.id.wifi_type_container);
        switch (type) {
            case UNKNOWN:
                encodeType = UNKNOWN;
                currentFragment = null;
                wifiPasswordFragmentContainer.setVisibility(View.GONE);
                break;

            case NONE:
                encodeType = NONE;
                encodeTypeSummaryTxt.setText(getString(com.normezo.watch.hmwatchmanager.R.string.encode_type_none));
                currentFragment = null;
                wifiPasswordFragmentContainer.setVisibility(View.GONE);
                break;

            case WEP:
                encodeType = WEP;
                encodeTypeSummaryTxt.setText(getString(com.normezo.watch.hmwatchmanager.R.string.encode_type_wep));
                wifiPasswordFragmentContainer.setVisibility(View.VISIBLE);
                WifiPasswordInputFragment wifiPasswordFragment = new WifiPasswordInputFragment();
                getFragmentManager().beginTransaction().replace(com.normezo.watch.hmwatchmanager.R.id.wifi_type_container, wifiPasswordFragment).commit();
                // currentFragment is set right after commit(), which runs asynchronously, so the
                // fragment may not be attached yet when this method returns.
                currentFragment = wifiPasswordFragment;
                break;

            case WPA:
                encodeType = WPA;
                encodeTypeSummaryTxt.setText(getString(com.normezo.watch.hmwatchmanager.R.string.encode_type_wpa));
                wifiPasswordFragmentContainer.setVisibility(View.VISIBLE);
                WifiPasswordInputFragment wifiPasswordFragment2 = new WifiPasswordInputFragment();
                getFragmentManager().beginTransaction().replace(com.normezo.watch.hmwatchmanager.R.id.wifi_type_container, wifiPasswordFragment2).commit();
                currentFragment = wifiPasswordFragment2;
                break;

            case EAP:
                encodeType = EAP;
                encodeTypeSummaryTxt.setText(getString(com.normezo.watch.hmwatchmanager.R.string.encode_type_eap));
                wifiPasswordFragmentContainer.setVisibility(View.VISIBLE);
                EAPWifiFragment eapWifiFragment = new EAPWifiFragment();
                getFragmentManager().beginTransaction().replace(com.normezo.watch.hmwatchmanager.R.id.wifi_type_container, eapWifiFragment).commit();
                currentFragment = eapWifiFragment;
                break;
        }
        // Closes the selection dialog after every call, whether or not the type was recognized;
        // dialogFragment is null when called from onCreate before any dialog exists.
        if (dialogFragment != null) {
            dialogFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Ignored unless the EAP form is showing, so eapType only records choices the fragment
     * actually received.
     */
    public void setEAPType(int type) {
        if (currentFragment instanceof EAPWifiFragment) {
            ((EAPWifiFragment) currentFragment).onTypeSelected(type);
            this.eapType = type;
        }
    }

    /**
     * Same guard as setEAPType, applied to the verification type.
     */
    public void setVerifyType(int type) {
        if (currentFragment instanceof EAPWifiFragment) {
            ((EAPWifiFragment) currentFragment).onVerifyTypeSelected(type);
            this.verifyType = type;
        }
    }


    /**
     * Message 0 shows the watch-disconnected alert and message 1 the input-error alert. Both are
     * non-cancelable and have one button that dismisses them. Any other code is only logged.
     */
    class WifiAddHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d("AddWifiActivity", " WifiAddHandler handle = " + msg.what);
            switch(msg.what) {
                case 0: {
                    final AlertDialogFragment fragment = AlertDialogFragment.newInstance(AlertDialogFragment.STYLE_SINGLE_BUTTON);
                    fragment.setMessage(getResources().getString(com.normezo.watch.hmwatchmanager.R.string.watch_disconnect));
                    fragment.setNeutral(getString(R.string.btn_enter), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fragment.dismiss();
                        }
                    });
                    fragment.setCancelable(false);
                    // A failure to show the dialog is logged instead of crashing the activity.
                    try {
                        fragment.show(getFragmentManager(), "PopUpDialog");
                    } catch (Exception e) {
                        Log.e("AddWifiActivity", "ShowDisconnectDialog Error!!", e, new Object[0]);
                    }
                    break;
                }

                case 1: {
                    final AlertDialogFragment fragment = AlertDialogFragment.newInstance(AlertDialogFragment.STYLE_SINGLE_BUTTON);
                    fragment.setMessage(getResources().getString(com.normezo.watch.hmwatchmanager.R.string.wifi_input_error));
                    fragment.setNeutral(getString(R.string.btn_enter), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fragment.dismiss();
                        }
                    });
                    fragment.setCancelable(false);
                    try {
                        fragment.show(getFragmentManager(), "PopUpDialog");
                    } catch (Exception e) {
                        Log.e("AddWifiActivity", "ShowDisconnectDialog Error!!", e, new Object[0]);
                    }
                    break;
                }


                default:
                    break;

            }
        }

    }
}
