/*
 * Battery panel with two modes: a tips line for the loading or failed states, and an info area
 * with percent, last-charge text and icon. Child views are found in onFinishInflate, so it must
 * come from a layout holding those ids before any update or state method runs. The connect and
 * disconnect methods switch to the tips line; updateBatteryViews switches to the info area.
 */
package com.normezo.watch.companion.battery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normezo.watch.companion.battery.bean.BatteryInfo;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.hmwatchmanager.R;

public class BatteryInfoView extends RelativeLayout {
    private TextView availableView;
    private TextView tipsView;
    private TextView daysCounter;
    private View infoArea;
    private ImageView batteryIcon;

    /**
     * The constructors only pass through; the child view fields are set in onFinishInflate.
     */
    public BatteryInfoView(Context context) {
        super(context);
    }

    public BatteryInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BatteryInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Visible only while some device is bound.
     */
    public void checkShowHideState(Context context) {
        if (DeviceManager.getManager(context).hasBoundDevice()) {
            show();
        } else {
            hide();
        }
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * Shows a loading tip and resets the level icon to 0 until battery data arrives.
     */
    public void onDeviceConnected() {
        tipsView.setVisibility(VISIBLE);
        infoArea.setVisibility(GONE);
        tipsView.setText(getContext().getString(R.string.battery_info_loading));
        batteryIcon.setImageResource(R.drawable.battery_level_icon);
        batteryIcon.getDrawable().setLevel(0);
    }

    /**
     * Shows the load-failed tip and the no-power icon in place of any earlier data.
     */
    public void onDeviceDisconnected() {
        tipsView.setText(getContext().getString(R.string.battery_info_load_failed));
        infoArea.setVisibility(GONE);
        tipsView.setVisibility(VISIBLE);
        batteryIcon.setImageResource(R.drawable.ic_title_icon_power_none);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        availableView = (TextView) findViewById(R.id.available_battery_info);
        infoArea = findViewById(R.id.battery_info_area);
        daysCounter = (TextView) findViewById(R.id.last_charging_days_counter);
        tipsView = (TextView) findViewById(R.id.battery_info_tips);
        batteryIcon = (ImageView) findViewById(R.id.battery_icon);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * Does nothing when there is no current device. level is used both for the text and as the
     * icon's drawable level, for example 80 gives the available string for "80" followed by "%".
     */
    public void updateBatteryViews(Context context, BatteryInfo batteryInfo) {
        if (DeviceManager.getManager(context).getCurrentDevice() != null) {
            int level = batteryInfo.getBatteryLevel();
            tipsView.setVisibility(GONE);
            infoArea.setVisibility(VISIBLE);

            String available = context.getString(R.string.battery_available, String.valueOf(level)) + "%";
            availableView.setText(available);

            // While charging, the charge icon and charging text replace the level icon and the
            // interval text.
            if (batteryInfo.isBatteryCharging()) {
                daysCounter.setText(context.getString(R.string.charging));
                batteryIcon.setImageResource(R.drawable.ic_title_icon_charge);
            } else {
                int days = batteryInfo.getBatteryIntervalDay();
                long chargingTime = batteryInfo.getBatteryChargingTime();
                String lastCharging = BatteryInfoHelper.formatBatteryIntervalText(context, days, chargingTime);
                daysCounter.setText(lastCharging);
                batteryIcon.setImageResource(R.drawable.battery_level_icon);

                batteryIcon.getDrawable().setLevel(level);
            }
        }
    }
}
