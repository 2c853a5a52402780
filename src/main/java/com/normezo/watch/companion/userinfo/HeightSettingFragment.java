/*
 * Shows a height picker whose layout depends on the height unit from UnitManager: unit 0 inflates
 * one wheel, and any other unit inflates two. Static helpers on InitUserInfoHeightActivity fill
 * the wheels from the saved height and convert the selection back, so this fragment only holds the
 * wheel references. getHeight works only after onCreateView has inflated the stub.
 */
package com.normezo.watch.companion.userinfo;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.normezo.watch.companion.account.UserInfoManager;
import com.normezo.watch.companion.manager.UnitManager;
import com.normezo.watch.companion.ui.activity.InitUserInfoHeightActivity;
import com.normezo.watch.companion.util.Analytics;
import com.normezo.watch.hmwatchmanager.R;
import com.kankan.wheel.widget.WheelView;

public class HeightSettingFragment extends Fragment {
    private View rootView;
    private WheelView heightWheel;
    /**
     * This stays null when unit 0 is in use, and getHeight still passes it to the helper.
     */
    private WheelView heightInchWheel;

    // unit 0 uses a single wheel, otherwise the imperial picker with two wheels
    private void setupHeightPicker(Context context, View rootView) {
        int heightUnit = UnitManager.getInstance().getHeightUnit();
        // These are the same four values, 46, 8, 6 and 6, that the birthday wheels pass to
        // WheelAdapter, packed into one array with sideSize repeated.
        int itemHeight = 46, centerSize = 8, sideSize = 6;
        if (heightUnit == 0) {
            ViewStub stub = (ViewStub) rootView.findViewById(R.id.stub_wheel_one);
            // A ViewStub can be inflated only once; that works here because each onCreateView call
            // inflates a fresh layout with a fresh stub.
            stub.inflate();
            heightWheel = (WheelView) rootView.findViewById(com.normezo.watch.companion.R.id.wheel);
            InitUserInfoHeightActivity.initHeightPicker(context, heightWheel,
                    UserInfoManager.get().getHeight(),
                    new int[]{itemHeight, centerSize, sideSize, sideSize});
        } else {
            ViewStub stub =  (ViewStub) rootView.findViewById(R.id.stub_wheel_two);
            stub.inflate();
            // The wheel ids are looked up only after inflation, because the stub's views are not
            // in the hierarchy before that.
            heightWheel = (WheelView) rootView.findViewById(com.normezo.watch.companion.R.id.wheel);
            heightInchWheel = (WheelView) rootView.findViewById(com.normezo.watch.companion.R.id.wheel_2);
            InitUserInfoHeightActivity.initHeightPickerImperial(context, heightWheel, heightInchWheel,
                    UserInfoManager.get().getHeight(),
                    new int[]{itemHeight, centerSize, sideSize, sideSize});
        }
    }

    public int getHeight() {
        return InitUserInfoHeightActivity.getHeight(heightWheel,heightInchWheel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_userinfo_height,container, false);
        setupHeightPicker(getActivity(), rootView);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.endPage("HeightSettingFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.startPage("HeightSettingFragment");
    }

}
