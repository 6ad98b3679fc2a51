/*
 * Finds a start location for the splash screen, then runs a background check and hands its result
 * to the hosting activity. onActivityCreated registers a receiver for single location broadcasts
 * and calls resolveLocation, which either asks for fine-location permission or calls startApp.
 * startApp either starts the task at once with the configured default location, or starts
 * LocationUpdateService and arms a timeout. A received location cancels that timeout, and the
 * timeout falls back to stored or default locations; both paths end in start. The worker task
 * checks Google Play services, the location and connectivity, reports failures, and passes the
 * result to the activity through SplashDataListener.
 */
package com.renriza.at.occapp.framework.splash;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.renriza.at.occapp.framework.R;
import com.renriza.at.occapp.framework.Session;
import com.renriza.at.occapp.framework.domain.config.InitialMapConfig;
import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;
import com.renriza.at.occapp.framework.domain.model.results.UpdateActionResult;
import com.renriza.at.occapp.framework.io.connectors.exceptions.ConnectionException;
import com.renriza.at.occapp.framework.location.LastLocationFinder;
import com.renriza.at.occapp.framework.location.LocationUpdateService;
import com.renriza.at.occapp.framework.commons.tasks.AsyncTaskFragment;
import com.renriza.at.occapp.framework.utils.ConnectivityUtils;
import com.renriza.at.occapp.framework.utils.LocationUtils;
import com.renriza.at.occapp.framework.utils.PrefUtils;
import com.renriza.at.occapp.framework.utils.Utils;

/**
 * Task fragment that resolves the start location and runs the startup checks
 */
public class SplashFragment extends AsyncTaskFragment<Location, UpdateActionResult, Void> {

    /**
     * Used as the fragment tag, so add can find an instance that is already attached.
     */
    public static final String TAG = "SplashFragment";
    protected static final int REQUEST_CODE_ASK_PERMISSIONS = 1;
    /**
     * Passed as the repeat argument to the Utils toast helpers with each warning and failure
     * message.
     */
    private static final int REPEAT_NUMBER = 3;
    /**
     * Milliseconds the handler waits for a location broadcast before falling back, here three
     * seconds.
     */
    private static final int TIMEOUT = 3000;

    /**
     * Created in onActivityCreated and null before it, which is why the receiver, the timeout and
     * onDestroy all check it.
     */
    private Handler mHandler;
    /**
     * Cleared by start whenever no task is running; updateUI reads it to choose between the
     * progress bar and the options menu.
     */
    private boolean mIsAutoStarted;

    /**
     * Creates and adds a headless instance only when none is registered under TAG, so repeated
     * calls reuse one fragment.
     */
    public static SplashFragment add(FragmentManager manager) {
        SplashFragment fragment = (SplashFragment) manager.findFragmentByTag(TAG);

        if (fragment == null) {
            fragment = new SplashFragment();
            manager.beginTransaction().add(fragment, TAG).commit();
        }

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mHandler = new Handler();
        final FragmentActivity activity = getActivity();
        // Registered before resolveLocation starts the service, so its first broadcast has a
        // listener; RECEIVER_NOT_EXPORTED stops other apps from sending to it, and onDestroy
        // unregisters it.
        ContextCompat.registerReceiver(activity, mSingleUpdateReceiver,
                new IntentFilter(LocationUpdateService.ACTION_SINGLE_LOCATION_UPDATE),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        resolveLocation();
    }

    private void resolveLocation() {
        // Only a warning, because the flow continues either way and the task later reports
        // NO_CONNECTIVITY.
        if (!ConnectivityUtils.isConnected(getActivity())) {
            Utils.showLongToast(getActivity(), R.string.no_connectivity_message, REPEAT_NUMBER, (Object[]) null);
        }

        // Without the permission, startApp is not called from here, and the request outcome goes
        // to the activity under REQUEST_CODE_ASK_PERMISSIONS.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestFineLocationPermission();
        } else {
            startApp();
        }
    }

    /**
     * Starts the LocationUpdateService and waits for a location, or uses the default
     * location when location services are unavailable.
     */
    protected void startApp() {
        Location defaultLocation = null;
        // When location services are unavailable, nothing is awaited: the configured default
        // location starts the task immediately.
        if (!Session.getInstance().isLocationServicesAvailable(getActivity())) {
            defaultLocation = generateDefaultLocation();
            Utils.showLongToast(getActivity(), R.string.message_enable_location_services, REPEAT_NUMBER, (Object[]) null);
        }

        if (defaultLocation != null) {
            start(defaultLocation);
        } else {
            LocationUpdateService.startLocationService(getActivity());
            // The timeout is armed only on the waiting path; the receiver cancels it when a
            // non-null location arrives.
            mHandler.postDelayed(mTimeoutRunnable, TIMEOUT);
            Utils.showLongToast(getActivity(), R.string.waiting_for_location, (Object[]) null);
        }
    }

    /**
     * Requests ACCESS_FINE_LOCATION permission.
     */
    private void requestFineLocationPermission() {
        // When a rationale is due, the request is made only from the dialog's OK button; Cancel
        // has no listener, so nothing further starts here.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            showMessageOKCancel(getString(R.string.message_should_enable_location_services),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(getActivity(), new String[]{ Manifest.permission.ACCESS_FINE_LOCATION }, REQUEST_CODE_ASK_PERMISSIONS);
                        }
                    });
        } else {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
                    REQUEST_CODE_ASK_PERMISSIONS);
        }
    }

    /**
     * Shows ok-cancel dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(getString(android.R.string.ok), okListener)
                .setNegativeButton(getString(android.R.string.cancel), null)
                .create()
                .show();
    }

    /**
     * Creates location object with configuration location
     * @return location object
     */
    public static Location generateDefaultLocation() {
        InitialMapConfig initialPosition = OCCMobilityServiceProvider.getInstance().getInitialMapPosition();
        // The provider name is empty; the coordinates come from the provider's initial map
        // position.
        Location defaultLocation = new Location("");
        defaultLocation.setLatitude(initialPosition.getLatitude());
        defaultLocation.setLongitude(initialPosition.getLongitude());
        Bundle bundle = new Bundle();
        // Marks the default location with a boolean extra under this key, set to true.
        bundle.putBoolean("com.renriza.at.occap.extra.MEETS_CRITERIA", true);
        defaultLocation.setExtras(bundle);
        return defaultLocation;
    }

    @Override
    public void onDestroy() {
        // Mirrors the setup: unregisters the receiver, stops the service, and drops all pending
        // handler work so the timeout cannot fire after destruction.
        getActivity().unregisterReceiver(mSingleUpdateReceiver);
        LocationUpdateService.stopLocationService(getActivity());
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * BroadcastReceiver for receiving single location update
     * from {@link com.renriza.at.occapp.framework.location.LocationUpdateService}
     */
    private final BroadcastReceiver mSingleUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts carrying a providerEnabled extra are ignored. A null location is ignored
            // too and leaves the timeout armed, so the fallback still runs.
            if (!(intent.hasExtra("providerEnabled"))) {
                Bundle extras = intent.getExtras();
                Location location = (Location) extras.get("location");
                if (location != null) {
                    if (mHandler != null) {
                        mHandler.removeCallbacks(mTimeoutRunnable);
                    }
                    // Stores the received location through PrefUtils before starting the task.
                    PrefUtils.setLastLocation(context, location);
                    start(location);
                }
            }
        }
    };


    @Override
    protected WorkerTask createTask() {
        return new StationsUpdateTask();
    }

    @Override
    public void start(Location... params) {
        // The flag is reset only when idle, so calling start while a task runs leaves it
        // unchanged; super.start handles the task itself.
        if (!isRunning()) {
            mIsAutoStarted = false;
        }

        super.start(params);
    }


    /**
     * Does nothing while detached. Otherwise it ties the progress bar to isRunning or invalidates
     * the options menu, and runs when the task starts and finishes.
     */
    public void updateUI() {
        if (getActivity() != null) {
            if (isAutoStarted()) {
                getActivity().setProgressBarVisibility(isRunning());
            } else {
                getActivity().invalidateOptionsMenu();
            }
        }
    }

    public boolean isAutoStarted() {
        return mIsAutoStarted;
    }

    /**
     * Background task checking Google Play services, the location and connectivity.
     */
    protected class StationsUpdateTask extends SimpleWorkerTask {

        @Override
        protected void onStarted() {
            updateUI();
        }

        @Override
        protected UpdateActionResult runInBackground(Location... args) {

            UpdateActionResult result = null;

            final Context context = getContext();

            // A nonzero status means Play services are not usable. The checks run in a set order,
            // so missing Play services together with a null location reports NO_GOOGLE_PLAY.
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) != 0) {
                result = UpdateActionResult.NO_GOOGLE_PLAY;
            } else if (args[0] == null) {
                result = UpdateActionResult.NO_LOCATION;
            } else {
                if (!ConnectivityUtils.isConnected(context)) {
                    // Enables the connectivity-changed receiver before reporting the missing
                    // connection.
                    ConnectivityUtils.enableConnectivityChangedReceiver(context);
                    result = UpdateActionResult.NO_CONNECTIVITY;
                } else {
                    result = UpdateActionResult.SUCCESS;
                }
            }

            return result;
        }

        private boolean isConnectionError() {
            // True only when the exception recorded by the task is a ConnectionException.
            return getException() != null
                    && getException() instanceof ConnectionException;
        }

        @Override
        protected void onFinished() {
            updateUI();


            // A recorded exception overrides what runInBackground returned: a ConnectionException
            // gives CONNECTION_ERROR, and any other exception gives FAIL.
            if (hasException()) {
                setResult(isConnectionError() ? UpdateActionResult.CONNECTION_ERROR : UpdateActionResult.FAIL);
            }

            switch (getResult()) {
                case NO_GOOGLE_PLAY:
                    // Queries the status again on the UI thread, so the error dialog matches the
                    // current state.
                    final int errorCode = GooglePlayServicesUtil
                            .isGooglePlayServicesAvailable(getActivity());

                    final Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
                            errorCode, getActivity(), 69);

                    dialog.setCancelable(true);

                    // Requires the host to be SplashActivity implementing OnCancelListener; any
                    // other host throws ClassCastException here.
                    dialog.setOnCancelListener((SplashActivity) getActivity());

                    dialog.show();

                    break;
                case NO_LOCATION:
                    Utils.showLongToast(getActivity(), R.string.message_enable_location_services, REPEAT_NUMBER, (Object[]) null);
                    break;
                case NO_CONNECTIVITY:
                    Utils.showLongToast(getActivity(), R.string.no_connectivity_message, REPEAT_NUMBER, (Object[]) null);
                    break;
                case CONNECTION_ERROR:
                    Utils.showLongToast(getActivity(), R.string.connection_error_while_updating_stations, REPEAT_NUMBER, (Object[]) null);
                    break;
                case FAIL:
                    Utils.showShortToast(getActivity(), R.string.error_while_updating_stations, REPEAT_NUMBER, (Object[]) null);
                    break;
                // SUCCESS shows nothing.
                default: break;
            }

            // Runs for every result, failures included, after the toast or dialog has been shown,
            // so the activity always gets the outcome.
            closeScreen(getResult());
        }
    }

    /**
     * Implemented by the host activity to receive the final check result.
     */
    public interface SplashDataListener {
        void onDataLoaded(UpdateActionResult result);
    }

    /**
     * Does nothing when the fragment is detached or the activity does not implement
     * SplashDataListener.
     */
    public void closeScreen(UpdateActionResult result) {
        FragmentActivity activity = getActivity();
        if (activity != null && (activity instanceof SplashDataListener)) {
            ((SplashDataListener) activity).onDataLoaded(result);
        }
    }

    /**
     * Records the location failure in Session so other code can see it, and warns the user.
     */
    private void onLocationError() {
        Session.getInstance().setLocationServicesError(true);
        Utils.showLongToast(getActivity(), R.string.message_enable_location_services, REPEAT_NUMBER, (Object[]) null);
    }

    private final Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (mHandler != null) {
                mHandler.removeCallbacks(null);
            }
            // Stops the location service, since no broadcast is awaited any longer.
            FragmentActivity activity = getActivity();
            if (activity != null) {
                LocationUpdateService.stopLocationService(activity);
            }

            Location location = null;
            if (activity != null) {
                // Fallback chain: first the best last location; if it fails the criteria check,
                // the finder's stored location; if that is null, the error is recorded and the
                // configured default is used. A detached fragment goes straight to the default.
                location = LocationUtils.getLastBestLocation(activity);
                if (!LastLocationFinder.locationMeetsCriteria(location)) {
                    location = LastLocationFinder.getLastLocation(activity);
                    if (location == null) {
                        onLocationError();
                        location = generateDefaultLocation();
                    }
                }
            } else {
                onLocationError();
                location = generateDefaultLocation();
            }

            start(location);
        }
    };
}
