/*
 * Intent service that, given a location and a search radius, either fetches and stores fresh
 * charging stations or only refreshes their distances. Offline, it enables the
 * connectivity-changed receiver and falls back to the distance refresh. Online, it fetches when
 * the caller forces it or when the location of the last fetch is more than a day old or more than
 * 30 km away. Fetching picks the EVSE POI or the OCC call according to the mobility provider, and
 * it records the location as the new reference only when the fetch did not throw.
 */
package com.renriza.at.occapp.framework.services;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.renriza.at.occapp.framework.domain.model.MobilityServiceProvider;
import com.renriza.at.occapp.framework.domain.model.OCCConstants;
import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;
import com.renriza.at.occapp.framework.domain.services.ChargingStationService;
import com.renriza.at.occapp.framework.utils.ConnectivityUtils;
import com.renriza.at.occapp.framework.utils.PrefUtils;
import com.renriza.at.occapp.framework.utils.ServiceUtils;

import org.json.JSONException;

public class StationsUpdateService extends IntentService {
    private static final String NAME = "StationsUpdateService";
    private static final String LOG_TAG = StationsUpdateService.class.getSimpleName();

    public static final String EXTRA_LOCATION =
            "com.renriza.at.occapp.extra.LOCATION";

    public static final String EXTRA_RADIUS =
            "com.renriza.at.occapp.extra.RADIUS";

    public static final String EXTRA_FORCE_UPDATE =
            "com.renriza.at.occapp.extra.EXTRA_FORCE_UPDATE";

    public StationsUpdateService() {
        super(NAME);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(LOG_TAG, "StationsUpdateService started");
        Location location = intent.getParcelableExtra(EXTRA_LOCATION);
        // -1 marks a missing radius. Without both a location and a radius, nothing is done and the
        // finish message is not logged.
        int radius = intent.getIntExtra(EXTRA_RADIUS, -1);
        if(location != null && radius != -1) {
            if(!ConnectivityUtils.isConnected(this)) {
                ConnectivityUtils.enableConnectivityChangedReceiver(this);
                // Even offline, distances to the already stored stations can be refreshed from the
                // new location.
                ServiceUtils.startStationDistancesUpdateService(this, location);
            } else {
                boolean isForced = intent.getBooleanExtra(EXTRA_FORCE_UPDATE, false);
                if(!isForced) {
                    //the update with new stations will be forced only if automatic update criteria are validated (age and location)
                    Location lastLocation = PrefUtils.getLastUpdateLocation(this);
                    // 24 * 60 * 60 * 1000 = 86 400 000 ms (one day), and distanceTo returns
                    // metres, so 30000 means 30 km. For example, a fetch made two hours ago 40 km
                    // away counts as forced.
                    isForced = (lastLocation.getTime() < (System.currentTimeMillis() - 24 * 60 * 60 * 1000L) || lastLocation.distanceTo(location) > 30000);
                }

                if(isForced){
                    // The radius is raised to at least STATIONS_UPDATE_MIN_RADIUS, and larger
                    // radii pass through unchanged.
                    updateStations(location, radius < OCCConstants.STATIONS_UPDATE_MIN_RADIUS ? OCCConstants.STATIONS_UPDATE_MIN_RADIUS : radius);
                } else {
                    // The distance service applies its own three-minute / 100 m check before doing
                    // any work.
                    ServiceUtils.startStationDistancesUpdateService(this, location);
                }
            }
            Log.d(LOG_TAG, "StationsUpdateService finished");
        }
    }

    private void updateStations(Location location, int radius) {
        try {
            MobilityServiceProvider mobilityProvider = OCCMobilityServiceProvider.getInstance();
            if(mobilityProvider.infoServiceOverEVSEPOI()) {
                ChargingStationService.fetchAndStoreEVSEPOIStations(this, mobilityProvider, location, radius, -1);
            } else {
                ChargingStationService.fetchAndStoreOCCStations(this, mobilityProvider, location, radius);
            }
            // Reached only when the fetch completes without an exception, so a failed fetch keeps
            // the old reference and the next request re-evaluates age and distance against it.
            PrefUtils.setLastUpdateLocation(this, location);
        } catch (RuntimeException e) {
            Log.e(LOG_TAG, "Error occurred in stations update service", e);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
