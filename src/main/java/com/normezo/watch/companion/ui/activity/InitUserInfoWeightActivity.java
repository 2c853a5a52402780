/*
 * Lets the user pick a weight in kilograms, pounds or jin, saves it and ends the user info flow.
 * setupViews seeds the wheel from UserInfoManager's temporary weight through initWeightPicker. The
 * finish button converts the selection to kilograms with getWeightKg, sets the cloud and watch
 * sync flags, saves the info, starts an asynchronous cloud sync and calls finishSetup, which
 * routes to device binding or to the main page and closes this screen. readWeightValue and
 * initWeightPicker must use the same base per unit so that item indexes map to the same values.
 */
package com.normezo.watch.companion.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.normezo.watch.companion.account.UserInfo;
import com.normezo.watch.companion.account.UserInfoManager;
import com.normezo.watch.companion.initial.InitialState;
import com.normezo.watch.companion.manager.UnitManager;
import com.normezo.watch.companion.sync.SyncUtil;
import com.normezo.watch.companion.ui.view.WheelAdapter;
import com.normezo.watch.companion.util.Analytics;
import com.normezo.watch.companion.util.DeviceCompatibility;
import com.normezo.watch.companion.util.UnitUtil;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.util.Log;
import com.kankan.wheel.widget.OnWheelScrollListener;
import com.kankan.wheel.widget.WheelView;

public class InitUserInfoWeightActivity extends Activity {

    private View finishButton;
    private WheelView weightWheel;
    private static final String TAG = "InitUserInfoWeightActivity";

    private void setupViews() {
        weightWheel = (WheelView) findViewById(R.id.jin1_wheel);
        InitUserInfoWeightActivity.initWeightPicker(this, weightWheel, UserInfoManager.getTempInfo().getWeight(), new int[]{0x40,15,14,13});

        finishButton = findViewById(R.id.finish);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfo newUserInfo = UserInfoManager.get();
                newUserInfo.setWeight(getWeightKg(weightWheel));
                // The sync flags are set before save so that they are stored together with the new
                // weight.
                newUserInfo.setCloudNeedSync();
                newUserInfo.setWatchNeedSync();
                UserInfoManager.save(newUserInfo);
                SyncUtil.syncUserInfoToCloudAsync(getApplicationContext(), newUserInfo);
                finishSetup(InitUserInfoWeightActivity.this);
            }
        });
    }

    private void finishSetup(Context context) {
        Log.d(TAG, "On Setting Finished!!");
        // When binding is still needed the initialised flag is left unset and the binding flow
        // opens; otherwise the flag is set and the main page opens. finish() runs in both cases.
        if(InitialState.isNeedBindDevice(context)){
            InitialState.toBindClearTask(context, true);
        }else{
            InitialState.setInitialled(true);
            InitialState.toMainPageClearTask(context);
        }
        finish();
    }

    /**
     * Returns the displayed number in the current unit as base plus item index. The bases 3, 7 and
     * 6 must match baseWeightLoc in initWeightPicker for kilograms (1), pounds (2) and jin (any
     * other unit).
     */
    private static int readWeightValue(WheelView weightWheel) {

        int weightUnit = UnitManager.getInstance().getWeightUnit();
        int base;
        if(weightUnit == 1){
            base = 3;
        }else if(weightUnit == 2){
            base = 7;
        }else{
            base = 6;
        }
        return base + weightWheel.getCurrentItem();
    }

    /**
     * Converts the wheel value to kilograms: kilograms are returned as they are, pounds go through
     * lbToKg and jin through jinToKg. In pounds, item 188 reads 7 + 188 = 195 lb, which is then
     * passed to lbToKg.
     */
    public static float getWeightKg(WheelView weightWheel){
        int weightUnit = UnitManager.getInstance().getWeightUnit();
        if (weightUnit == 1) {
            return readWeightValue(weightWheel);
        } else if (weightUnit == 2) {
            return UnitUtil.lbToKg(readWeightValue(weightWheel));
        } else {
            return UnitUtil.jinToKg(readWeightValue(weightWheel));
        }
    }





    public static void initWeightPicker(Context context, WheelView weightWheel, float weight, @NonNull int[] dots) {
        WheelAdapter weightAdapter;
        String weightUnitStr;
        int dst, baseWeightLoc, maxWeightLoc, defaultWeight;
        float value;

        // dst is the weight unit code: 1 for kilograms, 2 for pounds, anything else for jin. The
        // stored weight is in kilograms and is converted to that unit for display.
        dst = UnitManager.getInstance().getWeightUnit();
        Log.d(TAG, "Init WeightPickers, CurrentWeight : " + weight + "kg, Metric : " + dst);
        int rWeight;
        if(dst == 1){ // KG
            weightUnitStr = context.getString(com.normezo.watch.companion.R.string.unit_kg);
            baseWeightLoc = 3;
            maxWeightLoc = 635;
            defaultWeight = 60;
            value = weight;
        }else if(dst == 2){ // LB
            weightUnitStr = context.getString(com.normezo.watch.companion.R.string.unit_lb);
            baseWeightLoc = 7;
            maxWeightLoc = 1400;
            defaultWeight = 195;
            value = UnitUtil.kgToLb(weight);
        }else{ // JIN
            weightUnitStr = context.getString(com.normezo.watch.companion.R.string.unit_jin);
            baseWeightLoc = 6;
            maxWeightLoc = 1270;
            defaultWeight = 120;
            value = UnitUtil.kgToJin(weight);
        }
        // Rounding to whole units matches the wheel's one-unit steps; 70.4 kg, for example, shows
        // as 70.
        rWeight = Math.round(value);

        weightAdapter = new WheelAdapter(context, baseWeightLoc, maxWeightLoc, weightWheel, context
                .getResources().getColor(com.normezo.watch.companion.R.color.wheel_normal_center), context
                .getResources().getColor(com.normezo.watch.companion.R.color.wheel_normal_normal), context
                .getResources().getColor(com.normezo.watch.companion.R.color.wheel_normal_lighter),
                false, dots[0], dots[1], dots[2], dots[3]);
        weightAdapter.setUIStyle("normal");
        weightWheel.setVisibleItems(5).setCenterDrawable(com.normezo.watch.companion.R.color.transparent)
                .setCenterStyle(weightUnitStr, com.normezo.watch.companion.R.color.dark_red_text, 48.0F)
                .setViewAdapter(weightAdapter);

        // Values outside the wheel range fall back to the unit's default; in pounds the default
        // 195 selects item 195 - 7 = 188.
        if (rWeight >= baseWeightLoc && rWeight <= maxWeightLoc) {
            weightWheel.setCurrentItem(rWeight - baseWeightLoc);
        } else {
            weightWheel.setCurrentItem(defaultWeight - baseWeightLoc);
        }
        weightWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {

            }
        });

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init_userinfo_weight);
        DeviceCompatibility.MIUI.setStatusBarDarkMode(this, true);

        findViewById(com.normezo.watch.companion.R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        setupViews();
    }



    @Override
    protected void onPause() {
        super.onPause();
        Analytics.endSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.startSession(this);
    }
}
