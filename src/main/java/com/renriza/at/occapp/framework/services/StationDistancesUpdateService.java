/*
 * Background intent service that recomputes stored charging-station distances for the location it
 * is given. It only does so when a reference location from an earlier distance update is stored
 * and is either older than three minutes or more than 100 metres away from the new one. After a
 * successful update, the new location becomes the reference. A runtime error is logged and leaves
 * the old reference in place, so the next request is checked against it again.
 */
package com.renriza.at.occapp.framework.services;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.renriza.at.occapp.framework.domain.services.ChargingStationService;
import com.renriza.at.occapp.framework.utils.PrefUtils;

public class StationDistancesUpdateService extends IntentService {
    private static final String NAME = "StationDistancesUpdateService";
    private static final String LOG_TAG = StationDistancesUpdateService.class.getSimpleName();

    public static final String EXTRA_LOCATION =
            "com.renriza.at.occapp.extra.LOCATION";

    public StationDistancesUpdateService() {
        super(NAME);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(LOG_TAG, "StationDistancesUpdateService started");

        if(intent.hasExtra(EXTRA_LOCATION)) {
            Location location = intent.getParcelableExtra(EXTRA_LOCATION);
            if(location != null) {
                Location lastDistanceUpdateLocation = PrefUtils.getLastDistanceUpdateLocation(this);
                // 3 * 60 * 1000 = 180 000 ms. For example, a reference taken one minute ago and 50
                // m away is skipped, while one 150 m away is updated whatever its age. When no
                // reference location is stored, no update is made.
                if (lastDistanceUpdateLocation != null && (lastDistanceUpdateLocation.getTime() < (System.currentTimeMillis() - 3 * 60 * 1000L) || lastDistanceUpdateLocation.distanceTo(location) > 100)) {
                    try {
                        ChargingStationService.updateDistances(this, location);
                        // The reference is saved only after updateDistances returns without
                        // throwing.
                        PrefUtils.setLastDistanceUpdateLocation(this, location);
                    } catch (RuntimeException e) {
                        Log.e(LOG_TAG, "Error occurred in station distances update service");
                    }
                }
            }
        }

        Log.d(LOG_TAG, "StationDistancesUpdateService finished");
    }
}
