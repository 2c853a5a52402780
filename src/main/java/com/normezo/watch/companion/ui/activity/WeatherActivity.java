/*
 * Shows and edits the watch's weather settings: the city shown, the temperature unit, and the
 * daily and warning notification switches. Each change is stored through WeatherWatchExtender or
 * WeatherManager, then WeatherService is started again, or the last weather is pushed to the
 * watch. The city title comes from the base class's lookup helpers, which call back into
 * onRefreshCurrentWeatherCity. A picked city takes priority over location updates. The location
 * listener is registered in onCreate and removed in onDestroy. A nested wheel fragment inside a
 * dialog chooses between Celsius and Fahrenheit.
 */
package com.normezo.watch.companion.ui.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.normezo.watch.companion.config.Config;
import com.normezo.watch.companion.location.Location;
import com.normezo.watch.companion.location.LocationListener;
import com.normezo.watch.companion.location.LocationManager;
import com.normezo.watch.companion.ui.view.ActionbarLayout;
import com.normezo.watch.companion.ui.view.WheelAdapter;
import com.normezo.watch.companion.util.Analytics;
import com.normezo.watch.companion.util.DeviceCompatibility;
import com.normezo.watch.companion.weather.WeatherManager;
import com.normezo.watch.companion.weather.WeatherService;
import com.normezo.watch.companion.weather.WeatherWatchExtender;
import com.normezo.watch.companion.weather.bean.WeatherCity;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.hmwatchmanager.view.AlertDialogFragment;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Log;
import com.kankan.wheel.widget.WheelView;

public class WeatherActivity extends WeatherBaseActivity {

    /**
     * Request code passed to WeatherCityPickActivity; onActivityResult only acts on results
     * carrying this code with RESULT_OK.
     */
    public static final int REQUEST_CITY_PICK = 1;

    private TextView locationTitle;
    private TextView tempUnitValue;
    private Switch dailyNotificationSwitch;
    private Switch warningNotificationSwitch;

    /**
     * Must run before updateTempUnitText in onCreate, because it assigns tempUnitValue and the
     * switch fields the later calls use.
     */
    private void initViews() {
        locationTitle = (TextView) findViewById(R.id.weather_location_title);
        tempUnitValue = (TextView) findViewById(R.id.weather_temp_unit_value);

        dailyNotificationSwitch = (Switch) findViewById(R.id.enable_daily_notification);
         // Tapping the whole row flips the switch, which in turn fires the checked-change listener
         // below, so the row and the switch share one save path.
         findViewById(R.id.enable_daily_notification_layout).setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 Analytics.event(WeatherActivity.this, "DailyWeatherWarningSwitch",1);
                 dailyNotificationSwitch.setChecked(!dailyNotificationSwitch.isChecked());
             }
         });
        // The stored state is set before the listener is attached, so loading the screen does not
        // save the setting again or restart the service.
        dailyNotificationSwitch.setChecked(WeatherWatchExtender.isDailyNotificationEnabled(this));
        // Each toggle stores the flag, clears the last sync time and starts WeatherService, so the
        // service runs with the new setting.
        dailyNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                WeatherWatchExtender.enableDailyNotification(WeatherActivity.this, isChecked);
                WeatherWatchExtender.cleanLastSyncTime(WeatherActivity.this);
                startService(new Intent(WeatherActivity.this, WeatherService.class));
            }
        });

        // This click listener refers to warningNotificationSwitch before it is assigned below;
        // that works because the field is only read when the row is tapped, after initViews has
        // finished.
        findViewById(R.id.llyt_weather_wraning_notification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.event(WeatherActivity.this,"turn_weather_warning_switch",1);
                warningNotificationSwitch.setChecked(!warningNotificationSwitch.isChecked());
            }
        });
        warningNotificationSwitch = (Switch) findViewById(R.id.switch_weather_wraning_notification);
        // As with the daily switch, the initial state is applied before the listener exists, so
        // nothing is saved or logged on load.
        warningNotificationSwitch.setChecked(WeatherWatchExtender.isWarningNotificationEnabled(this));
        warningNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                WeatherWatchExtender.enableWarningNotification(WeatherActivity.this, isChecked);
                WeatherWatchExtender.cleanLastSyncTime(WeatherActivity.this);
                startService(new Intent(WeatherActivity.this, WeatherService.class));
                // analytics - EarlyWarningWeatherSwitch
                Analytics.event(WeatherActivity.this, "EarlyWarningWeatherSwitch",1);
            }
        });
    }

    /**
     * Only the stored unit decides the text: false shows the Celsius string and true shows the
     * Fahrenheit string.
     */
    private void updateTempUnitText(TextView t) {
        if (!WeatherWatchExtender.getWeatherFahrenheit(this)) {
            t.setText(com.normezo.watch.companion.R.string.weather_temp_unit_c);
        } else {
            t.setText(com.normezo.watch.companion.R.string.weather_temp_unit_f);
        }
    }

    private void applyFahrenheit(boolean f) {
        // Returns early when the picked unit equals the stored one, so confirming without a change
        // neither rewrites the setting nor sends anything to the watch.
        if (f == WeatherWatchExtender.getWeatherFahrenheit(this)) return;
        WeatherWatchExtender.setWeatherFahrenheit(this, f);
        updateTempUnitText(tempUnitValue);
        // After the unit changes, the last weather is synced to the watch again so it shows values
        // in the new unit.
        WeatherWatchExtender.syncLastWeatherToWatch(this, Transporter.get(this, "com.normezo.watch.companion"), false, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and other request codes leave the current city and cached weather
        // untouched.
        if (requestCode == REQUEST_CITY_PICK && resultCode == RESULT_OK) {
            boolean byLBS = data.getBooleanExtra("ByLBS", false);
            // A location-based pick clears the saved user city, which makes
            // refreshCurrentWeatherCity fall back to the location lookup. Otherwise the picked
            // name and location key are saved as the user city.
            if (byLBS) {
                WeatherManager.getManager(this).cleanUserCity();
            } else {
                WeatherCity city = new WeatherCity();
                city.setCityName(data.getStringExtra("CityName"));
                city.setLocationKey(data.getStringExtra("LocationKey"));
                WeatherManager.getManager(this).saveUserCity(city);
            }
            refreshCurrentWeatherCity(this, locationTitle);
            // Saved weather is cleared before the service starts, so the service does not reuse
            // weather from the previous city.
            WeatherManager.getManager(this).cleanSavedWeatherInfo();
            startService(new Intent(this, WeatherService.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);
        DeviceCompatibility.MIUI.setStatusBarDarkMode(this, true);
        ActionbarLayout actionbar = (ActionbarLayout) findViewById(R.id.actionbar);
        actionbar.setTitleText(getString(R.string.widget_weather_setting));
        actionbar.setBackArrowClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // In test mode, tapping the action bar title clears saved weather and restarts the
        // service, forcing a fresh fetch.
        if (Config.isTestMode()) {
            actionbar.findViewById(com.normezo.watch.companion.R.id.title).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WeatherManager.getManager(null).cleanSavedWeatherInfo();
                    Analytics.event(WeatherActivity.this, "WeatherTest");
                    startService(new Intent(WeatherActivity.this, WeatherService.class));
                }
            });
        }

        initViews();
        updateTempUnitText(tempUnitValue);

        refreshCurrentWeatherCity(this, locationTitle);

        // The listener stays registered until onDestroy; onResume triggers a new location request
        // on every return to the screen.
        LocationManager.getManager(this).addLocationListener(locationListener);

        // Opening the screen always discards cached weather and starts the service.
        WeatherManager.getManager(this).cleanSavedWeatherInfo();
        startService(new Intent(this, WeatherService.class));
    }

    @Override
    protected void onDestroy() {
        LocationManager.getManager(this).removeLocationListener(locationListener);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.endSession(this);
    }

    @Override
    protected void onRefreshCurrentWeatherCity(final TextView text, @NonNull WeatherCity city, boolean byLBS) {
        String cityName = city.getCityName();
        if (byLBS) {
            cityName = getString(R.string.weather_city_by_lbs, cityName);
        }
        text.setText(cityName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.startSession(this);
        LocationManager.getManager(this).requestLocation();
    }

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationError(int code) {
            // Only error code 2 shows the permission tip dialog; every other code is ignored.
            if (code == 2) {
                showLBSPermissionTipDialog(WeatherActivity.this);
            }
        }

        @Override
        public void onLocationReceived(@NonNull Location location) {
            // Any successful fix removes a permission tip that may still be showing.
            dismissLBSPermissionTipDialog();
            WeatherManager wm = WeatherManager.getManager(WeatherActivity.this);
            boolean isUserCity = wm.isUserCity();
            // While a user-picked city is set, location fixes are logged and dropped, so they
            // never overwrite the chosen city in the title.
            if (isUserCity) {
                Log.d("Weather-Activity", "OnLocReceived, UserCity Now, ignore!!");
                return;
            }
            refreshCurrentWeatherCityLbs(WeatherActivity.this, locationTitle, location);
        }
    };

    public void onWeatherLocationClick(View v) {
        Intent intent = new Intent(this, WeatherCityPickActivity.class);
        startActivityForResult(intent, REQUEST_CITY_PICK);
        Analytics.event(this, "ReplaceCity",1);
    }

    /**
     * The unit is changed only when the dialog is confirmed; see showWeatherTempUnitPickDialog.
     */
    public void onWeatherTempUnitClick(View v) {
        Analytics.event(this, "TemperatureUnit",1);
        showWeatherTempUnitPickDialog();
    }

    @Override
    protected boolean refreshCurrentWeatherCity(Context ctx, TextView text) {
        WeatherManager wm = WeatherManager.getManager(ctx);
        boolean isUserCity = wm.isUserCity();
        if (isUserCity) {
            WeatherCity city = wm.getLastCity();
            if (city != null) {
                onRefreshCurrentWeatherCity(text, city, false);
            }
        } else {
            refreshCurrentWeatherCityLbs(ctx, text);
        }
        return false;
    }

    /**
     * Confirm reads the wheel position from the fragment and applies it through applyFahrenheit;
     * cancel only dismisses, leaving the unit unchanged.
     */
    protected void showWeatherTempUnitPickDialog() {
        final AlertDialogFragment dialog = AlertDialogFragment.newInstance(5);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        final WeatherTempUnitPickFragment pickFragment = new WeatherTempUnitPickFragment();
        dialog.setContent(pickFragment);
        dialog.setTitle(getString(R.string.weather_temp_unit));
        dialog.setConfirm(getString(com.normezo.watch.companion.R.string.btn_enter), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFahrenheit(pickFragment.isF());
                dialog.dismiss();
            }
        });
        dialog.setCancel(getString(com.normezo.watch.companion.R.string.btn_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show(ft, "WeatherTempUnitPick");
    }

    @Override
    protected String tag() {
        return "Weather-Activity";
    }


    /**
     * Wheel index 0 stands for Celsius and 1 for Fahrenheit; initWheel and isF must agree on this
     * mapping.
     */
    public static class WeatherTempUnitPickFragment extends Fragment {

        private WheelView wheelView;
        private View rootView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.fragment_weather_temp_unit_picker, container, false);
            initWheel();
            return rootView;
        }

        private void initWheel() {
            wheelView = (WheelView) rootView.findViewById(R.id.picker);
            WheelAdapter adapter = new WheelAdapter(getActivity(), 0, 1, wheelView,
                    getResources().getColor(com.normezo.watch.companion.R.color.wheel_center_color),
                    getResources().getColor(com.normezo.watch.companion.R.color.wheel_dark_color),
                    getResources().getColor(com.normezo.watch.companion.R.color.wheel_dark_color),
                    false, 64, 8, 6, 6);
            adapter.setMode(20);
            wheelView.setVisibleItems(3)
                     .setCenterDrawable(com.normezo.watch.companion.R.color.transparent)
                     .setViewAdapter(adapter);
            // The wheel starts on the stored unit: false selects item 0 and true selects item 1.
            boolean f = WeatherWatchExtender.getWeatherFahrenheit(getActivity());
            if (!f) {
                wheelView.setCurrentItem(0);
            } else {
                wheelView.setCurrentItem(1);
            }
        }

        /**
         * Only valid after onCreateView has run, since wheelView is assigned in initWheel.
         */
        public boolean isF() {
            return wheelView.getCurrentItem() == 1;
        }
    }

}
