/*
 * Checks the polyline decoder against a known three-point example within 1e-9 degrees, checks that
 * empty input gives an empty path, and checks that a string cut mid-point throws instead of
 * returning a partial path.
 */
package com.renriza.at.occapp.framework.map.gmaps;

import static org.junit.Assert.*;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import java.util.List;

public class GMapUtilsTest {

    @Test
    public void decodesEncodedPolylines() {
        // the example of the encoded polyline algorithm's description
        List<LatLng> path = GMapUtils.decodePolyLine("_p~iF~ps|U_ulLnnqC_mqNvxq`@");
        double[][] expected = {{38.5, -120.2}, {40.7, -120.95}, {43.252, -126.453}};
        assertEquals(expected.length, path.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], path.get(i).latitude, 1e-9);
            assertEquals(expected[i][1], path.get(i).longitude, 1e-9);
        }
        assertTrue(GMapUtils.decodePolyLine("").isEmpty());
        assertThrows(StringIndexOutOfBoundsException.class, () -> GMapUtils.decodePolyLine("_p~iF~ps|"));
    }
}
