package com.normezo.watch.companion.sport.map;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Geohash: the track markers' positions as 12 base-32 characters and back.
 */
@RunWith(RobolectricTestRunner.class)
public class GeohashTest {
    @Test
    public void encodesAndDecodesAPosition() {
        String hash = Geohash.encode(39.9042, 116.4074);
        assertEquals(12, hash.length());
        assertEquals("wx4g", hash.substring(0, 4));
        double[] position = Geohash.decode(hash);
        assertEquals(39.9042, position[0], 1e-6);
        assertEquals(116.4074, position[1], 1e-6);
        double[] south = Geohash.decode(Geohash.encode(-33.8688, 151.2093));
        assertEquals(-33.8688, south[0], 1e-6);
        assertEquals(151.2093, south[1], 1e-6);
    }
}
