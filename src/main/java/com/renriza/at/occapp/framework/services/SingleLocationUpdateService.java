/*
 * Started service that asks the location manager for one coarse, low-power fix, delivered as a
 * broadcast to a receiver the service registers for its own action. When a fix arrives, the
 * receiver saves it as the last location, starts the stations update with the saved search radius
 * and the force flag set, and stops the service. A timeout stops the service if no fix comes.
 * Whichever way it stops, onDestroy cancels the timeout, withdraws the location request and
 * unregisters the receiver.
 */
package com.renriza.at.occapp.framework.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.renriza.at.occapp.framework.utils.PrefUtils;
import com.renriza.at.occapp.framework.utils.ServiceUtils;

public class SingleLocationUpdateService extends Service {
    private static final String ACTION_SINGLE_LOCATION_UPDATE = "com.renriza.at.occapp.framework.services.singlelocationupdateservice.action.SINGLE_LOCATION_UPDATE";
    private static final String LOG_TAG = SingleLocationUpdateService.class.getSimpleName();
    /**
     * Milliseconds for postDelayed: 300 * 1000 = 300 000 ms, so the service waits five minutes at
     * most for a fix.
     */
    private static final int TIMEOUT = 300 * 1000;
    LocationManager mLocationManager;
    private PendingIntent mSingleUpdatePendingIntent;
    /**
     * Stopping here runs onDestroy, which also withdraws the pending location request.
     */
    private final Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            SingleLocationUpdateService.this.stopSelf();
        }
    };
    private Handler mHandler;

    private final BroadcastReceiver mSingleUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts carrying KEY_PROVIDER_ENABLED report a provider being switched on or off
            // rather than a fix, so they are ignored and the service keeps waiting.
            if(!intent.hasExtra(LocationManager.KEY_PROVIDER_ENABLED)) {
                Location location = (Location) (intent.getExtras().get(LocationManager.KEY_LOCATION_CHANGED));
                // A broadcast without a location leaves the service running until a real fix or
                // the timeout arrives.
                if (location != null) {
                    PrefUtils.setLastLocation(context, location);
                    updateStations(location, PrefUtils.getSearchRadius(SingleLocationUpdateService.this), true);
                    // Stopping only after the stations update has been started ensures the fix is
                    // passed on before the receiver is unregistered in onDestroy.
                    stopSelf();
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setPowerRequirement(Criteria.POWER_LOW);

        Intent singleUpdateIntent = new Intent(ACTION_SINGLE_LOCATION_UPDATE);
        // FLAG_UPDATE_CURRENT reuses the pending intent for this action and request code 0;
        // onDestroy hands this same object to removeUpdates to cancel the request.
        mSingleUpdatePendingIntent = PendingIntent.getBroadcast(this, 0, singleUpdateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        IntentFilter singleUpdateFilter = new IntentFilter(ACTION_SINGLE_LOCATION_UPDATE);
        // The receiver is registered before the request is made, so a fix delivered right away
        // still has a listener.
        registerReceiver(mSingleUpdateReceiver, singleUpdateFilter);
        mHandler = new Handler();
        // The timeout is armed before the request, so it is already pending if the request
        // succeeds but no fix ever arrives.
        mHandler.postDelayed(mTimeoutRunnable, TIMEOUT);
        try {
            mLocationManager.requestSingleUpdate(criteria, mSingleUpdatePendingIntent);
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, "Unable to request for single update: " + e.getLocalizedMessage());
            // A rejected request stops the service at once instead of leaving it to the
            // five-minute timeout.
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each cleanup step mirrors one setup step in onCreate, so a stop from any path (fix,
        // timeout or failed request) releases all three.
        mHandler.removeCallbacks(mTimeoutRunnable);
        mLocationManager.removeUpdates(mSingleUpdatePendingIntent);
        unregisterReceiver(mSingleUpdateReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void updateStations(Location location, int searchRadius, boolean forceUpdate) {
        ServiceUtils.startStationsUpdateService(this, location, searchRadius, forceUpdate);
    }
}
