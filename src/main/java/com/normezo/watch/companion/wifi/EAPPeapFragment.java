/*
 * Collects PEAP credentials: identity, anonymous identity and password from edit boxes, plus a
 * phase-2 method picked in a dialog. The button hides the keyboard and opens that dialog, whose
 * list reports the pick to the hosting activity. setVerifyResult, reached through
 * EAPWifiFragment.onVerifyTypeSelected, closes the dialog, stores the code in wifiInfo and shows
 * its name. getWifiInputInfo later adds the typed text to that same object.
 */
package com.normezo.watch.companion.wifi;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.hmwatchmanager.view.AlertDialogFragment;
import com.normezo.watch.wifi.WifiTypeInfo;

public class EAPPeapFragment extends EAPBaseFragment {
    private AlertDialogFragment verifyDialog;
    private TextView verifyResultText;
    /**
     * One object for the fragment's life: setVerifyResult writes phase2Type into it and
     * getWifiInputInfo writes the text fields, so the two calls build a single result.
     */
    private WifiTypeInfo wifiInfo = new WifiTypeInfo();
    private EditText idEditText;
    private EditText anonymousIdEditText;
    private EditText passwordEditText;
    // In case of peap, this interface return a wifiInfo without eap type parameter.

    @Override
    public WifiTypeInfo getWifiInputInfo() {

        // Needs onCreateView to have run first, since the boxes are bound there; an empty box
        // gives an empty string.
        wifiInfo.id = idEditText.getText().toString();
        wifiInfo.anonymousId = anonymousIdEditText.getText().toString();
        wifiInfo.password = passwordEditText.getText().toString();

        return wifiInfo;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same layout as the TTLS panel; only the choice dialog differs.
        View view = inflater.inflate(R.layout.fragment_wifi_eap_peap_ttls, container, false);

        view.findViewById(R.id.step_two_verify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyBoard();
                showStep2VerifyDialog();
            }
        });

        verifyResultText = (TextView) view.findViewById(R.id.step2_verify_result);
        idEditText = (EditText) view.findViewById(R.id.id_edit_box);
        anonymousIdEditText = (EditText) view.findViewById(R.id.anonymous_id_edit_box);
        passwordEditText = (EditText) view.findViewById(R.id.pwd_edit_box);
        return view;
    }

    @Override
    public void setVerifyResult(int type) {
        if (verifyDialog != null) {
            verifyDialog.dismissAllowingStateLoss();
        }

        // Only codes 0, 3 and 4 are handled. Any other code leaves phase2Type and the label as
        // they were, though the dialog has already been closed. For example, code 3 stores 3 and
        // shows the MSCHAPII string.
        switch (type) {
            case 0:
                wifiInfo.phase2Type = 0;
                verifyResultText.setText(getString(R.string.none));
                break;

            case 3:
                wifiInfo.phase2Type = 3;
                verifyResultText.setText(getString(R.string.MSCHAPII));
                break;

            case 4:
                wifiInfo.phase2Type = 4;
                verifyResultText.setText(getString(R.string.GTC));
                break;
        }
    }

    @Override
    protected void showStep2VerifyDialog() {
        // A new dialog is built on each click and kept in verifyDialog, so setVerifyResult and the
        // cancel button can close it.
        verifyDialog = AlertDialogFragment.newInstance(AlertDialogFragment.STYLE_CONTENT_WITH_SINGLE_BUTTON);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        PEAPStep2VerifyTypeChoosingFragment choosingFragment = new PEAPStep2VerifyTypeChoosingFragment();
        verifyDialog.setContent(choosingFragment);
        verifyDialog.setNeutral(getString(com.normezo.watch.companion.R.string.btn_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyDialog.dismissAllowingStateLoss();
            }
        });
        verifyDialog.show(ft, "PEAP step 2 verify type setting");
    }
}
