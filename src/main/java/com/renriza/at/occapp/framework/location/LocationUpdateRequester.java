/*
 * Starts and stops the app's background location updates. requestLocationUpdates asks for
 * fine-accuracy updates, broadcast to LocationChangedReceiver, and for passive updates, broadcast
 * to PassiveLocationChangedReceiver. It runs again when a local provider-disabled broadcast
 * arrives or when the best provider for the criteria becomes enabled. disableLocationUpdates
 * undoes these, keeping passive updates unless told otherwise. The intervals are read only inside
 * requestLocationUpdates, so they must be set before calling it.
 */
package com.renriza.at.occapp.framework.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renriza.at.occapp.framework.receivers.LocationChangedReceiver;
import com.renriza.at.occapp.framework.receivers.PassiveLocationChangedReceiver;

public class LocationUpdateRequester {
	private static final String LOG_TAG = LocationUpdateRequester.class.getSimpleName();

	public static String ACTION_LOCATION_PROVIDER_DISABLED = "com.renriza.at.occapp.framework.location.locationupdaterequester.action.LOCATION_PROVIDER_DISABLED";

	/**
	 * Active updates default to at least three minutes and 100 metres between fixes; passive ones
	 * to one day and 500 metres.
	 */
	private long mMinTime = 3 * DateUtils.MINUTE_IN_MILLIS;
	private int mMinDistance = 100;

	private long mPassiveMinTime = DateUtils.DAY_IN_MILLIS;
	private int mPassiveMinDistance = 500;

	private final LocationManager mLocationManager;
	private final Criteria mCriteria;
	private final Context mContext;
	private final PendingIntent mLocationListenerPendingIntent;
	private final PendingIntent mLocationListenerPassivePendingIntent;
	/**
	 * Registered with LocalBroadcastManager, so it hears ACTION_LOCATION_PROVIDER_DISABLED only
	 * when it is sent through that manager within the app.
	 */
	private final BroadcastReceiver mLocationProviderDisabledReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Re-request location updates when a location provider gets disabled
			requestLocationUpdates();
		}
	};

	/**
	 * Only the provider-enabled callback acts, re-requesting updates so the newly enabled provider
	 * is used.
	 */
	protected LocationListener mBestInactiveLocationProviderListener = new LocationListener() {
		public void onLocationChanged(Location location) {}
		public void onProviderDisabled(String provider) {}
		public void onProviderEnabled(String provider) { requestLocationUpdates(); }
		public void onStatusChanged(String provider, int status, Bundle extras) {}
	};


	public LocationUpdateRequester(Context context) {
		mContext = context;

		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mCriteria = new Criteria();

		mCriteria.setAccuracy(Criteria.ACCURACY_FINE);

		// Both pending intents use request code 0 but target different receiver classes, so the
		// system keeps them apart; FLAG_UPDATE_CURRENT reuses an existing one and replaces its
		// extras.
		mLocationListenerPendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(mContext, LocationChangedReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
		mLocationListenerPassivePendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(mContext, PassiveLocationChangedReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
	}


	public void setLocationUpdatesInterval(long minTime, int minDistance) {
		mMinTime = minTime;
		mMinDistance = minDistance;
	}

	public void setPassiveLocationUpdatesInterval(long minTime, int minDistance) {
		mPassiveMinTime = minTime;
		mPassiveMinDistance = minDistance;
	}


	public void requestLocationUpdates() {
		try {
			// Fine or coarse permission is enough for the criteria-based request; without either,
			// an error is logged, yet the provider-disabled receiver is still registered.
			if ((ActivityCompat.checkSelfPermission(mContext.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) ||
					(ActivityCompat.checkSelfPermission(mContext.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
				mLocationManager.requestLocationUpdates(mMinTime, mMinDistance, mCriteria, mLocationListenerPendingIntent);
			} else {
				Log.e(LOG_TAG, "Unable to request for location updates: No permissions received!");
			}

			IntentFilter locationProviderDisabledFilter = new IntentFilter(ACTION_LOCATION_PROVIDER_DISABLED);
			LocalBroadcastManager.getInstance(mContext).registerReceiver(mLocationProviderDisabledReceiver, locationProviderDisabledFilter);
		} catch (IllegalArgumentException e) {
			Log.e(LOG_TAG, "Unable to request for location updates: " + e.getLocalizedMessage());
		}

		if (ActivityCompat.checkSelfPermission(mContext.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
				ActivityCompat.checkSelfPermission(mContext.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		// The passive provider delivers fixes produced by other requests, throttled by the passive
		// interval.
		mLocationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, mPassiveMinTime, mPassiveMinDistance, mLocationListenerPassivePendingIntent);

		// Listen for availability of the best location provider, even if it is currently disabled
		String bestLocationProviderEnabled = mLocationManager.getBestProvider(mCriteria, false);
		String bestLocationProviderAvailable = mLocationManager.getBestProvider(mCriteria, true);
		// When the best provider overall differs from the best enabled one, the overall best is
		// watched with zero interval on the main looper, so enabling it triggers a fresh request.
		if ((bestLocationProviderEnabled != null) && !bestLocationProviderEnabled.equals(bestLocationProviderAvailable)) {
			mLocationManager.requestLocationUpdates(bestLocationProviderEnabled, 0, 0, mBestInactiveLocationProviderListener, mContext.getMainLooper());
		}
	}

	public void disableLocationUpdates(boolean disablePassiveListener) {
		// The receiver and criteria-based updates are removed regardless of permission; the
		// listener and passive updates are removed only while a location permission is held.
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mLocationProviderDisabledReceiver);

		mLocationManager.removeUpdates(mLocationListenerPendingIntent);

		if (ActivityCompat.checkSelfPermission(mContext.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
				ActivityCompat.checkSelfPermission(mContext.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		mLocationManager.removeUpdates(mBestInactiveLocationProviderListener);

		if (disablePassiveListener)
			mLocationManager.removeUpdates(mLocationListenerPassivePendingIntent);
	}
}
