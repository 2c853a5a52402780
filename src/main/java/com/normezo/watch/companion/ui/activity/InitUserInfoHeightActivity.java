/*
 * Lets the user pick a height on one or two wheels and passes it on to the weight screen. onCreate
 * sets the layout and back button, then setupHeightPicker shows the metric or the imperial wheel
 * layout according to UnitManager's height unit and seeds it from UserInfoManager's temporary
 * info. The static init methods map centimetres to wheel items, and getHeight maps the selection
 * back, so their ranges must stay in step. The next button stores the centimetre value and opens
 * InitUserInfoWeightActivity.
 */
package com.normezo.watch.companion.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.normezo.watch.companion.account.UserInfoManager;
import com.normezo.watch.companion.manager.UnitManager;
import com.normezo.watch.companion.ui.view.WheelAdapter;
import com.normezo.watch.companion.util.Analytics;
import com.normezo.watch.companion.util.DeviceCompatibility;
import com.normezo.watch.companion.util.UnitUtil;
import com.normezo.watch.hmwatchmanager.R;
import com.kankan.wheel.widget.WheelView;

public class InitUserInfoHeightActivity extends Activity  {
    private View nextButton;
    private WheelView heightWheel, imperialInchWheel;

    private void setupHeightPicker() {
        int heightUnit = UnitManager.getInstance().getHeightUnit();
        // The same four values are handed unchanged to each WheelAdapter built below; what they
        // control is decided inside WheelAdapter.
        int[] dots = {0x40, 15, 14, 13};
        if (heightUnit == 0) { // Metric
            ViewStub stub = (ViewStub) findViewById(R.id.stub_wheel_one);
            // Inflating the stub adds the wheel views to the hierarchy, so the findViewById calls
            // that follow only find them after this step; only one of the two stubs is inflated
            // per screen.
            stub.inflate();

            heightWheel = (WheelView) findViewById(com.normezo.watch.companion.R.id.wheel);
            InitUserInfoHeightActivity.initHeightPicker(this, heightWheel, UserInfoManager.getTempInfo().getHeight(), dots);
        } else {
            ViewStub stub = (ViewStub) findViewById(R.id.stub_wheel_two);
            stub.inflate();

            heightWheel = (WheelView) findViewById(com.normezo.watch.companion.R.id.wheel);
            // In imperial mode heightWheel holds feet and imperialInchWheel holds inches; in
            // metric mode imperialInchWheel is never assigned and stays null.
            imperialInchWheel = (WheelView) findViewById(com.normezo.watch.companion.R.id.wheel_2);
            InitUserInfoHeightActivity.initHeightPickerImperial(this, heightWheel, imperialInchWheel, UserInfoManager.getTempInfo().getHeight(), dots);
        }
        nextButton = findViewById(R.id.next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value goes to both the account info and the temporary info; the temporary
                // copy is what setupHeightPicker reads to seed the wheel, so returning to this
                // screen shows the last choice.
                int nextHeightCm = getHeight(heightWheel, imperialInchWheel);
                UserInfoManager.get().setHeight(nextHeightCm);
                UserInfoManager.getTempInfo().setHeight(nextHeightCm);

                Intent nextIntent = new Intent(InitUserInfoHeightActivity.this, InitUserInfoWeightActivity.class);
                startActivity(nextIntent);
            }
        });
    }

    /**
     * Converts the current selection to centimetres using the same height unit as the pickers.
     * Metric: item index plus 40, so item 130 gives 170 cm. Imperial: the foot wheel starts at 1,
     * so item 4 means 5 ft, and the inch item index is the inch count. imperialInchWheel may be
     * null in metric mode because only the imperial branch reads it.
     */
    public static int getHeight(WheelView heightWheel, WheelView imperialInchWheel){
        int heightUnit = UnitManager.getInstance().getHeightUnit();
        if (heightUnit == 0) { // Metric
            return 40 + heightWheel.getCurrentItem();
        } else {
            return UnitUtil.ftInToCm(1 + heightWheel.getCurrentItem(), imperialInchWheel.getCurrentItem());
        }
    }


    public static void initHeightPicker(Context context, WheelView heightWheel, int heightCm, int[] dots) {
        // The adapter covers 0x28 to 0xf3, that is 40 to 243 cm, so item index equals cm minus 40,
        // which getHeight reverses.
        WheelAdapter heightAdapter = new WheelAdapter(context, 0x28, 0xf3, heightWheel, context.getResources().getColor(com.normezo.watch.companion.R.color.wheel_normal_center), context.getResources().getColor(com.normezo.watch.companion.R.color.wheel_normal_normal), context.getResources().getColor(com.normezo.watch.companion.R.color.wheel_normal_lighter), false, dots[0], dots[1], dots[2], dots[3]);
        heightAdapter.setUIStyle("normal");
        heightWheel.setVisibleItems(5).setCenterDrawable(com.normezo.watch.companion.R.color.transparent)
                .setCenterStyle(context.getString(R.string.userinfo_centimeter),
                        com.normezo.watch.companion.R.color.dark_red_text, 48.0F)
                .setViewAdapter(heightAdapter);
        // A stored height outside the wheel range, such as zero, falls back to a gender default:
        // 170 cm when gender is 1, otherwise 160 cm.
        if (heightCm >= 0x28 && heightCm <= 0xf3) {
            heightWheel.setCurrentItem(heightCm - 0x28);
        }else{
            if(UserInfoManager.get().getGender() == 1) {
                heightWheel.setCurrentItem(0x82); // 170 - 40
            }else{
                heightWheel.setCurrentItem(0x78); // 160 - 40
            }
        }
    }


    public static void initHeightPickerImperial(Context context, WheelView heightWheel,  WheelView inchesWheel, int heightCm, int[] dots) {
        // Feet run from 1 to 7, so the foot item index is feet minus one.
        WheelAdapter heightAdapter = new WheelAdapter(context, 1, 7, heightWheel,
                context.getResources().getColor(com.normezo.watch.companion.R.color.wheel_normal_center),
                context.getResources().getColor(com.normezo.watch.companion.R.color.wheel_normal_normal),
                context.getResources().getColor(com.normezo.watch.companion.R.color.wheel_normal_lighter),
                false, dots[0], dots[1], dots[2], dots[3]);
        heightAdapter.setUIStyle("normal");
        heightWheel.setVisibleItems(5).setCenterDrawable(com.normezo.watch.companion.R.color.transparent)
                .setCenterStyle(context.getString(com.normezo.watch.companion.R.string.unit_ft), com.normezo.watch.companion.R.color.dark_red_text, 48.0F)
                .setViewAdapter(heightAdapter);

        // Inches run from 0 to 11, so the item index equals the inch count.
        WheelAdapter inAdapter = new WheelAdapter(context, 0, 0xb, inchesWheel,
                context.getResources().getColor(com.normezo.watch.companion.R.color.wheel_normal_center),
                context.getResources().getColor(com.normezo.watch.companion.R.color.wheel_normal_normal),
                context.getResources().getColor(com.normezo.watch.companion.R.color.wheel_normal_lighter), false,
                dots[0], dots[1], dots[2], dots[3]);
        inAdapter.setUIStyle("normal");
        inchesWheel.setVisibleItems(5).setCenterDrawable(com.normezo.watch.companion.R.color.transparent)
                .setCenterStyle(context.getString(com.normezo.watch.companion.R.string.unit_in),
                        com.normezo.watch.companion.R.color.dark_red_text, 48.0F)
                .setViewAdapter(inAdapter);

        // Out-of-range input is replaced by the same gender default as the metric picker before it
        // is converted to feet and inches.
        if( heightCm >= 0xf3  || heightCm < 0x28){
            if(UserInfoManager.get().getGender() == 1) {
                heightCm = 170;
            }else{
                heightCm = 160;
            }
        }

        // cmToFtIn returns feet at index 0 and inches at index 1; a result of {5, 7}, for example,
        // selects foot item 4 and inch item 7.
        int[] ftin = UnitUtil.cmToFtIn(heightCm);
        heightWheel.setCurrentItem(ftin[0] - 1);
        inchesWheel.setCurrentItem(ftin[1]);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init_userinfo_height);
        DeviceCompatibility.MIUI.setStatusBarDarkMode(this, true);

        findViewById(com.normezo.watch.companion.R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setupHeightPicker();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // endSession here pairs with startSession in onResume, so each period the screen is in the
        // foreground forms one analytics session.
        Analytics.endSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.startSession(this);
    }
}
