/*
 * Shows one password box and exposes its text through getPassword.
 */
package com.normezo.watch.companion.wifi;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.normezo.watch.hmwatchmanager.R;

public class WifiPasswordInputFragment extends Fragment {
    private EditText passwordEditText;

    /**
     * Returns the typed text, or an empty string when the box is empty, never null. onCreateView
     * must have run so that the box is bound.
     */
    public String getPassword(){
        if(!TextUtils.isEmpty(passwordEditText.getText())) {
            return passwordEditText.getText().toString();
        }else{
            return "";
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wifi_password_item, container, false);
        passwordEditText = (EditText) view.findViewById(R.id.wifi_pwd_edit_box);

        return view;
    }
}
