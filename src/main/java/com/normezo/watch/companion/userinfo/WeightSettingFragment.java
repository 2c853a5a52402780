/*
 * Supplies the weight picker shown in the weight dialog: onCreateView inflates the layout and sets
 * up a wheel starting at the stored weight, and getWeight reads the wheel back as kilograms
 * through helpers in InitUserInfoWeightActivity. getWeight needs onCreateView to have run first,
 * since weightPicker is assigned there.
 */
package com.normezo.watch.companion.userinfo;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.normezo.watch.companion.account.UserInfo;
import com.normezo.watch.companion.account.UserInfoManager;
import com.normezo.watch.companion.ui.activity.InitUserInfoWeightActivity;
import com.normezo.watch.companion.util.Analytics;
import com.normezo.watch.hmwatchmanager.R;
import com.kankan.wheel.widget.WheelView;

public class WeightSettingFragment extends Fragment{

	private View rootView;
	private WheelView weightPicker;

    public WeightSettingFragment() {
    }

    private void initPicker(final Context context, View view){
		weightPicker=(WheelView) view.findViewById(R.id.picker_jin1);
		UserInfo info=UserInfoManager.get();
		float kg=info.getWeight();

		// Starts the wheel at the stored weight in kilograms; the int array is passed to
		// initWeightPicker unchanged.
		InitUserInfoWeightActivity.initWeightPicker(context, weightPicker, kg, new int[]{46, 8, 6, 6});
	}

    /**
     * Converts the wheel's current position back to kilograms with the same helper class that set
     * it up.
     */
    public float getWeight() {
        return InitUserInfoWeightActivity.getWeightKg(weightPicker);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_userinfo_weight, container, false);
        
        initPicker(getActivity(), rootView);
        return rootView;
    }

    /**
     * Ends the analytics page view started in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        Analytics.endPage("WeightSettingFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.startPage("WeightSettingFragment");
    }
}
