/*
 * Shows one charging station's details by hosting OccStationFragment in the container and, when
 * configured, a non-interactive map whose loader queries the station named by the intent data. A
 * refresh runs UpdateStationTask, which sends the fragment's connector ids to ChargingService,
 * restarts both fragments' loaders and hands the result to the fragment. Refreshes start from the
 * menu, from the map's first load or from updateConnectorStatusRunnable posted on the handler.
 * After a refresh the next one is scheduled either at the fixed poll interval or from a list of
 * second delays set at charging start/stop, which is consumed until the watched connector's status
 * changes.
 */
package com.renriza.at.occapp.framework.stationdetails;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.renriza.at.occapp.framework.R;
import com.renriza.at.occapp.framework.commons.utils.IntentUtils;
import com.renriza.at.occapp.framework.domain.config.ConnectorStatusUpdateMethod;
import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;
import com.renriza.at.occapp.framework.domain.services.ChargingService;
import com.renriza.at.occapp.framework.map.MapItem;
import com.renriza.at.occapp.framework.map.MapWrapperFragment;
import com.renriza.at.occapp.framework.models.Station;
import com.renriza.at.occapp.framework.providers.ChargingContract;
import com.renriza.at.occapp.framework.route.RouteActivity;
import com.renriza.at.occapp.framework.stations.OccStationsAdapter;
import com.renriza.at.occapp.framework.uicomponents.activities.BaseActivity;
import com.renriza.at.occapp.framework.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Station details activity.
 * Contains the station fragment and, if configured, a map fragment showing the station.
 */
public class OccStationActivity extends BaseActivity {

    /**
     * Tag under which the map fragment is placed in map_frame.
     */
    private final static String TAG_MAP = "map";
    private final static String LOG_TAG = "OccStationActivity";
    private Fragment fragment;
    /**
     * Map detail step fragment.
     */
    private MapWrapperFragment mapFragment = null;
    /**
     * Stays null until setLocation is called; openRoute does nothing while either coordinate is
     * null.
     */
    private Double latitude;
    private Double longitude;
    /**
     * The progress dialog.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Remaining refresh delays in seconds after a start/stop; the head is removed each time one is
     * scheduled, and clearing it ends that sequence.
     */
    private List<Integer> connectorStatusUpdateInterval = null;
    /**
     * When true, a finished refresh with no watched connector schedules another after the
     * configured poll interval.
     */
    private boolean pollConnectorStatus;
    /**
     * Connector and status recorded at start/stop; while both are set, refreshes follow the
     * interval list instead of regular polling.
     */
    private String currentConnectorEvseId;
    private String currentConnectorStatus;
    private Handler handler;
    /**
     * Latest refresh task, null until the first refresh; its status is used to keep refreshes from
     * overlapping.
     */
    private UpdateStationTask updateStationTask;

    /*
     * (non-Javadoc)
     *
     * @see com.renriza.at.occapp.framework.uicomponents.activities.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tanke_station);

        handler = new Handler();
        // Polling starts on only when the update method is Always; enableConnectorStatusPolling
        // can turn it on later.
        pollConnectorStatus = OCCMobilityServiceProvider.getInstance().getConnectorStatusUpdateMethod() == ConnectorStatusUpdateMethod.Always;
        // A non-null saved state means the fragment manager has already restored the details
        // fragment, so it is looked up instead of recreated.
        createStationsFragment(getIntent(), savedInstanceState != null);
        // The result is set to OK up front, whatever the user does later.
        setResult(Activity.RESULT_OK);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first, because refreshes and the map loader read the station id from
        // getIntent().
        setIntent(intent);
        // A new intent always builds a fresh details fragment from its extras, replacing the one
        // shown.
        createStationsFragment(intent, false);
    }

    private void createStationsFragment(final Intent intent, boolean restored) {
        // Station details fragment. A recreated activity keeps the one restored with it.
        if (restored) {
            fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        } else {
            fragment = new OccStationFragment();
            // The fragment receives the intent's data and extras as its arguments.
            fragment.setArguments(IntentUtils.intentToFragmentArguments(intent));
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }

        // Map Fragment
        if (OCCMobilityServiceProvider.getInstance().hasMapInDetails()) {
            // The map is rebuilt on every call, replacing any restored one; clicks, gestures,
            // buttons and search are off and it zooms to level 16.
            mapFragment = new MapWrapperFragment.Builder<>(null)
                .isClickable(false).drawableTop(R.drawable.map_dropshadow)
                .zoomPadding(20)
                .showButtons(false).zoomLevel(16).popUpClickable(false)
                .setAllGesturesEnabled(false).setMyLocationButtonEnabled(false).setSearchControlEnabled(false).build();
            // Callbacks are set before the commit so the map's loader queries this station rather
            // than all stations.
            mapFragment.setLoaderCallbacks(getLoaderCallbackForMapFragment());
            getSupportFragmentManager().beginTransaction().replace(R.id.map_frame, mapFragment, TAG_MAP).commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending refresh and cancels a running one, so none is posted after destruction.
        handler.removeCallbacks(updateConnectorStatusRunnable);
        if (updateStationTask != null) {
            // cancel(false) lets doInBackground finish, but onPostExecute is then not called, so
            // nothing is rescheduled.
            updateStationTask.cancel(false);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.renriza.at.occapp.framework.uicomponents.activities.BaseActivity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.tanke_station, menu);
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.renriza.at.occapp.framework.uicomponents.activities.BaseActivity#onOptionsItemSelected(android.view. MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.action_share) {
            // The share text comes from the details fragment, which must be an OccStationFragment;
            // the chooser title is empty.
            startActivity(Intent.createChooser(createShareIntent(((OccStationFragment) fragment).getShareInformation()),
                ""));
            return true;
        } else if (i == R.id.action_route) {
            openRouteActivity();
            return true;
        } else if (i == android.R.id.home) {
            finish();
            return true;
        } else if (i == R.id.menu_refresh) {
            // A manual refresh shows the progress dialog; automatic ones do not.
            updateConnectorsStatus(true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void enableConnectorStatusPolling() {
        this.pollConnectorStatus = true;
        // Triggers one refresh now; onPostExecute keeps polling because the flag is set.
        updateConnectorsStatus(false);
    }

    /**
     * Example: with a configured interval of [5, 10, 30], a refresh is posted after 5000 ms and
     * [10, 30] remains; each refresh with an unchanged status posts the next delay, then
     * scheduling stops.
     */
    public void enableConnectorStatusPollingAfterStartStop(String connectorEvseId, String currentConnectorStatus) {
        this.currentConnectorEvseId = connectorEvseId;
        this.currentConnectorStatus = currentConnectorStatus;
        if (connectorStatusUpdateInterval == null) {
            connectorStatusUpdateInterval = new ArrayList<>();
        }
        // Any previous sequence is discarded before the new one is loaded.
        connectorStatusUpdateInterval.clear();
        connectorStatusUpdateInterval.addAll(
            OCCMobilityServiceProvider.getInstance().getConnectorStatusRefreshOnStartStop().getInterval());
        if (connectorStatusUpdateInterval != null && !connectorStatusUpdateInterval.isEmpty()) {
            // Delays are in seconds, so they are multiplied by 1000 for postDelayed.
            handler.postDelayed(updateConnectorStatusRunnable, connectorStatusUpdateInterval.remove(0) * 1000);
        }
    }

    private final Runnable updateConnectorStatusRunnable = new Runnable() {

        @Override
        public void run() {
            updateConnectorsStatus(false);
        }
    };

    /**
     * Does nothing unless the info service runs over EVSE POI; a request that arrives while a task
     * is pending or running is dropped without showing a dialog.
     */
    private void updateConnectorsStatus(boolean showProgressDialog) {
        if (OCCMobilityServiceProvider.getInstance().infoServiceOverEVSEPOI()) {
            final String stationId = ChargingContract.Stations.getStationId(getIntent().getData());
            if (updateStationTask != null) {
                switch (updateStationTask.getStatus()) {
                case PENDING:
                case RUNNING:
                    break;
                case FINISHED:
                    if (showProgressDialog) {
                        showRefreshProgress();
                    }
                    // The task copies the connector fields when it is created, so changes made
                    // while it runs do not affect its comparison.
                    updateStationTask = new UpdateStationTask(currentConnectorEvseId, currentConnectorStatus);
                    updateStationTask.execute(stationId);
                }
            } else {
                if (showProgressDialog) {
                    showRefreshProgress();
                }
                updateStationTask = new UpdateStationTask(currentConnectorEvseId, currentConnectorStatus);
                updateStationTask.execute(stationId);
            }
        }
    }

    private void showRefreshProgress() {
        // A new dialog is created only when none is showing, so repeated refreshes don't stack
        // dialogs.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.station_details_refreshing));
            progressDialog.show();
        }
    }

    /**
     * Opens the route to the given coordinates from the current position. (http)
     */
    private void openRoute() {
        if (latitude != null && longitude != null) {
            final Uri gmmIntentUri = Uri
                .parse("https://maps.google.com/maps?daddr=" + String.format("%1$f", latitude).replace(",", ".") + ","
                    + String.format("%1$f", longitude).replace(",", "."));
            final Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            startActivity(mapIntent);
        }
    }

    private void openRouteActivity() {
        final LocationManager locationManager = (LocationManager) getApplicationContext()
            .getSystemService(Context.LOCATION_SERVICE);
        // Either GPS or network location is enough; otherwise a toast asks the user to enable
        // location and no route opens.
        final boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!gpsEnabled) {
            Utils.showLongToast(this, R.string.message_enable_location_services, 1, (Object[]) null);
            return;
        }
        final Intent intent = new Intent(this, RouteActivity.class);
        // RouteActivity receives the station id under the "current_destination" extra.
        intent.putExtra("current_destination", ChargingContract.Stations.getStationId(getIntent().getData()));
        startActivity(intent);
    }

    private Intent createShareIntent(String shareInformation) {
        final Intent shareInt = new Intent(Intent.ACTION_SEND);
        // The share target is cleared from the task when the task is reset.
        shareInt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        shareInt.setType("text/plain");
        shareInt.putExtra(Intent.EXTRA_TEXT, shareInformation);
        return shareInt;
    }

    public LoaderManager.LoaderCallbacks getLoaderCallbackForMapFragment() {
        return new LoaderManager.LoaderCallbacks<Cursor>() {

            @NonNull
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                // Both the column and the id are lowercased, so the match ignores case.
                final String selection = "lower(stations.station_id) = ?";
                final String[] selectionArgs = new String[] {
                    ChargingContract.Stations.getStationId(getIntent().getData()).toLowerCase() };
                return new CursorLoader(OccStationActivity.this, ChargingContract.Stations.CONTENT_URI_WITH_CONNECTORS,
                    OccStationsAdapter.TankeStationsQuery.TANKE_PROJECTION, selection, selectionArgs,
                    "station_distance IS NULL, station_distance ASC");
            }

            @Override
            public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
                // A null or empty cursor leaves the current markers unchanged and starts no
                // refresh.
                if (data == null || data.getCount() <= 0) {
                    return;
                }
                data.moveToFirst();
                ArrayList<MapItem> stationList = new ArrayList<>();
                MapItem centerItem = null;
                while (!data.isAfterLast()) {
                    // Columns are read by position, so these indexes must follow the order of
                    // TANKE_PROJECTION.
                    String id = data.getString(1);
                    String name = data.getString(8);
                    double lati = data.getDouble(3);
                    double longi = data.getDouble(4);
                    String street = data.getString(9);
                    String zip = data.getString(10);
                    String providerEvseId = data.getString(11);
                    String status = data.getString(12);
                    Station station = new Station.Builder(id, id, lati, longi).locationName(name).street(street).zip(zip)
                        .status(status).providerEvseId(providerEvseId).build();
                    MapItem item;
                    // The row matching the intent's station becomes the center item, and the last
                    // match wins; both branches build the same item, and centerItem stays null if
                    // no row matches.
                    if (id.equals(ChargingContract.Stations.getStationId(getIntent().getData()))) {
                        item = new MapItem(station, false);
                        centerItem = item;
                    } else {
                        item = new MapItem(station, false);
                    }
                    stationList.add(item);
                    data.moveToNext();
                }
                if (mapFragment != null) {
                    // Setting an empty list first clears the old markers before the new list is
                    // set.
                    mapFragment.setMarkerList(new ArrayList<MapItem>(0), false, true);
                    mapFragment.setMarkerList(stationList, centerItem);
                    mapFragment.setZoomCenter(centerItem);
                }
                // Only the first load triggers a refresh; later reloads come from the task
                // restarting this loader, and refreshing again from them would loop.
                if (updateStationTask == null) {
                    updateConnectorsStatus(false);
                }
            }

            @Override
            public void onLoaderReset(@NonNull Loader<Cursor> loader) {
                // nothing to do here
            }
        };
    }

    /**
     * Clearing the list ends the start/stop sequence, and nulling the fields sends later refreshes
     * back to regular polling.
     */
    private void resetCurrentConnector() {
        if (connectorStatusUpdateInterval != null) {
            connectorStatusUpdateInterval.clear();
        }
        currentConnectorEvseId = null;
        currentConnectorStatus = null;
    }

    public void setLocation(double lat, double lon) {
        latitude = lat;
        longitude = lon;
    }

    private class UpdateStationTask extends AsyncTask<String, Void, Map<String, String>> {

        private final String connectorEvseId;
        private final String currentConnectorStatus;

        private UpdateStationTask(String connectorEvseId, String currentConnectorStatus) {
            this.connectorEvseId = connectorEvseId;
            this.currentConnectorStatus = currentConnectorStatus;
        }

        @Override
        protected Map<String, String> doInBackground(final String... stationIds) {
            // Only the first station id passed to execute is used.
            final String stationId = stationIds[0];
            // The ids to refresh are the keys of the fragment's current status map; when it has
            // none yet, the task returns null without calling the service.
            Map<String, String> connectorsStatus = ((OccStationFragment) fragment).getConnectorStatus();
            if (connectorsStatus == null) {
                return null;
            }
            try {
                return ChargingService.updateAndStoreEVSEPOIStationConnectors(getApplicationContext(),
                    OCCMobilityServiceProvider.getInstance(), stationId, connectorsStatus.keySet());
            } catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage(), e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(final Map<String, String> connectorsStatus) {
            // The dialog is dismissed whatever the outcome.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            boolean connectorStatusChanged = false;
            // Loaders are restarted when there is a result or the fragment is added, as long as it
            // isn't detached, so both fragments re-read stored station data.
            if ((connectorsStatus != null || fragment.isAdded()) && !fragment.isDetached()) {
                try {
                    OccStationFragment occStationFragment = (OccStationFragment) fragment;
                    fragment.getLoaderManager().restartLoader(0, null, occStationFragment);
                    if (mapFragment != null) {
                        mapFragment.getLoaderManager().restartLoader(0, null, mapFragment.getLoaderCallbacks());
                    }

                    final Map<String, String> currentConnectorsStatus = occStationFragment.getConnectorStatus();
                    // The change check compares, ignoring case, the status recorded at start/stop
                    // with the fragment's current status for that connector; e.g. recorded
                    // "Available" against "Charging" gives true, and a missing map, id or status
                    // gives false.
                    connectorStatusChanged = currentConnectorsStatus != null && connectorEvseId != null
                        && currentConnectorStatus != null ? !(currentConnectorStatus
                        .equalsIgnoreCase(currentConnectorsStatus.get(connectorEvseId))) : false;
                    occStationFragment.setConnectorsStatus(connectorsStatus);
                } catch (Exception e) {
                    Log.e(LOG_TAG, e.getMessage(), e);
                }
            }
            if (connectorEvseId == null || currentConnectorStatus == null) {
                if (pollConnectorStatus) {
                    // The poll interval goes to postDelayed unchanged, so it is taken as
                    // milliseconds.
                    handler.postDelayed(updateConnectorStatusRunnable,
                        OCCMobilityServiceProvider.getInstance().getConnectorStatusPollInterval());
                }
            } else {
                // Same list as the field, so removing the head here also shortens the stored
                // sequence.
                final List<Integer> interval = OccStationActivity.this.connectorStatusUpdateInterval;
                if (connectorStatusChanged) {
                    // A changed status ends the start/stop sequence; no further refresh is posted
                    // from here.
                    resetCurrentConnector();
                } else if (interval != null && !interval.isEmpty()) {
                    handler.postDelayed(updateConnectorStatusRunnable, interval.remove(0) * 1000);
                }
            }
        }

    }

}
