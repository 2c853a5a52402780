/*
 * Collects an identity and a password for EAP type 3 from two edit boxes and hands them back
 * through getWifiInputInfo; there is no phase-2 choice.
 */
package com.normezo.watch.companion.wifi;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.wifi.WifiTypeInfo;

public class EAPPwdFragment extends EAPBaseFragment {
    private WifiTypeInfo wifiInfo = new WifiTypeInfo();
    private EditText idEditText;
    private EditText passwordEditText;

    @Override
    public WifiTypeInfo getWifiInputInfo() {
        // Overwrites only id and password on the same reused wifiInfo each call; the boxes exist
        // only after onCreateView.
        wifiInfo.id = idEditText.getText().toString();
        wifiInfo.password = passwordEditText.getText().toString();

        return wifiInfo;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wifi_eap_pwd, container, false);
        idEditText = (EditText) view.findViewById(R.id.id_edit_box);
        passwordEditText = (EditText) view.findViewById(R.id.pwd_edit_box);
        return view;
    }
}
