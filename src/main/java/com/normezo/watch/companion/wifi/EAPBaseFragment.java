/*
 * Base class for the EAP input panels. EAPWifiFragment holds one as currentEapFragment, reads it
 * through getWifiInputInfo and forwards phase-2 codes through setVerifyResult, whose default here
 * does nothing.
 */
package com.normezo.watch.companion.wifi;

import android.app.Fragment;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.normezo.watch.wifi.WifiTypeInfo;

public class EAPBaseFragment extends Fragment {
    public void setVerifyResult(int type) {

    }

    protected void showStep2VerifyDialog(){

    }
    /**
     * Override this function to provide user's input.
     * @return null by default.
     */
    public WifiTypeInfo getWifiInputInfo(){return null;}

    /**
     * Hides the keyboard only while the input method is active and some view in the activity has
     * focus.
     */
    protected void hideKeyBoard(){
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
