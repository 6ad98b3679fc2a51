/*
 * Shows a driving route from the device's last known location to one charging station. onCreate
 * installs a map fragment whose cursor loader looks up the destination by station id. When the row
 * arrives, the loader callback builds a Station, fills the destination field with its address and
 * places one marker titled with the straight-line distance. It then starts a Volley request for
 * directions, whose Gson-parsed response has its first route's overview polyline decoded onto the
 * map, with one delayed retry on a query-limit status. A progress dialog and a request queue are
 * shared across these calls and released in onDestroy.
 */
package com.renriza.at.occapp.framework.route;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.renriza.at.occapp.framework.R;
import com.renriza.at.occapp.framework.domain.model.ConnectorStatus;
import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;
import com.renriza.at.occapp.framework.map.MapItem;
import com.renriza.at.occapp.framework.map.MapWrapperFragment;
import com.renriza.at.occapp.framework.map.gmaps.GMapUtils;
import com.renriza.at.occapp.framework.models.Station;
import com.renriza.at.occapp.framework.providers.ChargingContract;
import com.renriza.at.occapp.framework.route.models.DirectionsModel;
import com.renriza.at.occapp.framework.route.models.Route;
import com.renriza.at.occapp.framework.stations.OccStationsAdapter;
import com.renriza.at.occapp.framework.uicomponents.activities.BaseActivity;
import com.renriza.at.occapp.framework.utils.ChargingStationUtil;
import com.renriza.at.occapp.framework.utils.LocationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RouteActivity extends BaseActivity {

    public static final String KEY_DESTINATION_STATION_ID = "current_destination";
    public static final String KEY_CURRENT_LOCATION = "current_location";

    /**
     * Fraction of the screen width used as map zoom padding.
     */
    private static final double ZOOM_PADDING_PERCENTAGE = 0.14d;
    private static final String ADDRESS_SEPARATOR = ", ";

    private static final String TAG_CONTENT = "content";
    /**
     * Tag set on every route request so onDestroy can cancel whatever is still pending.
     */
    private static final String TAG_ROUTE_REQUEST = "route_request";
    private static final String KEY_STATION_LIST = "station_list";

    private RequestQueue queue;
    private ProgressDialog progressDialog = null;

    private int retries = 0;

    private static final String LOG_TAG = RouteActivity.class.getSimpleName();
    private EditText editCurrentLocation;
    private EditText editDestination;
    private MapWrapperFragment mapFragment;

    private String destinationStationId;
    private ArrayList<MapItem> stationList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.station_route_activity);

        editCurrentLocation = (EditText) findViewById(R.id.currentLocation);
        editDestination = (EditText) findViewById(R.id.destination);

        // The fragment is built and the intent read only on first creation; on recreation the
        // fragment manager restores the fragment, which is found again by its tag.
        if (savedInstanceState == null) {
            mapFragment = new MapWrapperFragment.Builder<>(null)
                    .routeColor(getResources().getColor(R.color.secondary))
                    .zoomPadding((int) getZoomPadding())
                    .drawableTop(R.drawable.map_dropshadow)
                    .popUpClickRoute(true)
                    .popUpClickable(true)
                    .setToolbarEnabled(true)
                    .setSearchControlEnabled(false)
                    .build();

            // The loader callbacks read destinationStationId, so it must be set before the loader
            // runs.
            mapFragment.setLoaderCallbacks(getLoaderCallback());

            fragmentMng.beginTransaction().replace(R.id.content_frame, mapFragment, TAG_CONTENT).commit();

            // Get the intent
            Bundle bundle = getIntent().getExtras();
            if(bundle != null) {
                destinationStationId = getIntent().getExtras().getString(KEY_DESTINATION_STATION_ID);
                // Without a current-location extra the field shows the "my location" string.
                editCurrentLocation.setText(bundle.getString(KEY_CURRENT_LOCATION, getString(R.string.mein_standort)));
            }
        } else {
            mapFragment = ((MapWrapperFragment) fragmentMng.findFragmentByTag(TAG_CONTENT));

            // The destination field is restored from the value saved under the station-id key,
            // which holds the field's address text rather than an id.
            editDestination.setText(savedInstanceState.getString(KEY_DESTINATION_STATION_ID, ""));
            editCurrentLocation.setText(savedInstanceState.getString(KEY_CURRENT_LOCATION, getString(R.string.mein_standort)));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private double getZoomPadding() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // For a screen 1080 pixels wide this returns 151.2, which onCreate truncates to 151.
        return (double) size.x * ZOOM_PADDING_PERCENTAGE;
    }

    private LoaderManager.LoaderCallbacks getLoaderCallback() {
        return new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                // Both sides are lowered so the id match ignores case.
                String selection = "lower(stations.station_id) = ?";

                return new CursorLoader(RouteActivity.this,
                        ChargingContract.Stations.CONTENT_URI_WITH_CONNECTORS,
                        OccStationsAdapter.TankeStationsQuery.TANKE_PROJECTION,
                        selection,
                        new String[]{destinationStationId.toLowerCase()},
                        "station_distance IS NULL, station_distance ASC");
            }

            @Override
            public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
                mapFragment.getMap().getUiSettings().setMapToolbarEnabled(true);
                mapFragment.disableSearchControl();
                mapFragment.hideSearchResultButton();

                // An empty or null cursor leaves the map without markers and sends no route
                // request.
                if (data != null && data.getCount() > 0) {
                    data.moveToFirst();

                    MapItem mi = null;
                    if (data.moveToFirst()) {
                        // Column indices follow TankeStationsQuery.TANKE_PROJECTION
                        String stationId = data.getString(1);
                        String stationTitle = data.getString(8);
                        double stationLat = data.getDouble(3);
                        double stationLon = data.getDouble(4);

                        // The station id also serves as the second builder argument.
                        Station station = new Station.Builder(stationId, stationId, stationLat, stationLon)
                                .locationName(stationTitle)
                                .street(data.getString(9))
                                .zip(data.getString(10))
                                .status(data.getString(12))
                                .providerEvseId(data.getString(11))
                                .build();

                        editDestination.setText(ChargingStationUtil.getStationAddress(station.getStreet(), station.getZip(), station.getCity()));

                        mi = new MapItem(station, false);
                        stationList.add(mi);
                    }

                    mapFragment.setMarkerList(null, false, false);

                    Location currentLocation = LocationUtils.getLastBestLocation(RouteActivity.this);
                    if (currentLocation != null && mi != null) {
                        // Wraps the device position in a placeholder station only so
                        // calculateDistance can take two MapItems; its empty id and name are never
                        // shown.
                        Station fakeCurrentStation = new Station.Builder("", "", currentLocation.getLatitude(), currentLocation.getLongitude())
                                .locationName("")
                                .status(ConnectorStatus.AVAILABLE.name())
                                .providerEvseId(OCCMobilityServiceProvider.getInstance().getOperatorId())
                                .build();

                        MapItem currentLocationMapItem = new MapItem(fakeCurrentStation, false);
                        // The marker title is replaced by the distance and its address blanked, so
                        // the marker shows how far away the station is.
                        mi.setTitle(formatDistance(calculateDistance(currentLocationMapItem, mi)));
                        mi.setAddress("");
                        mapFragment.setMarkerList(new ArrayList<MapItem>(Collections.singletonList(mi)), null);

                        makeRouteRequest(currentLocation.getLatitude(), currentLocation.getLongitude(), mi.getLatitude(), mi.getLongitude());
                    } else {
                        // The same failure toast as a failed route request appears when no last
                        // location is available.
                        Toast.makeText(RouteActivity.this, R.string.route_request_failed, Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onLoaderReset(final Loader<Cursor> loader) {
            }
        };
    }

    private String formatDistance(int stationDistance) {
        // Integer division truncates whole kilometres: 1999 m gives "1" and 999 m gives "0",
        // followed by the localised unit string.
        return String.format("%d %s", stationDistance / 1000, getString(R.string.measure_kilometers));
    }

    private int calculateDistance(MapItem currentLocation, MapItem mi) {
        Location mCurrentLoc = getLocation(currentLocation);
        Location mMarkerLoc =  getLocation(mi);
        // distanceTo returns metres as a float; the cast drops the fraction, so 1534.8 m becomes
        // 1534.
        return (int) (mCurrentLoc.distanceTo(mMarkerLoc));
    }

    private Location getLocation(MapItem mi) {
        // The provider name is only a label; the location carries nothing but the given
        // coordinates.
        Location l = new Location("network");
        l.setLatitude(mi.getLatitude());
        l.setLongitude(mi.getLongitude());

        return l;
    }

    private void makeRouteRequest(final double originLat, final double originLng, final double destLat, final double destLng) {
        final Context context = getBaseContext();

        // The dialog is shown once and kept across the retry, because a query-limit response
        // returns before the dismiss code runs.
        if(progressDialog == null) {
            progressDialog = ProgressDialog.show(RouteActivity.this, getString(R.string.title_activity_show_route), getString(R.string.route_request_running), true, false);
        }

        // The queue is created lazily and reused by the retry and any later requests, so only one
        // queue exists per activity.
        if(queue == null) {
            queue = Volley.newRequestQueue(context);
        }

        final String url = GMapUtils.generateRouteUri(originLat, originLng, destLat, destLng).toString();
        Log.d(LOG_TAG, "Requesting route: " + url);

        final StringRequest request = new StringRequest (Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        DirectionsModel jsonData = new Gson().fromJson(response, DirectionsModel.class);
                        String status = jsonData.getStatus();
                        // Only the first query-limit response is retried, since retries is an
                        // instance field that is never reset; a second one falls through to the
                        // failure toast.
                        if(status.equalsIgnoreCase("OVER_QUERY_LIMIT") && retries == 0) {
                            Log.d(LOG_TAG, "Route request returned status " + jsonData.getStatus() + ", retrying in a few seconds");
                            retries++;
                            // The Handler is created on the thread delivering the Volley response,
                            // and the repeat request runs about two seconds later with the same
                            // coordinates.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    makeRouteRequest(originLat, originLng, destLat, destLng);
                                }
                            }, 2000);
                            return;
                        }

                        if(progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }

                        if(status.equalsIgnoreCase("OK")) {
                            List<Route> routeList = jsonData.getRouteList();
                            if (routeList != null && !routeList.isEmpty()) {
                                // Only the first route is drawn; its encoded overview polyline is
                                // decoded into map coordinates.
                                List<LatLng> routePoints = GMapUtils.decodePolyLine(routeList.get(0).getOverviewPolyline().getPoints());
                                // Guards against the fragment being gone by the time the
                                // asynchronous response arrives.
                                if (mapFragment != null) {
                                    mapFragment.setRoutePoints(routePoints);
                                }
                            } else {
                                Toast.makeText(RouteActivity.this, R.string.route_empty, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(RouteActivity.this, R.string.route_request_failed,Toast.LENGTH_LONG).show();
                            Log.d(LOG_TAG, "Route request returned status " + jsonData.getStatus());
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }

                        Toast.makeText(RouteActivity.this, R.string.route_request_failed, Toast.LENGTH_LONG).show();
                        Log.d(LOG_TAG, "Error while getting route: " + error.getMessage());
                    }
                });

        request.setTag(TAG_ROUTE_REQUEST);

        queue.add(request);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_CURRENT_LOCATION, editCurrentLocation.getText().toString());
        // The destination field's address text is saved under the station-id key, which onCreate
        // reads back into the same field.
        outState.putString(KEY_DESTINATION_STATION_ID, editDestination.getText().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Exceptions from cancelling or stopping the queue are swallowed so the dialog dismissal
        // and super.onDestroy still run.
        try {
            if(queue != null) {
                queue.cancelAll(TAG_ROUTE_REQUEST);
                queue.stop();
            }
        } catch(Exception e) {
        }

        // Dismissing here keeps the dialog window from outliving the activity when a request is
        // still pending.
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        super.onDestroy();
    }
}
