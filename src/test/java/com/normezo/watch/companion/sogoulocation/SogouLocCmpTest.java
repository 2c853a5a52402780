package com.normezo.watch.companion.sogoulocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.normezo.watch.companion.CompanionApplication;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.DataTransportService;
import com.normezo.watch.transport.NewProcessTestRunner;
import com.normezo.watch.transport.ServiceHost;
import com.normezo.watch.transport.TransportDataItem;
import com.solvodor.iwds.datatransactor.StandInWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

@RunWith(NewProcessTestRunner.class)
public class SogouLocCmpTest {
    private static final String CHANNEL = DataTransportService.TRANSACTOR_UUID;

    private static void command(String cmd) {
        DataBundle bundle = new DataBundle();
        bundle.putString("key_cmd", cmd);
        bundle.putInt("loc_update_interval", 1000);
        StandInWatch.get().send(CHANNEL, new TransportDataItem(CompanionApplication.COMPONENT_LOCATION, "cmd", bundle));
    }

    /** The fixes the watch got. */
    private static List<DataBundle> fixes() {
        return StandInWatch.get().received(CHANNEL).stream().map(item -> ((TransportDataItem) item).getData())
                .filter(data -> data.getString("city") != null).collect(Collectors.toList());
    }

    private static Location at(double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(116.3);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** The address look-up answers Haidian, Beijing for every fix. */
    @Implements(Geocoder.class)
    public static class BeijingGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.US);
            address.setAdminArea("Beijing");
            address.setLocality("Beijing");
            address.setSubLocality("Haidian");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = BeijingGeocoder.class)
    public void onTheWatchsCommandEachFixGoesToTheWatchUntilItSaysStop() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locations = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ServiceHost.startTransportService();

        command("start_location_update");
        assertTrue(ServiceHost.await(() -> !locations.getLocationUpdateListeners().isEmpty()));
        locations.simulateLocation(at(39.9));
        assertTrue(ServiceHost.await(() -> fixes().size() == 1));
        assertEquals(39.9, fixes().get(0).getDouble("latitude"), 0);
        assertEquals("Beijing", fixes().get(0).getString("city"));
        assertEquals("Haidian", fixes().get(0).getString("country"));

        command("stop_location_update");
        assertTrue(ServiceHost.await(() -> locations.getLocationUpdateListeners().isEmpty()));
    }
}
