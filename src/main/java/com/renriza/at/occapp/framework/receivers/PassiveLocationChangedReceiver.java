/*
 * For each passively received location, picks a full station refresh, a cheaper distance update,
 * or nothing. A refresh needs a connection, a battery level of at least 15 percent, and either no
 * stored last-update location or one that is both at least 24 hours old and at least 45 km away.
 * In all other cases where the battery is not low, only the station distances are recomputed for
 * the new position, even when offline. With a low battery nothing is started.
 */
package com.renriza.at.occapp.framework.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.renriza.at.occapp.framework.utils.BatteryUtils;
import com.renriza.at.occapp.framework.utils.ConnectivityUtils;
import com.renriza.at.occapp.framework.utils.PrefUtils;
import com.renriza.at.occapp.framework.utils.ServiceUtils;

public class PassiveLocationChangedReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "PassiveLocationChangedReceiver";
    private static final float MIN_DISTANCE = 45 * 1000;        // 45km
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int before it is widened to long.
     */
    private static final long MIN_INTERVAL = 24 * 60 * 60 * 1000; // 24h

    @Override
    public void onReceive(final Context context, Intent intent) {
        Location loc = null;
        if (intent.hasExtra(LocationManager.KEY_LOCATION_CHANGED)) {
            loc = (Location) intent.getExtras().get(LocationManager.KEY_LOCATION_CHANGED);
        }
        if (loc == null) return;

        boolean online = ConnectivityUtils.isConnected(context);
        double lvl = BatteryUtils.getBatteryLevel(context);
        // The level is compared as a fraction, so exactly 0.15 does not count as low.
        boolean battLow = (lvl < 0.15); // 15%
        boolean shouldUpdate = online && !battLow;

        if (!online) {
            Log.d(LOG_TAG, "Not updating due to no connectivity");
        } else {
            if (battLow) {
                Log.d(LOG_TAG, "Not updating due to low battery level");
            }
        }

        // Only update information in case no update exists yet, or the last update is older than
        // the min interval and beyond the min distance from the current position
        if (shouldUpdate) {
            Location lastUpdateLocation = PrefUtils.getLastUpdateLocation(context);

            // Example: last update 10 hours ago and 100 km away fails the time check, so there is
            // no refresh; 30 hours ago and 20 km away fails the distance check; 30 hours ago and
            // 60 km away refreshes.
            if (lastUpdateLocation != null
                    && ((lastUpdateLocation.getTime() > (System.currentTimeMillis() - MIN_INTERVAL))
                    || (lastUpdateLocation.distanceTo(loc) < MIN_DISTANCE))) {
                shouldUpdate = false;
            }
        }

        if (shouldUpdate) {
            int radius = PrefUtils.getSearchRadius(context);
            ServiceUtils.startStationsUpdateService(context, loc, radius, false);
        } else if (!battLow) {
            ServiceUtils.startStationDistancesUpdateService(context, loc);
        }
    }
}
