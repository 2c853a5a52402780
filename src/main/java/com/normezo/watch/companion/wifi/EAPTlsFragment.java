/*
 * Collects only an identity for EAP type 1 and returns it through getWifiInputInfo, with no
 * password or phase-2 field.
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

public class EAPTlsFragment extends EAPBaseFragment {
    private WifiTypeInfo wifiInfo = new WifiTypeInfo();
    private EditText idEditText;

    @Override
    public WifiTypeInfo getWifiInputInfo() {
        // Refreshes id from the box on every call and returns the one reused object; other fields
        // stay as that object was built.
        wifiInfo.id = idEditText.getText().toString();
        return wifiInfo;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wifi_eap_tls, container, false);

        idEditText = (EditText) view.findViewById(R.id.id_edit_box);
        return view;
    }
}
