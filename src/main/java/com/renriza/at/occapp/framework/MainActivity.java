/*
 * Hosts the main screen: a tabbed content fragment whose tab 0 is the map and tab 1 the station
 * list, both fed from station lists held in the Session singleton. StationsDataAccess is given
 * this activity as its listener, and stationsLoaded and onQuickSearchListChanged turn the returned
 * stations into distance-annotated, sorted LocatableItem lists. They store those lists in the
 * Session and ask the visible tabs to repopulate. Map camera moves start a
 * StationsUpdateTaskFragment request around the map centre, and a successful update reloads the
 * local list. onResume chooses between onboarding, login and a discontinued-service notice, and
 * starts location updates that onPause stops.
 */
package com.renriza.at.occapp.framework;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.renriza.at.occapp.framework.dataaccess.StationFilterStore;
import com.renriza.at.occapp.framework.domain.config.OnboardingType;
import com.renriza.at.occapp.framework.domain.model.OCCConstants;
import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;
import com.renriza.at.occapp.framework.domain.model.results.UpdateActionResult;
import com.renriza.at.occapp.framework.location.LastLocationFinder;
import com.renriza.at.occapp.framework.location.LocationUpdateRequester;
import com.renriza.at.occapp.framework.map.MapWrapperFragment;
import com.renriza.at.occapp.framework.map.gmaps.GMapFragment;
import com.renriza.at.occapp.framework.models.GeoCodingController;
import com.renriza.at.occapp.framework.models.GeoSearchResult;
import com.renriza.at.occapp.framework.models.QuickSearchListener;
import com.renriza.at.occapp.framework.models.Station;
import com.renriza.at.occapp.framework.models.StationsUpdateRequest;
import com.renriza.at.occapp.framework.onboarding.OnboardingActivity;
import com.renriza.at.occapp.framework.providers.ChargingContract;
import com.renriza.at.occapp.framework.providers.ChargingStationDatasource;
import com.renriza.at.occapp.framework.splash.SplashFragment;
import com.renriza.at.occapp.framework.stationdetails.OccStationActivity;
import com.renriza.at.occapp.framework.stationlist.LocatableItem;
import com.renriza.at.occapp.framework.stationlist.StationListFragment;
import com.renriza.at.occapp.framework.stations.dataaccess.StationsDataAccess;
import com.renriza.at.occapp.framework.stations.fragments.SlidingTabsBasicFragment;
import com.renriza.at.occapp.framework.tasks.StationsUpdateTaskFragment;
import com.renriza.at.occapp.framework.ui.LoginActivity;
import com.renriza.at.occapp.framework.utils.Intents;
import com.renriza.at.occapp.framework.utils.LocationUtils;
import com.renriza.at.occapp.framework.utils.PrefUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MainActivity extends OccDrawerActivity implements StationsUpdateTaskFragment.OnStationsUpdateListener, GMapFragment.MapListener, StationsDataAccess.StationsListener, QuickSearchListener {

    private final static String TAG = "MainActivity";

    public static final String PARAM_EVSE_ID = "openStationWithEvseId";

    /**
     * Static, so it survives activity recreation and stays set for the rest of the process; until
     * either discontinued-dialog button sets it, the dialog is shown again on every onResume.
     */
    private static boolean didAppStart;

    private StationsDataAccess sda = null;

    private LocationUpdateRequester locationUpdateRequester;

    /**
     * True only when onCreate runs without saved state. It decides whether the content fragment is
     * created or looked up, and whether the stored filter is loaded.
     */
    private boolean mInitialAppLaunch;

    /**
     * Set by the first back press and cleared one second later by a delayed runnable; a second
     * press while it is set leaves the activity.
     */
    private boolean isBackButtonPressedTwice;

    /**
     * Runs the remote station update; its isRunning flag keeps updateStationList from starting a
     * second request.
     */
    private StationsUpdateTaskFragment stationsUpdateTaskFragment;

    /**
     * Cast to SlidingTabsBasicFragment wherever it is used, and every tab lookup goes through that
     * fragment's adapter.
     */
    private Fragment contentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= 18) {
            getActionBar().setHomeAsUpIndicator(R.drawable.ic_drawer);
        }

        // Must be set before addContentFragment, which reads it to choose between adding and
        // finding the tab container.
        mInitialAppLaunch = savedInstanceState == null;

        Session session = Session.getInstance();

        addContentFragment();

        // On recreation the Session's current filter is left in place rather than reloaded from
        // the store.
        if (mInitialAppLaunch) {
            // read filter from store ...
            StationFilterStore store = new StationFilterStore(this);
            session.setFilter(store.getFilter());
        }

        stationsUpdateTaskFragment = StationsUpdateTaskFragment.add(getSupportFragmentManager());

        sda = new StationsDataAccess(getBaseContext());

        locationUpdateRequester = new LocationUpdateRequester(this);

        // Loads the local station list straight away; with quick-search text in the Session the
        // filtered query is used.
        getStationList();

        // A launch intent carrying an EVSE id opens that station's detail screen on top of the
        // main screen.
        if (getIntent() != null && getIntent().getExtras() != null) {
            String evseIdToOpen = getIntent().getExtras().getString(PARAM_EVSE_ID, null);
            if (evseIdToOpen != null) {
                openStationDetails(evseIdToOpen);
            }
        }
    }

    private void openStationDetails(String evseIdToOpen) {
        String stationIdToOpen = getStationId(evseIdToOpen);
        // An EVSE id with no matching station gives null and is ignored without any message.
        if (stationIdToOpen == null) {
            return;
        }

        // The detail activity receives the station through a connectors content URI built from the
        // station id.
        Uri detailsUri = ChargingContract.Stations.buildConnectorsUri(stationIdToOpen);
        Intent intent = new Intent(this, OccStationActivity.class);
        intent.setData(detailsUri);
        startActivity(intent);
    }

    private String getStationId(String evseIdToOpen) {
        // The datasource is opened and closed around this single lookup.
        ChargingStationDatasource datasource = new ChargingStationDatasource(this);
        datasource.open();
        String stationIdToOpen = datasource.getConnectorStationId(evseIdToOpen);
        datasource.close();
        return stationIdToOpen;
    }

    public void getStationList() {
        Session session = Session.getInstance();

        // With quick-search text in the Session the query is filtered by it; otherwise the full
        // list is requested. Either way the results come back through this activity's listener
        // methods.
        if (session != null && session.hasQuickSearchInput()) {
            sda.getStationList(session.getQuickSearchInput(), this);
        } else {
            sda.getStationList(this);
        }
    }

    private void addContentFragment() {
        // On a fresh launch a new tab container replaces the content frame under tag_content.
        // After recreation the fragment manager has restored it, so it is found by that tag
        // instead of being added a second time.
        if (mInitialAppLaunch) {
            contentFragment = new SlidingTabsBasicFragment();
            fragmentMng.beginTransaction().replace(R.id.content_frame, contentFragment, "tag_content").commit();
        } else {
            contentFragment = fragmentMng.findFragmentByTag("tag_content");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        sda = null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Onboarding takes precedence: Html shows the onboarding activity and Text shows a dialog.
        // Only with no onboarding (null or None) is the login screen offered, and then only when
        // isFirstAppRun holds and the provider requires an initial login.
        OnboardingType onboarding = OCCMobilityServiceProvider.getInstance().getOnboardingType();
        if (onboarding != null && onboarding != OnboardingType.None) {
            if (onboarding == OnboardingType.Html) {
                showOnboardingScreen();
            } else if (onboarding == OnboardingType.Text) {
                showOnboardingMessage();
            }
        } else if (isFirstAppRun() && OCCMobilityServiceProvider.getInstance().hasInitialLogin()) {
            showLogin();
        }

        // Checked on every resume regardless of onboarding; only didAppStart stops it from
        // showing.
        showDiscontinuedMessage();

        ((SlidingTabsBasicFragment) contentFragment).refresh();

        // Paired with disableLocationUpdates in onPause, so location updates run only between
        // resume and pause.
        locationUpdateRequester.requestLocationUpdates();
    }

    @Override
    protected void onPause() {
        super.onPause();

        locationUpdateRequester.disableLocationUpdates(false);
    }

    public void showDiscontinuedMessage() {
        // The dialog is not cancelable, so it stays until one of its two buttons is pressed, and
        // both of them set didAppStart.
        if (!didAppStart) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle(getString(R.string.out_of_business_alert_title));
            alertDialog.setMessage(getString(R.string.out_of_business_alert_message));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.out_of_business_alert_redirect_button_title),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setDidAppStart();
                            // The store app's market URI is tried first; when no activity can
                            // handle it, the store web page is opened instead.
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.chargeapp")));
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.chargeapp")));
                            }
                        }
                    });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.out_of_business_alert_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setDidAppStart();
                        }
                    }
            );
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    private void showLogin() {
        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
        intent.putExtra("showLoginLater", true);
        startActivity(intent);
    }

    public void showOnboardingScreen() {
        if (isFirstAppRun()) {
            Intent intent = new Intent(MainActivity.this, OnboardingActivity.class);
            intent.putExtra("backNavigationEnabled", false);
            startActivity(intent);
        }
    }

    public void showOnboardingMessage() {
        // Pressing OK records the run flag through PrefUtils.setDidEverRun and then goes on to the
        // login screen when the provider needs an initial login.
        if (isFirstAppRun()) {
            AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
            // Title and text are looked up by resource name at runtime; getIdentifier yields 0 for
            // a name that does not exist, and getString(0) throws Resources.NotFoundException.
            alertDialog.setTitle(getString(getStringResId("initialmessage_title")));
            alertDialog.setMessage(getString(getStringResId("initialmessage_text")));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PrefUtils.setDidEverRun(MainActivity.this, true);
                            if (OCCMobilityServiceProvider.getInstance().hasInitialLogin()) {
                                showLogin();
                            }
                        }
                    });
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    private boolean isFirstAppRun() {
        return PrefUtils.didEverRun(this);
    }

    private void setDidAppStart() {
        didAppStart = true;
    }

    private int getStringResId(String title) {
        return getResources().getIdentifier(title, "string", getPackageName());
    }

    public void updateStationList() {
        // Only one remote update runs at a time; camera changes that arrive while one is running
        // are dropped, not queued.
        if (stationsUpdateTaskFragment.isRunning()) {
            Log.d("StationsUpdate", "Skip updating station list because request is running");
            return;
        }

        StationsUpdateRequest stationsUpdateRequest = null;

        MapWrapperFragment mapFragment = getMapFragment();

        // When the map is ready, the request uses the map centre and the map's visible radius.
        if (mapFragment != null && mapFragment.getMap() != null) {
            LatLng mapCenter = mapFragment.getMapCenter();
            Location location = new Location("google");
            location.setLatitude(mapCenter.latitude);
            location.setLongitude(mapCenter.longitude);

            int radius = mapFragment.getVisibleRadius();
            // For providers that query over EVSE POI the radius is sent in kilometres. Integer
            // division truncates it, so 2500 m becomes 2 and 800 m becomes 0.
            if (OCCMobilityServiceProvider.getInstance().infoServiceOverEVSEPOI()) {
                // convert meters to km
                radius = radius / 1000;
            }
            stationsUpdateRequest = new StationsUpdateRequest(location, radius);
        }

        // Before the map exists, the request falls back to the last known location (or the splash
        // default) with the minimum radius.
        if (stationsUpdateRequest == null) {
            Location location = getLastOrDefaultLocation();
            stationsUpdateRequest = new StationsUpdateRequest(location, OCCConstants.STATIONS_UPDATE_MIN_RADIUS);
        }

        stationsUpdateTaskFragment.start(stationsUpdateRequest);
    }

    private Location getLastOrDefaultLocation() {
        Location lastLocation = LocationUtils.getLastBestLocation(getApplicationContext());
        if (lastLocation == null) {
            // With no known fix, the default location from SplashFragment is used.
            return SplashFragment.generateDefaultLocation();
        }
        return lastLocation;
    }

    @Override
    public void onStationsUpdateStart() {

    }

    @Override
    public void onStationsUpdateEnd(String result) {
        // The task reports its result as a string, which is compared with the SUCCESS enum name
        // ignoring case. On success the full local list is reloaded; any other result leaves the
        // current list as it is.
        if (result.equalsIgnoreCase(UpdateActionResult.SUCCESS.name())) {
            sda.getStationList(this);
        }
    }

    @Override
    public void onBackPressed() {
        if (isBackButtonPressedTwice) {
            super.onBackPressed();
        } else {
            isBackButtonPressedTwice = true;
            Toast.makeText(this, R.string.message_exit,
                    Toast.LENGTH_SHORT).show();
            // The Handler is created on the calling thread's looper, so the flag is reset on that
            // thread one second later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isBackButtonPressedTwice = false;
                }
            }, TimeUnit.SECONDS.toMillis(1));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // station filter request returned with a changed filter
        if (requestCode == Intents.Requests.REDIRECT_MAP &&
                resultCode == RESULT_OK) {

            // Switches to the map tab, and reloads stations only if the map fragment is the one
            // visible to the user.
            SlidingTabsBasicFragment sf = (SlidingTabsBasicFragment) contentFragment;
            sf.setCurrentItem(0);

            MapWrapperFragment mapFragment = getMapFragment();
            if (mapFragment != null && mapFragment.getUserVisibleHint()) {
                sda.getStationList(this);
            }
        }
    }

    @Override
    protected void handleRequest(int id) {

        // request to show the station list tab
        if (id == Intents.Requests.REDIRECT_STATIONS_LIST) {
            SlidingTabsBasicFragment sf = (SlidingTabsBasicFragment) contentFragment;
            // Index 1 is the station list tab, matching getStationListFragment.
            sf.setCurrentItem(1);
        }
    }

    @Override
    public void cameraChanged() {
        // While quick search is active, map moves start no remote update, so the filtered results
        // are not replaced.
        if (!Session.getInstance().hasQuickSearchInput()) {
            updateStationList();
        }
    }

    @Override
    public void stationsLoaded(List<Station> stationList) {

        Session session = Session.getInstance();

        // The full list is stored first. With quick-search text active, the filtered query is run
        // again so the filtered view matches the new data; otherwise the tabs are refreshed from
        // the full list.
        session.setStationList(generateStationList(stationList, Collections.<GeoSearchResult>emptyList()));


        if (session.hasQuickSearchInput()) {
            getStationList();
        } else {
            populateStationList(session);
        }

    }

    private void populateStationList(Session session) {
        MapWrapperFragment mapFragment = getMapFragment();
        // Each tab is refreshed only when it is visible to the user or a connector-type filter is
        // set in the Session.
        if (mapFragment != null && (mapFragment.getUserVisibleHint() || session.hasConnectorTypeFilter())) {
            mapFragment.populateStationList();
        }

        StationListFragment stationListFragment = getStationListFragment();
        if (stationListFragment != null && (stationListFragment.getUserVisibleHint() || session.hasConnectorTypeFilter())) {
            stationListFragment.populateStationList();
        }
    }

    public void navigateToGeoSearchResult(GeoSearchResult geoSearchResult) {

        // Results without coordinates are ignored; otherwise the map tab is shown and the map is
        // centred on the result at zoom level 16.
        if (geoSearchResult.getLatitude() == null || geoSearchResult.getLongitude() == null) {
            return;
        }

        SlidingTabsBasicFragment sf = (SlidingTabsBasicFragment) contentFragment;
        sf.setCurrentItem(0);

        MapWrapperFragment mapFragment = getMapFragment();
        if (mapFragment != null) {
            mapFragment.setFocusAndZoom(geoSearchResult.getLatitude(), geoSearchResult.getLongitude(), 16);
        }
    }

    private MapWrapperFragment getMapFragment() {

        Fragment fragment = getTabFragment(0);
        // Returns null when tab 0 does not hold a MapWrapperFragment, including when the adapter
        // returns null for that tab, and the callers check for null.
        if (!(fragment instanceof MapWrapperFragment)) {
            return null;
        }
        MapWrapperFragment mapFragment = (MapWrapperFragment) fragment;
        return mapFragment;
    }

    private StationListFragment getStationListFragment() {

        Fragment fragment = getTabFragment(1);
        if (!(fragment instanceof StationListFragment)) {
            return null;
        }

        StationListFragment stationListFragment = (StationListFragment) fragment;
        return stationListFragment;
    }

    private Fragment getTabFragment(int pos) {
        // Position 0 is the map and position 1 the station list.
        return ((SlidingTabsBasicFragment) contentFragment).getStationFragmentsAdapter().getFragment(pos);
    }

    @Override
    public void setQuickSearchFilter(String quickSearchInput) {
        // Input is trimmed before it is stored, so text made only of spaces counts as empty and
        // clears the quick filter.
        quickSearchInput = quickSearchInput.trim();

        Session session = Session.getInstance();
        session.setQuickSearchInput(quickSearchInput);

        if (!TextUtils.isEmpty(quickSearchInput)) {
            sda.getStationList(session.getQuickSearchInput(), this);
        } else {
            session.resetQuickFilteredList();
            populateStationList(session);
        }
    }


    @Override
    public void onQuickSearchListChanged(List<Station> filteredStationsList) {
        Session session = Session.getInstance();

        // If the Session no longer has quick-search input, the filtered list is reset instead of
        // stored.
        if (session.hasQuickSearchInput()) {

            List<GeoSearchResult> geoCodingStations = Collections.emptyList();

            // With geo search enabled, place-name matches near the last or default location are
            // added; the last argument is whether any station matched the input.
            if (OCCMobilityServiceProvider.getInstance().hasGeoSearch()) {
                Location lastLocation = getLastOrDefaultLocation();
                geoCodingStations = GeoCodingController.filterLocationName(this, session.getQuickSearchInput(), lastLocation, !filteredStationsList.isEmpty());
            }

            session.setQuickFilteredList(generateStationList(filteredStationsList, geoCodingStations));
        } else {
            session.resetQuickFilteredList();
        }

        populateStationList(session);
    }

    private ArrayList<LocatableItem> generateStationList(List<Station> stations, List<GeoSearchResult> geocodingList) {
        final Session session = Session.getInstance();
        // Location availability and the last location are read once for the whole list, not per
        // item.
        final boolean isLocationServiceAvailable = session.isLocationServicesAvailable(this);
        final Location lastLocation = LastLocationFinder.getLastLocation(this);

        // Stations are added first and geocoding results after them, before sorting; the capacity
        // is the sum of both sizes.
        ArrayList<LocatableItem> stationList = new ArrayList<>(stations.size() + geocodingList.size());
        stationList.addAll(stations);
        stationList.addAll(geocodingList);

        for (LocatableItem locatableItem : stationList) {
            if (isLocationServiceAvailable) {
                // A distance is set only when location services are available and LocationUtils
                // returns a value; other items keep whatever distance they already had.
                Integer distanceMeters = LocationUtils.getDistance(locatableItem.getLatitude(), locatableItem.getLongitude(), lastLocation);
                if (distanceMeters != null) {
                    locatableItem.setDistance(distanceMeters);
                }
            }
        }

        // Sorted by LocatableItem's natural ordering, so stations and place results end up mixed
        // in one ordered list.
        Collections.sort(stationList);

        return stationList;
    }
}
