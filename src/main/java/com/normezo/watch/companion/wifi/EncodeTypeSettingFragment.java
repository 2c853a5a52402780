/*
 * Shows the list of security types and passes the tapped one to AddWifiActivity.setEncodeType as
 * an index, logging each tap. While visible, it also marks the page start and end for analytics.
 */
package com.normezo.watch.companion.wifi;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.normezo.watch.companion.util.Analytics;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.util.Log;

public class EncodeTypeSettingFragment extends Fragment {
    /**
     * Only an AddWifiActivity host receives the index; with any other host, or with no activity
     * attached, the tap is only logged.
     */
    private void selectEncodeType(int index) {
        Activity activity = getActivity();

        if (activity instanceof AddWifiActivity) {
            ((AddWifiActivity) activity).setEncodeType(index);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wifi_encode_type_setting, container, false);

        // Index mapping: none 0, WEP 1, WPA 2, EAP 3. setEncodeType receives these numbers.
        view.findViewById(R.id.type_none).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("EncodeTypeSettingFragment", "none clicked");

                EncodeTypeSettingFragment.this.selectEncodeType(0);
            }
        });

        view.findViewById(R.id.type_wep).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("EncodeTypeSettingFragment", "wep clicked");
                EncodeTypeSettingFragment.this.selectEncodeType(1);
            }
        });

        view.findViewById(R.id.type_wpa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("EncodeTypeSettingFragment", "wpa clicked");
                EncodeTypeSettingFragment.this.selectEncodeType(2);
            }
        });

        view.findViewById(R.id.type_eap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("EncodeTypeSettingFragment", "eap clicked");
                EncodeTypeSettingFragment.this.selectEncodeType(3);
            }
        });

        return view;
    }

    /**
     * endPage here pairs with startPage in onResume under the same page name, so each start is
     * matched by an end.
     */
    @Override
    public void onPause() {
        super.onPause();
        Analytics.endPage("EncodeTypeSettingFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.startPage("EncodeTypeSettingFragment");
    }
}
