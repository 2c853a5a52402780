/*
 * Dialog content listing PEAP phase-2 methods; each tap sends a code to
 * AddWifiActivity.setVerifyType.
 */
package com.normezo.watch.companion.wifi;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.normezo.watch.hmwatchmanager.R;

public class PEAPStep2VerifyTypeChoosingFragment extends Fragment {
    /**
     * Ignored unless the host is an AddWifiActivity; a detached fragment gives null, which fails
     * the instanceof test.
     */
    private void selectVerifyType(int index) {
        Activity activity = getActivity();
        if (activity instanceof AddWifiActivity) {
            ((AddWifiActivity) activity).setVerifyType(index);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wifi_peap_step2_verify, container, false);

        view.findViewById(R.id.type_none).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectVerifyType(0);
            }
        });

        // Codes skip 1 and 2 so the numbers match the TTLS list and the cases in
        // EAPPeapFragment.setVerifyResult: none 0, MSCHAPv2 3, GTC 4.
        view.findViewById(R.id.type_mschapv2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                selectVerifyType(3);
            }
        });

        view.findViewById(R.id.type_gtc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                selectVerifyType(4);
            }
        });
        return view;
    }
}
