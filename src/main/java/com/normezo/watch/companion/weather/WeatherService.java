/*
 * A background service that keeps the watch's weather fresh by scheduling location requests and
 * weather requests on a Handler. Message 1 asks for a location, and message 2 requests weather for
 * the user city, falling back to location when there is none. Each schedule call drops any pending
 * message of the same kind, so at most one of each is queued. Weather for a received location is
 * fetched by the receiver that WeatherManager registers; this service's own listener only stores
 * the address and schedules the next request, and every weather result is pushed to the watch.
 * requestCount is shared by the location and weather retry paths.
 */
package com.normezo.watch.companion.weather;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.normezo.watch.companion.location.Location;
import com.normezo.watch.companion.location.LocationListener;
import com.normezo.watch.companion.location.LocationManager;
import com.normezo.watch.companion.weather.bean.WeatherCity;
import com.normezo.watch.companion.weather.bean.WeatherInfo;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Log;

public class WeatherService extends Service {

    private static final String TAG = "Weather-Service";

    private LocationManager locationManager;
    private LocationListener locationListener;
    private WeatherManager weatherManager;
    private Transporter transporter;
    private boolean dailyNotificationEnabled;
    private boolean warningNotificationEnabled;
    /**
     * Counts consecutive failures. It is reset on each start command and on every received
     * location while no user city is set.
     */
    private int requestCount;
    /**
     * Created with no Looper argument, so it uses the looper of the thread that constructs the
     * service.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    requestLocation();
                    break;
                case 2:
                    requestWeatherForUserCity();
                    break;
            }
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        transporter = Transporter.get(this, "com.normezo.watch.companion");
        initLocation(this);
        initWeatherManager(this, transporter);
    }

    @Override
    public void onDestroy() {
        locationManager.removeLocationListener(locationListener);
        super.onDestroy();
    }

    private void requestLocation() {
        Log.d(TAG, "Request Location!!");
        locationManager.requestLocation();
    }

    /**
     * Removing first makes a new schedule replace the pending one instead of adding a second.
     * Example: a delay of 3000 ms logs as 0.05min.
     */
    private void scheduleLocationRequest(long delay) {
        Log.d(TAG, "Request Location Delay : " + delay / 1000L / 60.0F + "min");
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, delay);
    }

    private void initLocation(Context context) {
        locationManager = LocationManager.getManager(context);
        locationListener = new LocationListener() {
            @Override
            public void onLocationError(int error) {
                // Clears the stored address so getLastLocation no longer reports a stale place.
                weatherManager.saveLocation(null);
                if (weatherManager.isUserCity()) {
                    return;
                }
                // Error code 1 gets two quick retries: requestCount goes to 1, then 2, each
                // retried after 3 seconds. On the third failure the service falls back to the
                // cached last located city and waits 61 minutes. Any other code falls back
                // immediately.
                if (error == 1) {
                    requestCount++;
                    if (requestCount <= 2) {
                        scheduleLocationRequest(3 * 1000L);
                    } else {
                        requestWeatherForLastCity();
                        scheduleLocationRequest(61 * 60 * 1000L);
                    }
                } else {
                    requestWeatherForLastCity();
                    scheduleLocationRequest(61 * 60 * 1000L);
                }
            }

            @Override
            public void onLocationReceived(@NonNull Location loc) {
                if (loc.getAddress() != null) {
                    weatherManager.saveLocation(loc.getAddress().toStringShort());
                }
                if (weatherManager.isUserCity()) {
                    return;
                }
                // Weather for this location is already requested by WeatherManager's broadcast
                // receiver, so here only the counter is reset and the next location request is
                // scheduled 61 minutes ahead.
                requestCount = 0;
                scheduleLocationRequest(61 * 60 * 1000L);
            }

        };
        locationManager.addLocationListener(locationListener);
    }

    private void initWeatherManager(Context context, Transporter transporter) {
        // Passing the service is fine because getManager keeps only the application context.
        weatherManager = WeatherManager.getManager(this);
        weatherManager.registerLocationChanged();
        weatherManager.registerWeatherListener(new WeatherListener() {
            @Override
            public void onReceiveWeather(WeatherInfo weather) {
                Log.d(TAG, "On Receive Weather!!");
                // Uses the notification flags read at the most recent onStartCommand.
                WeatherWatchExtender.syncWeatherToWatch(context, transporter,
                        weather,
                        true, true, dailyNotificationEnabled, warningNotificationEnabled);
                // Only user-city mode schedules the next weather request here; in location mode,
                // the hourly location request drives the refreshes.
                if (weatherManager.isUserCity()) {
                    scheduleWeatherRequest(61 * 60 * 1000L);
                }
            }

            @Override
            public void onReceiveWeatherError() {
                Log.w(TAG, "On Receive Weather Error!!");
                // Errors in location mode are not retried here, because the already scheduled
                // location request leads to a new fetch.
                if (weatherManager.isUserCity()) {
                    requestCount++;
                    if (requestCount <= 2) {
                        scheduleWeatherRequest(3 * 1000L);
                    } else {
                        scheduleWeatherRequest(61 * 60 * 1000L);
                    }
                }
            }
        });
    }

    private void requestWeatherForLastCity() {
        WeatherCity city;
        // Uses the last located city, not the user-chosen one, since this runs only when no user
        // city is set.
        city = weatherManager.loadLastCity();
        if (city != null) {
            weatherManager.requestWeatherASync(city);
        }
    }

    private void scheduleWeatherRequest(long delay) {
        Log.d(TAG, "Request Weather Delay : " + delay / 1000L / 60.0F + "min");
        handler.removeMessages(2);
        handler.sendEmptyMessageDelayed(2, delay);
    }

    private void requestWeatherForUserCity() {
        WeatherCity city = weatherManager.getUserCity();
        if (city != null) {
            weatherManager.requestWeatherASync(city);
        } else {
            Log.d(TAG, "Request Weather By LBS!!");
            requestLocation();
        }
    }

    private void scheduleDailyNotification() {
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "OnStartCommand : " + intent);
        // Every start command resets the retries and requests weather 3 seconds later, replacing
        // any pending weather request.
        requestCount = 0;
        scheduleWeatherRequest(3 * 1000);
        // Both flags are read again on every start and apply to all later syncs.
        if (WeatherWatchExtender.isDailyNotificationEnabled(this)) {
            dailyNotificationEnabled = true;
            scheduleDailyNotification();
        } else {
            dailyNotificationEnabled = false;
        }
        if (WeatherWatchExtender.isWarningNotificationEnabled(this)) {
            warningNotificationEnabled = true;
        } else {
            warningNotificationEnabled = false;
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
