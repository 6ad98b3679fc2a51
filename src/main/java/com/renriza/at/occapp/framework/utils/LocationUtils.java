/*
 * Converts between coordinates and Location objects, measures straight-line distances in whole
 * meters, and renders a distance as an approximate meter or kilometer label. The coordinate-based
 * distance overloads build Locations and pass them to the two-Location version. Each overload
 * returns null when an input it needs is missing.
 */
package com.renriza.at.occapp.framework.utils;

import android.content.Context;
import android.location.Location;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;
import com.renriza.at.occapp.framework.R;
import com.renriza.at.occapp.framework.location.LastLocationFinder;

import java.util.Locale;

public class LocationUtils {

    /**
     * Meters per kilometer. This is the point where the label switches unit.
     */
    private static final float KILOMETER = 1000f;

    public static Location getLastBestLocation(final Context context) {
        // Passes the fixed arguments 30000 and 86400000L, the latter equal to one day in
        // milliseconds.
        return LastLocationFinder.getLastBestLocation(context, 30000, 86400000L);
    }

    public static Location toLocation(final LatLng latLng) {
        Location l = new Location("self");
        l.setLongitude(latLng.longitude);
        l.setLatitude(latLng.latitude);
        return l;
    }

    public static Integer getDistance(final Double latitude, final Double longitude, final Location selfLocation) {
        if (selfLocation == null) {
            return null;
        }

        Location notSelfLocation = LocationUtils.getLocation(latitude, longitude);

        return LocationUtils.getDistance(notSelfLocation, selfLocation);
    }

    public static Integer getDistance(final Location notSelfLocation, final Location selfLocation) {
        if (selfLocation == null || notSelfLocation == null) {
            return null;
        }
        float distance = notSelfLocation.distanceTo(selfLocation);
        // distanceTo returns meters as a float, and rounding gives the nearest whole meter, so
        // 1234.6 becomes 1235.
        return Math.round(distance);
    }

    public static Integer getDistance(final Double latitude, final Double longitude, final Double latitudeSelf, final Double longitudeSelf) {
        if (latitude == null || longitude == null || latitudeSelf == null || longitudeSelf == null) {
            return null;
        }

        Location notSelfLocation = LocationUtils.getLocation(latitude, longitude);
        Location selfLocation = LocationUtils.getLocation(latitudeSelf, longitudeSelf);

        return LocationUtils.getDistance(notSelfLocation, selfLocation);
    }

    @NonNull
    private static Location getLocation(final Double latitude, final Double longitude) {
        // Stays null if either coordinate is null. The distance overloads then return null for
        // that case.
        Location notSelfLocation = null;

        if(latitude != null && longitude != null) {
            notSelfLocation = new Location("app");

            notSelfLocation.setLatitude(latitude);
            notSelfLocation.setLongitude(longitude);
        }
        return notSelfLocation;
    }

    public static String getDistanceString(final Context context, final int distance, final boolean hasLocationPermission) {
        String unit;
        String value;
        String out;

        // Without location permission, a fixed no-distance text is returned instead of a number.
        if(!hasLocationPermission) {
            return context.getString(R.string.station_details_no_distance_available);
        }

        if (distance < KILOMETER) {
            unit = context.getString(R.string.meter_symbol);
            value = Integer.toString(distance);
        } else {
            unit = context.getString(R.string.kilometer_symbol);
            // Distances of 1000 or more show as kilometers with two decimals in German format, so
            // 1234 becomes 1,23.
            value = String.format(Locale.GERMAN, "%.2f", distance / KILOMETER);
        }
        // The label is the circa text, the value and the unit, separated by spaces.
        out = String.format("%s %s %s", context.getString(R.string.circa), value, unit);
        return out;
    }

}
