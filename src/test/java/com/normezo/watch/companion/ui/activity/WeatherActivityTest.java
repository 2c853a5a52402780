package com.normezo.watch.companion.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.kankan.wheel.widget.WheelView;
import com.normezo.watch.companion.cloud.SignedInCloud;
import com.normezo.watch.companion.weather.WeatherManager;
import com.normezo.watch.companion.weather.WeatherService;
import com.normezo.watch.companion.weather.WeatherServiceTest;
import com.normezo.watch.companion.weather.WeatherWatchExtender;
import com.normezo.watch.companion.weather.bean.WeatherCity;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.transport.NewProcessTestRunner;
import com.normezo.watch.transport.ServiceHost;
import com.normezo.watch.transport.Transporter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The weather screen shows the watch's weather city (picked, or where the phone is), sets the
 * temperature unit and the watch's weather notifications; the city pick screen searches cities
 * and offers popular ones.
 */
@RunWith(NewProcessTestRunner.class)
public class WeatherActivityTest {
    private static final String KEY = "weathercn:101010200";
    private final Application mApp = RuntimeEnvironment.getApplication();
    private SignedInCloud mCloud;
    private ServiceController<WeatherService> mService;

    /** The address look-up answers Haidian, Beijing for every fix. */
    @Implements(Geocoder.class)
    public static class HaidianGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.US);
            address.setAdminArea("Beijing");
            address.setSubLocality("Haidian");
            return Collections.singletonList(address);
        }
    }

    @Before
    public void setUp() throws Exception {
        mCloud = SignedInCloud.start();
        mCloud.cloud.putWeatherCity("{\"locationKey\":\"" + KEY + "\",\"name\":\"Haidian\",\"affiliation\":\"Beijing\","
                + "\"latitude\":\"39.96\",\"longitude\":\"116.30\",\"status\":0}");
        mCloud.cloud.putWeather("realtime", KEY, "{\"weather\":\"0\",\"temperature\":{\"unit\":\"℃\",\"value\":\"25\"}}");
        mCloud.cloud.putWeather("forecast", KEY, "{\"temperature\":{\"value\":[]},\"weather\":{\"value\":[]}}");
        Transporter.get(mApp, "com.normezo.watch.companion").connectTransportService();
        ServiceHost.startTransportService();
    }

    @After
    public void tearDown() {
        mCloud.stop();
    }

    /** Runs the WeatherService starts the app asked for in one service, as the system does. */
    private void runStartedWeatherService() {
        for (Intent started; (started = shadowOf(mApp).getNextStartedService()) != null; ) {
            if (WeatherService.class.getName().equals(started.getComponent().getClassName())) {
                if (mService == null) {
                    mService = Robolectric.buildService(WeatherService.class, started).create();
                }
                mService.withIntent(started).startCommand(0, 0);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the weather screen with Haidian picked before. */
    private static ActivityController<WeatherActivity> openWithUserCity() {
        WeatherCity city = new WeatherCity();
        city.setCityName("Haidian");
        city.setLocationKey(KEY);
        WeatherManager.getManager(RuntimeEnvironment.getApplication()).saveUserCity(city);
        return Robolectric.buildActivity(WeatherActivity.class).setup();
    }

    /** The phone's location comes in: near Haidian. */
    private void fix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.95);
        fix.setLongitude(116.31);
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    @Test
    @Config(shadows = HaidianGeocoder.class)
    public void showsTheCityWherePhoneIsAndItsWeatherReachesTheWatch() throws Exception {
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        WeatherActivity screen = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        runStartedWeatherService();
        fix();
        assertTrue(ServiceHost.await(() -> text(screen, R.id.weather_location_title).equals("Haidian (current location)")));
        assertTrue(ServiceHost.await(() -> WeatherServiceTest.atWatch().size() == 1));
        assertEquals("Haidian", WeatherServiceTest.atWatch().get(0).get("city").getAsString());
    }

    @Test
    public void theUnitPickedOnTheWheelIsShownAndTheWeatherResentInIt() throws Exception {
        WeatherActivity screen = openWithUserCity().get();
        assertEquals("Haidian", text(screen, R.id.weather_location_title));
        assertEquals("Celsius (℃)", text(screen, R.id.weather_temp_unit_value));
        runStartedWeatherService();
        assertTrue(ServiceHost.await(() -> WeatherServiceTest.atWatch().size() == 1));

        ((View) screen.findViewById(R.id.weather_temp_unit_value).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) screen.getFragmentManager().findFragmentByTag("WeatherTempUnitPick");
        ((WheelView) dialog.getDialog().findViewById(R.id.picker)).setCurrentItem(1);
        dialog.getDialog().findViewById(R.id.dialog_btn_confirm).performClick();
        assertEquals("Fahrenheit (℉)", text(screen, R.id.weather_temp_unit_value));
        assertTrue(ServiceHost.await(() -> WeatherServiceTest.atWatch().size() == 2));
        assertEquals(77, WeatherServiceTest.atWatch().get(1).get("temp").getAsInt());
    }

    @Test
    public void theWatchWeatherSwitchesAreStoredAndSentWithTheWeather() throws Exception {
        WeatherActivity screen = openWithUserCity().get();
        screen.findViewById(R.id.enable_daily_notification_layout).performClick();
        screen.findViewById(R.id.llyt_weather_wraning_notification).performClick();
        assertFalse(WeatherWatchExtender.isDailyNotificationEnabled(mApp));
        assertFalse(WeatherWatchExtender.isWarningNotificationEnabled(mApp));
        runStartedWeatherService();
        assertTrue(ServiceHost.await(() -> WeatherServiceTest.atWatch().size() == 1));
        JsonObject weather = WeatherServiceTest.atWatch().get(0);
        assertFalse(weather.get("isNotification").getAsBoolean());
        assertFalse(weather.get("isAlert").getAsBoolean());
    }

    @Test
    public void aCityFoundBySearchIsStoredShownAndItsWeatherSent() throws Exception {
        WeatherActivity screen = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        ((View) screen.findViewById(R.id.weather_location_title).getParent()).performClick();
        Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
        WeatherCityPickActivity pick = Robolectric.buildActivity(WeatherCityPickActivity.class, open).setup().get();
        ((TextView) pick.findViewById(R.id.weather_city_search_input)).setText("Beij");
        pick.findViewById(R.id.weather_city_search).performClick();
        RecyclerView list = (RecyclerView) pick.findViewById(R.id.weather_city_search_result_list);
        assertTrue(ServiceHost.await(() -> list.getAdapter().getItemCount() == 1));
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals("Haidian - Beijing", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());

        list.getChildAt(0).performClick();
        assertTrue(pick.isFinishing());
        shadowOf(screen).receiveResult(open, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertEquals("Haidian", text(screen, R.id.weather_location_title));
        assertEquals(KEY, WeatherManager.getManager(mApp).getLastCity().getLocationKey());
        runStartedWeatherService();
        assertTrue(ServiceHost.await(() -> WeatherServiceTest.atWatch().size() == 1));
        assertEquals("Haidian", WeatherServiceTest.atWatch().get(0).get("city").getAsString());
    }

    @Test
    public void aPopularCityIsPickedWithItsKey() {
        WeatherCityPickActivity pick = Robolectric.buildActivity(WeatherCityPickActivity.class).setup().get();
        ViewGroup hot = (ViewGroup) pick.findViewById(R.id.weather_city_hot_layout);
        TextView shanghai = (TextView) ((ViewGroup) hot.getChildAt(0)).getChildAt(1);
        assertEquals("上海", shanghai.getText().toString());
        shanghai.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        assertEquals("上海", shadowOf(pick).getResultIntent().getStringExtra("CityName"));
        assertEquals("weathercn:101020100", shadowOf(pick).getResultIntent().getStringExtra("LocationKey"));
    }

    @Test
    public void searchShowsNoMatchAndBackLeavesTheSearchFirstTheLocationIsPickedAsByLbs() throws Exception {
        WeatherCityPickActivity pick = Robolectric.buildActivity(WeatherCityPickActivity.class).setup().get();
        assertFalse(pick.findViewById(R.id.weather_city_search).isEnabled());
        ((TextView) pick.findViewById(R.id.weather_city_search_input)).setText("Atlantis");
        pick.findViewById(R.id.weather_city_search).performClick();
        assertTrue(ServiceHost.await(() -> text(pick, R.id.weather_city_search_hint).equals("No city found")));
        assertEquals(View.GONE, pick.findViewById(R.id.weather_city_non_input_layout).getVisibility());

        pick.onBackPressed();
        assertFalse(pick.isFinishing());
        assertEquals(View.VISIBLE, pick.findViewById(R.id.weather_city_non_input_layout).getVisibility());
        assertEquals("", text(pick, R.id.weather_city_search_input));
        pick.findViewById(R.id.weather_current_location).performClick();
        assertTrue(pick.isFinishing());
        assertTrue(shadowOf(pick).getResultIntent().getBooleanExtra("ByLBS", false));
    }

    @Test
    @Config(shadows = HaidianGeocoder.class)
    public void aPickedCityOutranksTheLocationUntilByLbsIsPickedAndThePermissionTipComesAndGoes() throws Exception {
        ActivityController<WeatherActivity> controller = openWithUserCity();
        WeatherActivity screen = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(screen.getFragmentManager().findFragmentByTag("LBSNoPermission"));

        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        controller.pause().resume();
        fix();
        assertTrue(ServiceHost.await(() -> screen.getFragmentManager().findFragmentByTag("LBSNoPermission") == null));
        assertEquals("Haidian", text(screen, R.id.weather_location_title));

        screen.onActivityResult(WeatherActivity.REQUEST_CITY_PICK, Activity.RESULT_OK, new Intent().putExtra("ByLBS", true));
        assertFalse(WeatherManager.getManager(mApp).isUserCity());
        controller.pause().resume();
        fix();
        assertTrue(ServiceHost.await(() -> text(screen, R.id.weather_location_title).equals("Haidian (current location)")));
    }
}
