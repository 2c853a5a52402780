package com.normezo.watch.companion.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.normezo.watch.companion.cloud.SignedInCloud;
import com.normezo.watch.companion.cloud.server.StandInCloudServer;
import com.normezo.watch.companion.util.Box;
import com.normezo.watch.companion.weather.bean.WeatherSearchedCity;
import com.normezo.watch.transport.DataTransportService;
import com.normezo.watch.transport.NewProcessTestRunner;
import com.normezo.watch.transport.ServiceHost;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.Transporter;
import com.solvodor.iwds.datatransactor.StandInWatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * WeatherService finds the city (by the phone's location, or the one the user picked), fetches its
 * weather from the cloud and sends it to the watch, converted to the user's temperature unit.
 */
@RunWith(NewProcessTestRunner.class)
public class WeatherServiceTest {
    private static final String KEY = "weathercn:101010200";
    private final Application mApp = RuntimeEnvironment.getApplication();
    private SignedInCloud mCloud;

    @Before
    public void setUp() throws Exception {
        mCloud = SignedInCloud.start();
        StandInCloudServer cloud = mCloud.cloud;
        cloud.putWeatherCity("{\"locationKey\":\"" + KEY + "\",\"name\":\"Haidian\",\"affiliation\":\"Beijing\","
                + "\"latitude\":\"39.96\",\"longitude\":\"116.30\",\"status\":0}");
        cloud.putWeatherCity("{\"locationKey\":\"weathercn:101020100\",\"name\":\"Shanghai\","
                + "\"latitude\":\"31.23\",\"longitude\":\"121.47\",\"status\":0}");
        putRealtime("25");
        cloud.putWeather("forecast", KEY, "{\"temperature\":{\"unit\":\"℃\",\"value\":[" + "{\"from\":\"30\",\"to\":\"20\"},".repeat(6)
                + "{}]},\"weather\":{\"value\":[{\"from\":\"0\",\"to\":\"7\"},{\"from\":\"21\",\"to\":\"53\"}]}}");
        cloud.putWeather("aqi", KEY, "{\"aqi\":\"120\",\"pm25\":\"80\"}");
        cloud.putWeather("alerts", KEY, "{\"alerts\":[{\"title\":\"Heat\",\"detail\":\"Above 35 tomorrow\","
                + "\"level\":\"yellow\",\"type\":\"heat\",\"pubTime\":\"2024-07-01 08:00\"}]}");
        WeatherWatchExtender.setWeatherFahrenheit(mApp, true);
        // The app's transporter of this module is connected by BleLostWarningManager (a later stage).
        Transporter.get(mApp, "com.normezo.watch.companion").connectTransportService();
        ServiceHost.startTransportService();
    }

    @After
    public void tearDown() {
        mCloud.stop();
    }

    private void putRealtime(String celsius) {
        mCloud.cloud.putWeather("realtime", KEY, "{\"weather\":\"1\",\"temperature\":{\"unit\":\"℃\",\"value\":\"" + celsius
                + "\"},\"humidity\":{\"unit\":\"%\",\"value\":\"45\"},\"uvIndex\":\"6\",\"wind\":{\"direction\":"
                + "{\"unit\":\"°\",\"value\":\"90\"},\"speed\":{\"unit\":\"km/h\",\"value\":\"13\"}}}");
    }

    /** The weather items the watch has got so far, as JSON. */
    public static List<JsonObject> atWatch() {
        List<JsonObject> weather = new ArrayList<>();
        for (Object item : StandInWatch.get().received(DataTransportService.TRANSACTOR_UUID)) {
            if ("com.normezo.watch.companion.transport.Weather".equals(((TransportDataItem) item).getAction())) {
                weather.add(JsonParser.parseString(((TransportDataItem) item).getData().getString("WeatherInfo")).getAsJsonObject());
            }
        }
        return weather;
    }

    @Test
    public void theWeatherAtThePhonesLocationReachesTheWatch() throws Exception {
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Robolectric.buildService(WeatherService.class).create().startCommand(0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.95);
        fix.setLongitude(116.31);
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        assertTrue(ServiceHost.await(() -> atWatch().size() == 1));

        JsonObject weather = atWatch().get(0);
        assertEquals("Haidian", weather.get("city").getAsString());
        assertEquals(77, weather.get("temp").getAsInt());
        assertEquals("77\u00baF", weather.get("tempFormatted").getAsString());
        assertEquals(1, weather.get("weatherCode").getAsInt());
        assertEquals("45%", weather.get("sd").getAsString());
        assertEquals(3, weather.get("aqiLevel").getAsInt());
        assertEquals("Heat", weather.getAsJsonObject("alert").get("title").getAsString());
        JsonObject today = weather.getAsJsonArray("forecasts").get(0).getAsJsonObject();
        assertEquals(5, weather.getAsJsonArray("forecasts").size());
        assertEquals("86\u00baF/68\u00baF", today.get("tempFormatted").getAsString());
        assertEquals(7, today.get("weatherCodeTo").getAsInt());
        assertEquals(4, weather.getAsJsonArray("forecasts").get(1).getAsJsonObject().get("weatherCodeTo").getAsInt());
    }

    @Test
    public void theCityTheUserPickedIsSentAndRefreshedHourly() throws Exception {
        WeatherManager manager = WeatherManager.getManager(mApp);
        List<WeatherSearchedCity> found = mCloud.call(() -> manager.searchCity("Beij"));
        assertEquals(1, found.size());
        WeatherSearchedCity city = found.get(0);
        city.setLocationKey(city.getCityInfo().getLocationKey());
        manager.saveUserCity(city);

        Robolectric.buildService(WeatherService.class).create().startCommand(0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // sent, and the send confirmed (its time recorded)
        assertTrue(ServiceHost.await(() -> Box.getBox(mApp, "Weather-Manager").getLong("WatchSyncTime") > 0));
        assertEquals(77, atWatch().get(0).get("temp").getAsInt());

        // An hour later the weather is fetched again and sent (the phone's clock does not move
        // here, so the last sync is forgotten as the weather screen does); the alert went once.
        putRealtime("-3");
        WeatherWatchExtender.cleanLastSyncTime(mApp);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
        assertTrue(ServiceHost.await(() -> atWatch().size() == 2));
        assertEquals(27, atWatch().get(1).get("temp").getAsInt());
        assertNull(atWatch().get(1).get("alert"));
    }
}
