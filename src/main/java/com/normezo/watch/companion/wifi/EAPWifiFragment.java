/*
 * Hosts the EAP part of the add-network form: a type label that opens a method-choice dialog, and
 * a container holding the panel for the current method. onCreateView starts on PEAP, and
 * onTypeSelected swaps the panel and records the type. onVerifyTypeSelected forwards a phase-2
 * code to the panel, and collectUserInputInfo merges the panel's fields into one wifiInfo.
 * selectedType, currentEapFragment and wifiInfo.eapType must stay in step, because
 * collectUserInputInfo chooses which fields to copy from selectedType.
 */
package com.normezo.watch.companion.wifi;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.normezo.watch.companion.R;
import com.normezo.watch.hmwatchmanager.view.AlertDialogFragment;
import com.normezo.watch.util.Log;
import com.normezo.watch.wifi.WifiTypeInfo;

public class EAPWifiFragment extends Fragment {
    /**
     * Starts at 0 to match the PEAP panel that onCreateView installs, so picking PEAP first is a
     * no-op in onTypeSelected.
     */
    private int selectedType = 0;
    private AlertDialogFragment verifyDialog;
    /**
     * Null for SIM and AKA, which have no input panel.
     */
    private EAPBaseFragment currentEapFragment;
    private View rootView;
    private TextView eapTypeResult;
    /**
     * Accumulates the result: eapType is set on type changes, and the other fields are copied from
     * the panel when collected.
     */
    private WifiTypeInfo wifiInfo = new WifiTypeInfo();

    private void showEapTypeDialog() {
        // Builds a new dialog on each call; the field keeps it so onTypeSelected and the cancel
        // button can close it.
        verifyDialog = AlertDialogFragment.newInstance(AlertDialogFragment.STYLE_CONTENT_WITH_SINGLE_BUTTON);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        EAPTypeChoosingFragment choosingFragment = new EAPTypeChoosingFragment();
        verifyDialog.setContent(choosingFragment);
        verifyDialog.setNeutral(getString(R.string.btn_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyDialog.dismissAllowingStateLoss();
            }
        });
        verifyDialog.show(ft, "EAP type setting");
    }

    private void hideKeyBoard(){
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getActivity().getCurrentFocus();
        if (imm.isActive() && focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Returns the shared wifiInfo with the fields that suit selectedType copied from the panel.
     * Returns null for types 0 to 3 when no panel exists, and for -1 or any unknown type.
     */
    public WifiTypeInfo collectUserInputInfo(){
        switch (selectedType) {
            case 0: {
                if (currentEapFragment != null) {
                    WifiTypeInfo typeInfo = currentEapFragment.getWifiInputInfo();
                    // PEAP copies phase2Type, both identities and the password; the panel's
                    // phase2Type comes from its last setVerifyResult.
                    wifiInfo.phase2Type = typeInfo.phase2Type;
                    wifiInfo.id = typeInfo.id;
                    wifiInfo.anonymousId = typeInfo.anonymousId;
                    wifiInfo.password = typeInfo.password;

                    return wifiInfo;
                }
            }
            break;

            // TLS copies only the identity.
            case 1: {
                if (currentEapFragment != null) {
                    WifiTypeInfo typeInfo = currentEapFragment.getWifiInputInfo();
                    wifiInfo.id = typeInfo.id;
                    return wifiInfo;
                }
            }
            break;

            // TTLS copies the same four fields as PEAP. With no panel, control continues into the
            // type 3 block, whose identical null check also fails, so the result is null.
            case 2: {
                if (currentEapFragment != null) {
                    WifiTypeInfo typeInfo = currentEapFragment.getWifiInputInfo();
                    wifiInfo.phase2Type = typeInfo.phase2Type;
                    wifiInfo.id = typeInfo.id;
                    wifiInfo.anonymousId = typeInfo.anonymousId;
                    wifiInfo.password = typeInfo.password;

                    return wifiInfo;
                }
            }

            // The pwd type copies identity and password.
            case 3: {
                if (currentEapFragment != null) {
                    WifiTypeInfo typeInfo = currentEapFragment.getWifiInputInfo();
                    wifiInfo.id = typeInfo.id;
                    wifiInfo.password = typeInfo.password;
                    return wifiInfo;
                }
            }
            break;

            // SIM and AKA return wifiInfo with the eapType set by onTypeSelected; other fields
            // keep whatever earlier collections left there.
            case 4:
                return wifiInfo;
            case 5:
                return wifiInfo;
            case -1:
        }

        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(com.normezo.watch.hmwatchmanager.R.layout.fragment_wifi_eap_items, container, false);

        rootView.findViewById(com.normezo.watch.hmwatchmanager.R.id.eap_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyBoard();
                showEapTypeDialog();
            }
        });

        eapTypeResult = (TextView) rootView.findViewById(com.normezo.watch.hmwatchmanager.R.id.eap_type_result);
        // The label, the installed panel and wifiInfo all start on PEAP, which is why selectedType
        // starts at 0.
        eapTypeResult.setText(getString(com.normezo.watch.hmwatchmanager.R.string.peap));

        EAPPeapFragment eapPeapFragment = new EAPPeapFragment();
        // commit only schedules the transaction, so the panel's views appear later;
        // currentEapFragment is assigned straight away regardless.
        getFragmentManager().beginTransaction().replace(com.normezo.watch.hmwatchmanager.R.id.eap_container, eapPeapFragment).commit();
        currentEapFragment = eapPeapFragment;

        wifiInfo.eapType = 0;
        wifiInfo.phase2Type = 0;

        return rootView;
    }

    /**
     * Handles a chosen EAP index. It closes the choice dialog first. If the type changed, it then
     * sets container visibility, updates eapType, selectedType and the label, and installs a new
     * panel.
     */
    public void onTypeSelected(int type) {
        if (verifyDialog != null) {
            verifyDialog.dismissAllowingStateLoss();
        }

        // Picking the current type again keeps the existing panel and the text typed into it.
        if (type == selectedType) {
            return;
        }

        // Index 4 and above hides the container, and every smaller index, -1 included, shows it.
        // For 4 and 5 the old panel is only hidden, not removed.
        if(type >= 4){
            rootView.findViewById(com.normezo.watch.hmwatchmanager.R.id.eap_container).setVisibility(View.GONE);
        } else {
            rootView.findViewById(com.normezo.watch.hmwatchmanager.R.id.eap_container).setVisibility(View.VISIBLE);
        }

        switch (type) {
            case 0: {
                wifiInfo.eapType = 0;
                selectedType = 0;
                eapTypeResult.setText(getString(com.normezo.watch.hmwatchmanager.R.string.peap));

                // Each switch creates a new panel, so the new one starts with empty boxes and no
                // phase-2 choice.
                EAPPeapFragment eapPeapFragment = new EAPPeapFragment();
                getFragmentManager().beginTransaction().
                        replace(com.normezo.watch.hmwatchmanager.R.id.eap_container, eapPeapFragment).commit();
                currentEapFragment = eapPeapFragment;
            }
            break;

            case 1: {
                wifiInfo.eapType = 1;
                selectedType = 1;
                eapTypeResult.setText(getString(com.normezo.watch.hmwatchmanager.R.string.tls));
                EAPTlsFragment eapTlsFragment = new EAPTlsFragment();
                getFragmentManager().beginTransaction().
                        replace(com.normezo.watch.hmwatchmanager.R.id.eap_container, eapTlsFragment).commit();
                currentEapFragment = eapTlsFragment;
            }
            break;

            case 2: {
                wifiInfo.eapType = 2;
                selectedType = 2;
                eapTypeResult.setText(getString(com.normezo.watch.hmwatchmanager.R.string.ttls));
                EAPTtlsFragment eapTtlsFragment = new EAPTtlsFragment();
                getFragmentManager().beginTransaction().
                        replace(com.normezo.watch.hmwatchmanager.R.id.eap_container, eapTtlsFragment).commit();
                currentEapFragment = eapTtlsFragment;
            }
            break;

            case 3: {
                wifiInfo.eapType = 3;
                selectedType = 3;
                eapTypeResult.setText(getString(com.normezo.watch.hmwatchmanager.R.string.pwd));
                EAPPwdFragment eapPwdFragment = new EAPPwdFragment();
                getFragmentManager().beginTransaction().replace(com.normezo.watch.hmwatchmanager.R.id.eap_container, eapPwdFragment).commit();
                currentEapFragment = eapPwdFragment;
            }
            break;

            case 4:
                wifiInfo.eapType = 4;
                selectedType = 4;
                eapTypeResult.setText(getString(com.normezo.watch.hmwatchmanager.R.string.sim));
                // With no panel, onVerifyTypeSelected logs an error instead of forwarding.
                currentEapFragment = null;
                break;
            case 5:
                wifiInfo.eapType = 5;
                selectedType = 5;
                eapTypeResult.setText(getString(com.normezo.watch.hmwatchmanager.R.string.aka));
                currentEapFragment = null;
                break;
            // -1 changes only selectedType. The label, eapType and panel stay as they were, and
            // collectUserInputInfo then returns null.
            case -1:
                selectedType = -1;
                break;
            default:
                break;
        }
    }

    /**
     * Passes a phase-2 code to the current panel, which decides which codes it accepts; for SIM or
     * AKA only an error is logged.
     */
    public void onVerifyTypeSelected(int type){
        if (currentEapFragment != null) {
            currentEapFragment.setVerifyResult(type);
        } else {
            Log.e("EAPWifiFragment", "Set step 2 verify type error!");
        }
    }
}
