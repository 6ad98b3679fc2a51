/*
 * Starts and stops the app's background services with explicit Intents, packing a Location, a
 * radius and a force flag as extras where a service takes them.
 */
package com.renriza.at.occapp.framework.utils;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.renriza.at.occapp.framework.services.SingleLocationUpdateService;
import com.renriza.at.occapp.framework.services.StationDistancesUpdateService;
import com.renriza.at.occapp.framework.services.StationsUpdateService;

public class ServiceUtils {

    public static void startSingleLocationUpdateService(Context context) {
        Intent getLocationService = new Intent(context, SingleLocationUpdateService.class);
        context.startService(getLocationService);
    }

    /**
     * stopService matches by component, so a fresh Intent naming the same class stops the running
     * instance.
     */
    public static void stopSingleLocationUpdateService(Context context) {
        Intent getLocationService = new Intent(context, SingleLocationUpdateService.class);
        context.stopService(getLocationService);
    }

    /**
     * Location is Parcelable, so it travels in the Intent as is; these extra key strings are the
     * contract with the receiving service, and renaming one here breaks that link.
     */
    public static void startStationsUpdateService(Context context, Location location, int radius, boolean forceUpdate) {

        Intent updateStationsService = new Intent(context, StationsUpdateService.class);
        updateStationsService.putExtra("com.renriza.at.occapp.extra.LOCATION", location);
        updateStationsService.putExtra("com.renriza.at.occapp.extra.RADIUS", radius);
        updateStationsService.putExtra("com.renriza.at.occapp.extra.EXTRA_FORCE_UPDATE", forceUpdate);
        context.startService(updateStationsService);
    }

    /**
     * Sends only the location, under the same extra key the stations update uses.
     */
    public static void startStationDistancesUpdateService(Context context, Location location) {

        Intent updateDistancesService = new Intent(context, StationDistancesUpdateService.class);
        updateDistancesService.putExtra("com.renriza.at.occapp.extra.LOCATION", location);
        context.startService(updateDistancesService);
    }

}
