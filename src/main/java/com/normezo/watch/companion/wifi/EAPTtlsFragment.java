/*
 * Collects TTLS credentials: identity, anonymous identity and password from edit boxes, plus a
 * phase-2 method from a five-entry dialog. The button hides the keyboard and opens the dialog,
 * whose list reports the pick to the hosting activity. setVerifyResult, reached through
 * EAPWifiFragment.onVerifyTypeSelected, closes the dialog, stores the code in wifiInfo and labels
 * it. getWifiInputInfo adds the typed text to that same object.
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

public class EAPTtlsFragment extends EAPBaseFragment {
    private AlertDialogFragment verifyDialog;
    private TextView verifyResultText;
    /**
     * Shared by setVerifyResult, which fills phase2Type, and getWifiInputInfo, which fills the
     * text fields, so the returned object carries both.
     */
    private WifiTypeInfo wifiInfo = new WifiTypeInfo();

    private EditText idEditText;
    private EditText anonymousIdEditText;
    private EditText passwordEditText;

    @Override
    public WifiTypeInfo getWifiInputInfo() {
        // Valid only after onCreateView has bound the three boxes; the same instance is returned
        // on every call.
        wifiInfo.id = idEditText.getText().toString();
        wifiInfo.anonymousId = anonymousIdEditText.getText().toString();
        wifiInfo.password = passwordEditText.getText().toString();

        return wifiInfo;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout shared with the PEAP panel, so the view ids are the same there.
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
        // Closes the choice dialog first, so it goes away even when the code is not one of those
        // listed below.
        if (verifyDialog != null) {
            verifyDialog.dismissAllowingStateLoss();
        }

        // Codes 0 to 4 each store the same number as phase2Type and show a label. For example, 2
        // stores 2 and shows MSCHAP. Any other code changes nothing.
        switch (type) {
            case 0:
                wifiInfo.phase2Type = 0;
                verifyResultText.setText(getString(R.string.none));
                break;

            case 1:
                wifiInfo.phase2Type = 1;
                verifyResultText.setText(getString(R.string.PAP));
                break;

            case 2:
                wifiInfo.phase2Type = 2;
                verifyResultText.setText(getString(R.string.MSCHAP));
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
        // Each click makes a new dialog; the field keeps the latest one so setVerifyResult and the
        // cancel button can dismiss it.
        verifyDialog = AlertDialogFragment.newInstance(AlertDialogFragment.STYLE_CONTENT_WITH_SINGLE_BUTTON);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        TTLSStep2VerifyTypeChoosingFragment choosingFragment = new TTLSStep2VerifyTypeChoosingFragment();
        verifyDialog.setContent(choosingFragment);
        verifyDialog.setNeutral(getString(com.normezo.watch.companion.R.string.btn_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyDialog.dismissAllowingStateLoss();
            }
        });
        verifyDialog.show(ft, "TTLS step 2 verify type setting");
    }
}
