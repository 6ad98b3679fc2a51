/*
 * Checks GeoLocation.getBoundingCoords for a point at 48.2082 N, 16.3738 E and a 10000 m distance.
 * The second corner is measured due north and due east with Location.distanceBetween, and both
 * corners are checked to be symmetric about the centre.
 */
package com.renriza.at.occapp.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The plain Application replaces the app's own application class, so only the geometry code takes
 * part.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GeoLocationTest {

    private static Location at(double lat, double lon) {
        Location l = new Location("test");
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }

    @Test
    public void boxReachesTheDistanceInMetresEachWay() {
        GeoLocation[] box = GeoLocation.getBoundingCoords(at(48.2082, 16.3738), 10000);
        float[] north = new float[1];
        float[] east = new float[1];
        Location.distanceBetween(48.2082, 16.3738, box[1].getLatitudeInDegrees(), 16.3738, north);
        Location.distanceBetween(48.2082, 16.3738, 48.2082, box[1].getLongitudeInDegrees(), east);
        // North must lie within 50 m of 10 km.
        assertEquals(10000, north[0], 50);
        // the east edge touches the circle further north, so it lies a little beyond 10 km
        assertTrue(east[0] >= 10000 && east[0] < 10100);
        // The two latitudes sum to twice the centre's, so the corners lie equally far south and
        // north, about 0.09 degrees each way for 10 km.
        assertEquals(48.2082 * 2, box[0].getLatitudeInDegrees() + box[1].getLatitudeInDegrees(), 1e-9);
        assertEquals(16.3738 * 2, box[0].getLongitudeInDegrees() + box[1].getLongitudeInDegrees(), 1e-9);
    }
}
