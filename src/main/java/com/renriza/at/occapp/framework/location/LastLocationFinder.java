/*
 * Reads locations the device already knows, without requesting new fixes. getLastBestLocation
 * picks one location across all providers and stores, as a boolean extra on it, whether it is
 * recent and accurate enough; locationMeetsCriteria reads that flag back. getLastLocation tries
 * GPS, then network, then passive. Both return null when the needed location permission is missing
 * or no provider has a location.
 */
package com.renriza.at.occapp.framework.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.SupportMapFragment;

public class LastLocationFinder extends SupportMapFragment implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Extra to be placed in the extras of the location. If true the location meets criteria.
     * This extra indicates if the location meets criteria like update age and location provider
     * accuracy.
     */
    public static final String EXTRA_MEETS_CRITERIA = "com.renriza.at.occap.extra.MEETS_CRITERIA";

    private static final int REQUEST_CODE_ASK_PERMISSIONS = 0;

    public static Location getLastBestLocation(Context context, int minimumAccuracy, long minimumAge) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location bestLocation = null;

        long nowMillis = System.currentTimeMillis();
        // minimumAge is in milliseconds; with 600000, any fix stamped more than ten minutes ago
        // counts as old.
        long minimumTime = nowMillis - minimumAge;
        float bestAccuracy = Float.MAX_VALUE;
        long bestTime = Long.MIN_VALUE;

        /*
         * Iterate over all providers and use the most accurate location that is
		 * younger than the requested age. As long as no such location is found,
		 * use the most recent of the older locations.
		 */
        for (String provider : locationManager.getAllProviders()) {

            Location location = null;

            // Without fine or coarse permission every provider is skipped, so the method returns
            // null.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // No location permission granted

            } else {
                location = locationManager.getLastKnownLocation(provider);
            }

            if (location != null) {
                float accuracy = location.getAccuracy();
                long time = location.getTime();

                // Fresh fixes compete on accuracy. An old fix is kept only while no fresh one has
                // been found, and only if it is newer than the previous old one. A fix stamped
                // exactly at minimumTime matches neither branch. Against a 10-minute limit, a
                // 2-minute-old fix of 50 m beats a 30-minute-old fix of 5 m in either provider
                // order.
                if (time > minimumTime && accuracy < bestAccuracy) {
                    bestLocation = location;
                    bestAccuracy = accuracy;
                    bestTime = time;
                } else if (time < minimumTime && bestAccuracy == Float.MAX_VALUE && time > bestTime) {
                    bestLocation = location;
                    bestTime = time;
                }
            }
        }

        // An old fallback leaves bestAccuracy at Float.MAX_VALUE and so never qualifies; in the
        // example above, the 50 m fix qualifies when minimumAccuracy is 100.
        boolean meetsCriteria = (bestLocation != null) && ((bestTime >= minimumTime) && (bestAccuracy <= minimumAccuracy));

        if (bestLocation != null) {
            Bundle extras = bestLocation.getExtras();

            // getExtras can return null, so a new Bundle is created before the flag is written.
            if (extras == null) {
                extras = new Bundle();
            }

            extras.putBoolean(EXTRA_MEETS_CRITERIA, meetsCriteria);
            bestLocation.setExtras(extras);
        }

        return bestLocation;
    }


    public static Location getLastLocation(Context context) {
        if (context == null) return null;

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location;

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return null;

        if ((location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)) == null)
            if ((location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)) == null)
                location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);

        return location;
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode != REQUEST_CODE_ASK_PERMISSIONS) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        if (grantResults.length > 0
                && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            int result = grantResults[0];
        }
    }

    /**
     * A location that never went through getLastBestLocation lacks the extra and counts as not
     * meeting the criteria.
     */
    public static boolean locationMeetsCriteria(Location location) {
        if (location == null) return false;

        Bundle extras = location.getExtras();

        if ((extras != null) && extras.containsKey(EXTRA_MEETS_CRITERIA))
            return extras.getBoolean(EXTRA_MEETS_CRITERIA);

        return false;
    }

}
