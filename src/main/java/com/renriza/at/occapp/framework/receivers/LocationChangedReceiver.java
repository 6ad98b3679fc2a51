/*
 * Handles location manager broadcasts, which can carry a provider-enabled flag, a new location, or
 * both. A disabled provider is passed on as a local broadcast with the requester's action, so
 * screens that listen for it can react. A non-null new location is stored as the last location and
 * starts a station update within the stored search radius.
 */
package com.renriza.at.occapp.framework.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renriza.at.occapp.framework.location.LocationUpdateRequester;
import com.renriza.at.occapp.framework.utils.PrefUtils;
import com.renriza.at.occapp.framework.utils.ServiceUtils;

public class LocationChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Location loc;
        boolean valid;

        if (intent.hasExtra(LocationManager.KEY_PROVIDER_ENABLED)) {
            // hasExtra has already been checked, so only an explicit false counts as a disabled
            // provider.
            valid = intent.getBooleanExtra(LocationManager.KEY_PROVIDER_ENABLED, true);
            if (!valid) {
                // location provider disabled
                Intent message = new Intent(LocationUpdateRequester.ACTION_LOCATION_PROVIDER_DISABLED);
                LocalBroadcastManager.getInstance(context).sendBroadcast(message);
            }
        }

        // Both extras are checked on their own, so one intent can report a disabled provider and
        // still deliver a location.
        if (intent.hasExtra(LocationManager.KEY_LOCATION_CHANGED)) {
            loc = (Location) intent.getExtras().get(LocationManager.KEY_LOCATION_CHANGED);
            if (loc != null) {
                // Store last active location
                PrefUtils.setLastLocation(context, loc);
                // Update station list
                int radius = PrefUtils.getSearchRadius(context);
                ServiceUtils.startStationsUpdateService(context, loc, radius, false);
            }
        }

    }

}
