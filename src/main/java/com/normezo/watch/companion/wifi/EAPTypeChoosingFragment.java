/*
 * Shows the list of EAP methods as dialog content and turns each tap into an index from 0 to 5,
 * passed to AddWifiActivity.setEAPType. The indices match the cases in
 * EAPWifiFragment.onTypeSelected.
 */
package com.normezo.watch.companion.wifi;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.normezo.watch.hmwatchmanager.R;

public class EAPTypeChoosingFragment extends Fragment {
    /**
     * Forwards the index only when the host is an AddWifiActivity. When the host is another
     * activity, or the fragment is detached and getActivity gives null, instanceof is false and
     * the tap is ignored.
     */
    private void selectEapType(int index) {
        Activity activity = getActivity();
        if (activity instanceof AddWifiActivity) {
            ((AddWifiActivity) activity).setEAPType(index);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wifi_eap_types, container, false);

        // The mapping is fixed: PEAP 0, TLS 1, TTLS 2, pwd 3, SIM 4, AKA 5. Changing it means
        // changing the switches in EAPWifiFragment as well.
        view.findViewById(R.id.type_peap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectEapType(0);
            }
        });

        view.findViewById(R.id.type_tls).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectEapType(1);
            }
        });

        view.findViewById(R.id.type_ttls).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectEapType(2);
            }
        });

        view.findViewById(R.id.type_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectEapType(3);
            }
        });

        view.findViewById(R.id.type_sim).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectEapType(4);
            }
        });

        view.findViewById(R.id.type_aka).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectEapType(5);
            }
        });

        return view;
    }
}
