/*
 * A started service that gets one coarse, low-power location fix and saves it through PrefUtils.
 * onCreate registers a package-local receiver, sets a five-minute timeout and requests a single
 * update, delivered as a broadcast. The service stops when the fix arrives, the timeout fires or
 * the request fails. onDestroy then removes the timeout, the request and the receiver.
 */
package com.renriza.at.occapp.framework.location;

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

import androidx.core.content.ContextCompat;

import com.renriza.at.occapp.framework.utils.PrefUtils;

public class LocationUpdateService extends Service {
	private static final String LOG_TAG = LocationUpdateService.class.getSimpleName();

	/**
	 * Five minutes in milliseconds: 5 × 60 × 1000 = 300000.
	 */
	private static final int TIMEOUT = 5 * 60 * 1000;

	public static String ACTION_SINGLE_LOCATION_UPDATE = "com.at.wienenergie.tanke.location.action.SINGLE_LOCATION_UPDATE";

	private PendingIntent mSingleUpdatePendingIntent;
	private Handler mHandler;
	LocationManager mLocationManager;

	private final Runnable mTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			stopSelf();
		}
	};

	private final BroadcastReceiver mSingleUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts carrying KEY_PROVIDER_ENABLED report a provider change, not a fix, and
			// are ignored; a null location also leaves the service running until the timeout.
			if (!intent.hasExtra(LocationManager.KEY_PROVIDER_ENABLED)) {
				Location location = (Location) intent.getExtras().get(LocationManager.KEY_LOCATION_CHANGED);

				if (location != null) {
					PrefUtils.setLastLocation(context, location);
					stopSelf();
				}
			}
		}
	};


	public static void startLocationService(Context context) {
		context.startService(new Intent(context, LocationUpdateService.class));
	}

	public static void stopLocationService(Context context) {
		context.stopService(new Intent(context, LocationUpdateService.class));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setPowerRequirement(Criteria.POWER_LOW);

		// setPackage limits the broadcast to this app, matching the not-exported receiver
		// registered below.
		mSingleUpdatePendingIntent = PendingIntent.getBroadcast(LocationUpdateService.this, 0, new Intent(ACTION_SINGLE_LOCATION_UPDATE).setPackage(getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT);
		IntentFilter singleUpdateFilter = new IntentFilter(ACTION_SINGLE_LOCATION_UPDATE);
		ContextCompat.registerReceiver(this, mSingleUpdateReceiver, singleUpdateFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

		// Handler() binds to the thread running onCreate, a service's main thread, so the timeout
		// runs there.
		mHandler = new Handler();
		mHandler.postDelayed(mTimeoutRunnable, TIMEOUT);

		try {
			mLocationManager.requestSingleUpdate(criteria, mSingleUpdatePendingIntent);
		} catch (IllegalArgumentException e) {
			Log.e(LOG_TAG, "Unable to request for single update: " + e.getLocalizedMessage());
			stopSelf();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		mHandler.removeCallbacks(mTimeoutRunnable);
		mLocationManager.removeUpdates(mSingleUpdatePendingIntent);
		unregisterReceiver(mSingleUpdateReceiver);
	}
}
