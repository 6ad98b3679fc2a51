/*
 * Holds debug switches, all false, and helpers that drive a test location provider through
 * LocationManager. registerMockProvider must run before setMockLocation, which feeds positions to
 * that provider; unregisterMockProvider removes it.
 */
package com.renriza.at.occapp.framework.domain.model;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

/**
 * Contains static helper data and methods.
 */
public class DebugHelper {
    /**
     * Use to debug services in backend network.
     */
    public static final boolean sUseServiceHostInternalIP = false;
    public static final boolean sUseStrictMode = false;
    public static final boolean sEnableFragmentManagerLogging = false;

    private static final String MOCK_PROVIDER = "flp";

    public static void registerMockProvider(Context context) {
        // Drops any earlier test provider of the same name first, since LocationManager refuses to
        // add one that already exists.
        unregisterMockProvider(context);

        LocationManager locationManager = (LocationManager) context.getSystemService(Context
                .LOCATION_SERVICE);

        // Registers the provider with every capability and requirement flag false, low power use
        // and fine accuracy. It is then enabled so that locations set later are delivered.
        locationManager.addTestProvider(MOCK_PROVIDER,
                false,
                false,
                false,
                false,
                false,
                false,
                false,
                Criteria.POWER_LOW,
                Criteria.ACCURACY_FINE);

        locationManager.setTestProviderEnabled(MOCK_PROVIDER,
                true);
    }

    public static void unregisterMockProvider(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context
                .LOCATION_SERVICE);

        // Removal is attempted only when the provider exists, so calling this without an earlier
        // registration does nothing.
        if (locationManager.getProvider(MOCK_PROVIDER) != null) {
            locationManager.removeTestProvider(MOCK_PROVIDER);
        }
    }

    public static void setMockLocation(Context context, Location location) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context
                .LOCATION_SERVICE);

        locationManager.setTestProviderLocation(MOCK_PROVIDER,
                location);
    }
}
