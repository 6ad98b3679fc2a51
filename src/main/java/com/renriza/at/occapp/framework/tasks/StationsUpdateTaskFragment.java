/*
 * Refreshes charging stations around a requested location on a worker provided by the base task
 * fragment, then reports the outcome to the callback target as a result name and, for some
 * results, as a toast. The flow runs from start to the worker's runInBackground and then
 * onFinished, which may also post a delayed LoadAllStationsTask that fetches the wide all-stations
 * radius. The isLoadingAllStations field is shared by both tasks: it is set before the delayed
 * load is posted and cleared in its onPostExecute, and while it is set a regular refresh returns
 * REQUEST_RUNNING without fetching. So the listener can get onStationsUpdateEnd twice after one
 * start.
 */
package com.renriza.at.occapp.framework.tasks;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;

import androidx.fragment.app.FragmentManager;

import com.renriza.at.occapp.framework.R;
import com.renriza.at.occapp.framework.commons.tasks.AsyncTaskFragment;
import com.renriza.at.occapp.framework.domain.model.MobilityServiceProvider;
import com.renriza.at.occapp.framework.domain.model.OCCConstants;
import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;
import com.renriza.at.occapp.framework.domain.model.results.UpdateActionResult;
import com.renriza.at.occapp.framework.domain.services.ChargingStationService;
import com.renriza.at.occapp.framework.io.connectors.exceptions.ConnectionException;
import com.renriza.at.occapp.framework.models.StationsUpdateRequest;
import com.renriza.at.occapp.framework.utils.ConnectivityUtils;
import com.renriza.at.occapp.framework.utils.PrefUtils;
import com.renriza.at.occapp.framework.utils.Utils;

import org.json.JSONException;

public class StationsUpdateTaskFragment extends AsyncTaskFragment<StationsUpdateRequest, UpdateActionResult, Void> {
    public static final String TAG = "StationsUpdateTaskFragment";
    /**
     * Decides how updateUI reports progress. It is set only when no task is running, so a start
     * call during a run keeps the running task's mode.
     */
    private boolean mIsAutoStarted;

    public interface OnStationsUpdateListener {
        void onStationsUpdateStart();
        void onStationsUpdateEnd(String updateResultName);
    }

    private boolean isLoadingAllStations = false;

    /**
     * Returns null when the callback target does not implement the listener, so every caller
     * checks for null before notifying.
     */
    protected OnStationsUpdateListener getListener() {
        try {
            return (OnStationsUpdateListener) getCallbackTarget();
        } catch (ClassCastException e) {
            return null;
        }
    }

    /**
     * Looks up the fragment by TAG first, so repeated calls, such as after the activity is
     * recreated, reuse one instance instead of adding a second. A new fragment is added without a
     * container.
     */
    public static StationsUpdateTaskFragment add(FragmentManager fragmentManager) {
        StationsUpdateTaskFragment TaskFragment = (StationsUpdateTaskFragment) fragmentManager.findFragmentByTag(TAG);
        if (TaskFragment == null) {
            TaskFragment = new StationsUpdateTaskFragment();
            fragmentManager.beginTransaction().add(TaskFragment, TAG).commit();
        }
        return TaskFragment;
    }

    /**
     * The plain start counts as a user-started update, so updateUI invalidates the options menu
     * rather than toggling the progress bar.
     */
    public void start(StationsUpdateRequest... params) {
        if (!isRunning()) {
            mIsAutoStarted = false;
        }
        super.start(params);
    }

    public void start(boolean isAutoStarted, StationsUpdateRequest... params) {
        if (!isRunning()) {
            this.mIsAutoStarted = isAutoStarted;
        }
        super.start(params);
    }

    /**
     * Auto-started runs show the activity's progress bar while running and hide it afterwards.
     * User-started runs only invalidate the options menu so it is rebuilt. Nothing happens while
     * the fragment has no activity.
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

    @Override
    protected WorkerTask createTask() {
        return new StationsUpdateTask();
    }

    protected class StationsUpdateTask extends SimpleWorkerTask {
        @Override
        protected void onStarted() {
            OnStationsUpdateListener l = StationsUpdateTaskFragment.this.getListener();
            if (l != null) {
                l.onStationsUpdateStart();
            }
            StationsUpdateTaskFragment.this.updateUI();
        }

        private boolean isConnectionError() {
            return getException() != null && getException() instanceof ConnectionException;
        }

        @Override
        protected UpdateActionResult runInBackground(StationsUpdateRequest... params) {
            // Skips all work while the delayed all-stations load is in progress, so the two
            // fetches never overlap through this path.
            if (StationsUpdateTaskFragment.this.isLoadingAllStations) {
                return UpdateActionResult.REQUEST_RUNNING;
            }

            // Only the first request is used and any extra params are ignored. A request without a
            // location ends with NO_LOCATION, which onFinished turns into a waiting-for-location
            // toast.
            StationsUpdateRequest r = params[0];
            Location location = r.getLocation();
            if (location == null) {
                return UpdateActionResult.NO_LOCATION;
            }
            int radius = r.getRadius();

            if (!ConnectivityUtils.isConnected(getContext())) {
                // No internet connectivity -> set up broadcast receiver.
                ConnectivityUtils.enableConnectivityChangedReceiver(getContext());
                return UpdateActionResult.NO_CONNECTIVITY;
            }
            // Exceptions from updateStations are not caught here; onFinished maps a recorded
            // exception to CONNECTION_ERROR or FAIL.
            updateStations(location, radius);
            return UpdateActionResult.SUCCESS;
        }

        private void updateStations(Location location, int radius) {
            MobilityServiceProvider serviceProvider = OCCMobilityServiceProvider.getInstance();
            // Caps the radius. For example, a request for twice STATIONS_UPDATE_MAX_RADIUS is
            // fetched at exactly the maximum, while smaller radii pass unchanged.
            if (radius > OCCConstants.STATIONS_UPDATE_MAX_RADIUS) {
                radius = OCCConstants.STATIONS_UPDATE_MAX_RADIUS;
            }
            if (serviceProvider.infoServiceOverEVSEPOI()) {
                // A JSONException here is only printed, so the result is still SUCCESS and the
                // last update location below is still saved.
                try {
                    ChargingStationService.fetchAndStoreEVSEPOIStations(getContext(), serviceProvider, location, radius, -1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ChargingStationService.fetchAndStoreOCCStations(getContext(), serviceProvider, location, radius);
            }
            // The saved location is what the delayed all-stations load later reads as its center.
            PrefUtils.setLastUpdateLocation(getContext(), location);
        }

        /**
         * Any stored database version below 23 clears the loaded-all flag and stores 23. The
         * all-stations load is then scheduled again once, and later finishes skip this reset.
         */
        private void checkDatabaseUpgrade() {
            int latestDatabaseVersion = PrefUtils.getLastInstalledDatabaseVersion(getContext());
            if (latestDatabaseVersion < 23) {
                PrefUtils.setLoadedAllStations(getContext(), false);
                PrefUtils.setLastInstalledDatabaseVersion(getContext(), 23);
            }
        }

        @Override
        protected void onFinished() {
            // Must run before the flag check below, so that a reset triggered by the version
            // forces the all-stations load in this same finish.
            checkDatabaseUpgrade();
            if (!PrefUtils.hasLoadedAllStations(getContext())) {
                // Both flags are set before posting. A second finish within the delay therefore
                // neither schedules another load nor starts a regular fetch.
                StationsUpdateTaskFragment.this.isLoadingAllStations = true;
                PrefUtils.setLoadedAllStations(getContext(), true);
                try {
                    Handler handler = new Handler();
                    // Delays the wide load by 5000 ms. It then reads the location saved by
                    // updateStations, which comes from an earlier run when this run stopped before
                    // fetching.
                    handler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                Location location = PrefUtils.getLastUpdateLocation(getContext());
                                LoadAllStationsTask loadtask = new LoadAllStationsTask();
                                loadtask.execute(location);
                            }
                        }, 5000);
                } catch (Exception e) {
                    // If scheduling throws, both flags are rolled back so a later finish can try
                    // again.
                    StationsUpdateTaskFragment.this.isLoadingAllStations = false;
                    PrefUtils.setLoadedAllStations(getContext(), false);
                }
            }
            StationsUpdateTaskFragment.this.updateUI();

            // A recorded exception overrides the result the worker returned: a ConnectionException
            // becomes CONNECTION_ERROR and anything else becomes FAIL.
            if (hasException()) {
                setResult(isConnectionError() ? UpdateActionResult.CONNECTION_ERROR : UpdateActionResult.FAIL);
            }

            // SUCCESS and REQUEST_RUNNING show no toast.
            switch (getResult()) {
                case NO_LOCATION:
                    Utils.showShortToast(getActivity(), R.string.waiting_for_location);
                    break;

                case NO_CONNECTIVITY:
                    Utils.showLongToast(getActivity(), R.string.no_connectivity_message);
                    break;

                case CONNECTION_ERROR:
                    Utils.showLongToast(getActivity(), R.string.connection_error_while_updating_stations);
                    break;

                case FAIL:
                    Utils.showShortToast(getActivity(), R.string.error_while_updating_stations);
                    break;

                default: {
                    break;
                }
            }

            // The listener gets the enum name, for example "NO_CONNECTIVITY", after any toast has
            // been shown.
            OnStationsUpdateListener l = StationsUpdateTaskFragment.this.getListener();
            if (l != null) {
                l.onStationsUpdateEnd(getResult().name());
            }
        }
    }

    /**
     * Uses STATIONS_RADIUS_ALL_STATIONS, not the capped radius. Any exception, including a
     * JSONException, clears the loaded-all flag, so the next finished update schedules the load
     * again.
     */
    private class LoadAllStationsTask extends AsyncTask<Location, Void, UpdateActionResult>  {
        protected UpdateActionResult doInBackground(Location... params) {
            Location location = params[0];
            int radius = OCCConstants.STATIONS_RADIUS_ALL_STATIONS;
            try {
                MobilityServiceProvider serviceProvider = OCCMobilityServiceProvider.getInstance();
                if (serviceProvider.infoServiceOverEVSEPOI()) {
                    try {
                        // Only this path saves the value returned by the fetch as the latest data
                        // update; the OCC path saves nothing.
                        int latestUpdate = ChargingStationService.fetchAndStoreEVSEPOIStations(getContext(), serviceProvider, location, radius, -1);
                        PrefUtils.setStationLatestDataUpdate(getContext(), latestUpdate);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        PrefUtils.setLoadedAllStations(getContext(), false);
                        return UpdateActionResult.FAIL;
                    }
                } else {
                    ChargingStationService.fetchAndStoreOCCStations(getContext(), serviceProvider, location, radius);
                }
             } catch (Exception e) {
                 PrefUtils.setLoadedAllStations(getContext(), false);
                 return UpdateActionResult.FAIL;
             }
            return UpdateActionResult.SUCCESS;
        }

        protected void onPostExecute(UpdateActionResult updateResult) {
            // Cleared on every outcome, including FAIL, so regular refreshes resume once the load
            // ends. The listener then gets a second end callback carrying this task's result.
            StationsUpdateTaskFragment.this.isLoadingAllStations = false;
            StationsUpdateTaskFragment.OnStationsUpdateListener l =  StationsUpdateTaskFragment.this.getListener();
            if (l != null) {
                l.onStationsUpdateEnd(updateResult.name());
            }
        }
    }
}
