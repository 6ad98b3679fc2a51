/*
 * Static helpers for map work: a null-tolerant radius check between two Location objects, a
 * decoder that turns an encoded polyline string into LatLng points, and a builder for a Directions
 * web service request URI. The string constants hold the status values that service reports, and
 * the decoder and URI builder share no state.
 */
package com.renriza.at.occapp.framework.map.gmaps;

import android.location.Location;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

import java.util.LinkedList;
import java.util.List;

public class GMapUtils
{
    public static final int DIRECTIONS_API_DELAY = 2000;

    public static final String DIRECTIONS_STATUS_OK = "OK";
    public static final String DIRECTIONS_STATUS_NOT_FOUND = "NOT_FOUND";
    public static final String DIRECTIONS_STATUS_ZERO_RESULTS = "ZERO_RESULTS";
    public static final String DIRECTIONS_STATUS_MAX_WAYPOINTS_EXCEEDED = "MAX_WAYPOINTS_EXCEEDED";
    public static final String DIRECTIONS_STATUS_INVALID_REQUEST = "INVALID_REQUEST";
    public static final String DIRECTIONS_STATUS_OVER_QUERY_LIMIT = "OVER_QUERY_LIMIT";
    public static final String DIRECTIONS_STATUS_REQUEST_DENIED = "REQUEST_DENIED";
    public static final String DIRECTIONS_STATUS_UNKNOWN_ERROR = "UNKNOWN_ERROR";

    /**
     *
     * @param current update location
     * @param origin the original location
     * @param radius the limit
     * @return true if current is in radius (in m) of origin.
     */
    static boolean isWithinRadius(Location current, Location origin, float radius)
    {
        // A null on either side yields false instead of throwing; distanceTo measures in metres,
        // so radius must be metres too, and a distance exactly equal to radius counts as inside.
        return current != null && origin != null && Math.abs(current.distanceTo(origin)) <= radius;
    }

    /**
     * https://developers.google.com/maps/documentation/utilities/polylinealgorithm
     * Method to decode polyline points
     */
    public static List<LatLng> decodePolyLine(final String encodedPath)
    {
        // An empty string gives an empty list; a string cut off in the middle of a value throws
        // StringIndexOutOfBoundsException from charAt.
        int len = encodedPath.length();

        final List<LatLng> path = new LinkedList<>();
        int index = 0;
        int lat = 0;
        int lng = 0;

        while (index < len)
        {
            int result = 0;
            int shift = 0;
            int b;
            do
            {
                // Each character minus 63 carries five payload bits plus a continuation flag 0x20;
                // chunks arrive lowest bits first, so each one is shifted five bits further left.
                b = encodedPath.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // The low bit marks the sign: result 4 decodes to +2, while result 3 decodes to ~1,
            // which is -2; the value is a delta added to the running latitude.
            lat += (result & 1) != 0 ? ~(result >> 1) : result >> 1;

            result = 0;
            shift = 0;
            do
            {
                b = encodedPath.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            lng += (result & 1) != 0 ? ~(result >> 1) : result >> 1;

            // lat and lng are running sums of deltas kept as integers with five implied decimals,
            // so a sum of 4820000 becomes 48.2.
            path.add(new LatLng(lat / 100000.0, lng / 100000.0));
        }

        return path;
    }

    public static Uri generateRouteUri(double originLat, double originLng, double destinationLat, double destinationLng)
    {
        // Coordinates are joined with Java's double-to-string conversion, so magnitudes below
        // 0.001 appear in exponent form such as 1.0E-4; language=de asks the service for German
        // text.
        return new Uri.Builder()
                .scheme("https")
                .authority("maps.googleapis.com")
                .path("maps/api/directions/json")
                .appendQueryParameter("origin", originLat + "," + originLng)
                .appendQueryParameter("destination", destinationLat + "," + destinationLng)
                .appendQueryParameter("language", "de")
                .build();
    }
}
