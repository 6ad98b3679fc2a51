/*
 * Restarts the station update once the device is back online. On a connected broadcast it switches
 * its own listening off, then starts a station update around the last best location within the
 * stored search radius; broadcasts that arrive while still offline do nothing.
 */
package com.renriza.at.occapp.framework.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.renriza.at.occapp.framework.utils.ConnectivityUtils;
import com.renriza.at.occapp.framework.utils.LocationUtils;
import com.renriza.at.occapp.framework.utils.PrefUtils;
import com.renriza.at.occapp.framework.utils.ServiceUtils;

public class ConnectivityChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Disabling comes first, so further connectivity broadcasts do not start more updates.
        if (ConnectivityUtils.isConnected(context)) {
            // Stop listening for connectivity changes
            ConnectivityUtils.disableConnectivityChangedReceiver(context);
            // Update station list
            int radius = PrefUtils.getSearchRadius(context);
            Location loc = LocationUtils.getLastBestLocation(context);
            ServiceUtils.startStationsUpdateService(context, loc, radius, false);
        }
    }
}
