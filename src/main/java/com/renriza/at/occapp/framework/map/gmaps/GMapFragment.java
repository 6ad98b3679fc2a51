/*
 * Shows a map of items as clustered markers, with geocoder results as separate plain markers and
 * an optional route line, configured by the arguments read in onCreate. onCreateView requests the
 * map asynchronously. onMapReady then builds the cluster manager and its renderer, wires the
 * click, info window, camera and button listeners, and draws any marker list that setMarkerList
 * stored before the map existed. Later marker lists are merged through mapEntries, keyed by item
 * id, so unchanged items are not re-added. currentMarker and reselectedMapItem keep the
 * highlighted selection across redraws and re-clustering, while the search result button and
 * camera focusing use counts from the Session singleton and the drawn markers.
 */
package com.renriza.at.occapp.framework.map.gmaps;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import androidx.core.app.ActivityCompat;
import androidx.loader.app.LoaderManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.GridBasedAlgorithm;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.renriza.at.occapp.framework.MainActivity;
import com.renriza.at.occapp.framework.R;
import com.renriza.at.occapp.framework.Session;
import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;
import com.renriza.at.occapp.framework.location.LastLocationFinder;
import com.renriza.at.occapp.framework.map.MapItem;
import com.renriza.at.occapp.framework.map.Markable;
import com.renriza.at.occapp.framework.map.marker.MarkerBuilder;
import com.renriza.at.occapp.framework.providers.ChargingContract;
import com.renriza.at.occapp.framework.splash.SplashFragment;
import com.renriza.at.occapp.framework.stationdetails.OccStationActivity;
import com.renriza.at.occapp.framework.stationlist.LocatableItem;
import com.renriza.at.occapp.framework.utils.Intents;
import com.renriza.at.occapp.framework.utils.LocationUtils;
import com.renriza.at.occapp.framework.utils.PrefUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * T is only the data type of the loader callbacks handed to setLoaderCallbacks; every marker,
 * route and click handler works on MapItem.
 */
public class GMapFragment<T> extends SupportMapFragment implements Markable<MapItem>, OnMapReadyCallback {
    public static final String MAP_OPTIONS = "MapOptions";

    /**
     * Argument keys read once in onCreate; KEY_MAP_TYPE is instead written in onSaveInstanceState
     * and read back from the saved state.
     */
    public static final String KEY_IS_CLICKABLE = "is_clickable";
    public static final String KEY_MARKER_LIST = "marker_list";
    public static final String KEY_ROUTE_COLOR = "route_color";
    public static final String KEY_MAP_TYPE = "map_type";
    public static final String KEY_SHOW_BUTTONS = "show_buttons";
    public static final String KEY_ZOOM_PADDING = "padding";
    public static final String KEY_ZOOM_LEVEL = "zoom_level";
    public static final String KEY_IS_MARKER_CLICKABLE = "is_marker_clickable";
    public static final String KEY_IS_MARKER_CLICK_ROUTE = "is_marker_click_route";
    public static final String KEY_ALL_GESTURES_ENABLED = "all_gestures_enabled";
    public static final String KEY_IS_TOOLBAR_ENABLED = "is_toolbar_enabled";
    public static final String KEY_IS_MY_LOCATION_BUTTON_ENABLED = "is_my_location_button_enabled";
    public static final String KEY_IS_SEARCH_CONTROL_ENABLED = "is_search_control_enabled";
    public static final String KEY_DRAWABLE_TOP = "drawable_top";

    /**
     * Zoom used when the camera jumps to a single search result, in focusSearchResult and
     * focusClosestSearchResult.
     */
    public static final int ZOOM_FOR_SINGLE_ITEM = 16;

    /**
     * Toggled by the satellite button, saved in onSaveInstanceState, restored in onCreate and
     * applied to the map in onMapReady or setMapType.
     */
    private int mapType = GoogleMap.MAP_TYPE_NORMAL;
    private int routeColor = Color.BLUE;
    /**
     * Zoom used when centering on zoomCenterItem; it stays 0 when the argument is absent.
     */
    private int zoomLevel;
    /**
     * Compared with LocationUtils.getDistance between search results in focusSearchResult to
     * decide between fitting bounds and zooming on the first result.
     */
    private static final int MAX_RADIUS_TO_CLOSEST_CHARGING_STATION = 4000;

    /**
     * Set after the first map-loaded callback; the initial camera move runs only before it, and
     * focusCamera and the camera idle notification do nothing until it is set.
     */
    private boolean isMapLoaded = false;
    /**
     * Set by a plain map click and cleared by a marker click; while true, the next drawMarkers
     * drops any pending reselection instead of restoring it.
     */
    private boolean forceUnselection = false;
    private boolean isClickable;
    protected boolean isPopUpClickable;
    protected boolean isPopUpClickRoute;
    private boolean allGesturesEnabled;
    private boolean isToolbarEnabled;
    private boolean isMyLocationButtonEnabled;
    private boolean isSearchControlEnabled;

    /**
     * Highlighted marker, either a cluster item marker or a geocoder result marker; reset to null
     * by removeMarkers.
     */
    private Marker currentMarker;
    /**
     * Item passed to setMarkerList; the renderer gives the marker with the same id the selected
     * icon.
     */
    private MapItem selectedMapItem;
    /**
     * Item whose marker must be selected again once the renderer draws it; consumed in
     * onClusterItemRendered and cleared by unselectCurrentMarker.
     */
    private MapItem reselectedMapItem;
    /**
     * Cluster items keyed by id, used by drawMarkers to decide whether an incoming item replaces
     * the one already in the cluster manager.
     */
    private Map<String, MapItem> mapEntries = new HashMap<String, MapItem>();
    /**
     * Geocoder results drawn as plain markers outside the cluster manager, mapped to those markers
     * so clicks can be traced back to the item.
     */
    private Map<MapItem, Marker> geocoderSearchResult = new HashMap<>();
    /**
     * Guards drawMarkers: lists set before onMapReady are only stored in markerList and drawn once
     * this becomes true.
     */
    private boolean isMapReady = false;
    protected ArrayList<MapItem> markerList;
    private ArrayList<MapItem> routePointList;
    /**
     * Last route options, kept so onMapReady can add the same route to a newly obtained map.
     */
    private PolylineOptions line;
    private Polyline polyline;
    /**
     * Pending camera target, consumed either by the first map-loaded callback or by focusCamera
     * once the map has loaded.
     */
    private MapItem zoomCenterItem;
    private LoaderManager.LoaderCallbacks<T> loaderCallbacks;
    private MapItemRenderer mapItemRenderer;
    protected ClusterManager<MapItem> clusterManager;
    private MarkerBuilder markerBuilder;
    private Button showSearchResultButton;
    private View satelliteView;
    private boolean showButtons;

    protected GoogleMap googleMap;
    private final static float MOVEMENT_DETECT_RADIUS = 3;

    protected SearchView locationSearchView;
    protected View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Missing arguments leave every flag false, routeColor blue and zoomLevel 0.
        super.onCreate(savedInstanceState);
        // Created first because the renderer and every click handler build their icons from this
        // builder.
        markerBuilder = OCCMobilityServiceProvider.getInstance().getMarkerBuilderCreator().create(getContext());
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            routeColor = bundle.getInt(KEY_ROUTE_COLOR, Color.BLUE);
            isClickable = bundle.getBoolean(KEY_IS_CLICKABLE);
            showButtons = bundle.getBoolean(KEY_SHOW_BUTTONS);
            zoomLevel = bundle.getInt(KEY_ZOOM_LEVEL);
            isPopUpClickable = bundle.getBoolean(KEY_IS_MARKER_CLICKABLE);
            isPopUpClickRoute = bundle.getBoolean(KEY_IS_MARKER_CLICK_ROUTE);
            allGesturesEnabled = bundle.getBoolean(KEY_ALL_GESTURES_ENABLED);
            isToolbarEnabled = bundle.getBoolean(KEY_IS_TOOLBAR_ENABLED);
            isMyLocationButtonEnabled = bundle.getBoolean(KEY_IS_MY_LOCATION_BUTTON_ENABLED);
            isSearchControlEnabled = bundle.getBoolean(KEY_IS_SEARCH_CONTROL_ENABLED);
        }

        // The map type comes only from saved state, never from arguments; getInt yields 0 when the
        // key is absent.
        if (savedInstanceState != null) {
            mapType = savedInstanceState.getInt(KEY_MAP_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = super.onCreateView(inflater, container, savedInstanceState);

        // A new map is requested below, so the bookkeeping of markers drawn into an earlier map is
        // cleared and every item is re-added on the next draw.
        removeMarkers();
        createMap();

        // Inflates the overlay holding the satellite toggle; it is added only when the map's frame
        // does not already contain that button, so the overlay never appears twice.
        satelliteView = inflater.inflate(R.layout.gmap_fragment, null);
        FrameLayout frameLayout = (FrameLayout) (((ViewGroup) view).getChildAt(0));
        View satelliteBtn = frameLayout.findViewById(R.id.btn_draw_State);
        if (satelliteBtn == null) {
            frameLayout.addView(satelliteView);
        }

        if (savedInstanceState != null) {
            drawPath(routePointList);
        }

        // Finds the view with id 1, takes its parent as the control container, and moves the view
        // with id 2 in it to the right edge, vertically centered, with a bottom margin of 60
        // pixels.
        View mapControl = (View) view.findViewById(Integer.parseInt("1")).getParent();
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mapControl.findViewById(Integer.parseInt("2")).getLayoutParams();
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);

        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        rlp.setMargins(0, 0, 0, 60);

        locationSearchView = (SearchView) view.findViewById(R.id.map_search_view);
        showSearchResultButton = (Button) view.findViewById(R.id.btn_show_search_result);
        Session session = Session.getInstance();

        // The button count is the filtered list size plus the geocoder markers; removeMarkers has
        // just emptied geocoderSearchResult, so here the filtered list alone decides, and the
        // button shows only from 2 results up.
        if (isSearchControlEnabled && session.hasQuickSearchInput()) {
            int searchResults = 0;
            if (session.getQuickSearchFilteredList() != null) {
                searchResults = session.getQuickSearchFilteredList().size();
            }

            showSearchResultButton(searchResults + geocoderSearchResult.size());
        } else {
            hideSearchResultButton();
        }

        // The search bar stays visible only when both the buttons flag and the search control flag
        // are set.
        if (!showButtons || !isSearchControlEnabled) {
            disableSearchControl();
        }

        // A long press on the map view closes the hosting activity.
        view.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                getActivity().finish();
                return true;
            }
        });

        return view;
    }

    /**
     * Hides the search container and resets the map padding to zero, undoing the top padding that
     * onMapReady derives from that container's height; it needs view, so it must not run before
     * onCreateView.
     */
    public void disableSearchControl() {
        View tmpView = view.findViewById(R.id.linear_layout_search);
        tmpView.setEnabled(false);
        tmpView.setFocusable(false);
        tmpView.setVisibility(RelativeLayout.GONE);
        if (googleMap != null) {
            googleMap.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * A count of 0 or 1 hides the button, and nothing changes when buttons are off; for example,
     * count 3 shows the show_search_result text formatted with 3.
     */
    public void showSearchResultButton(int count) {
        if (showSearchResultButton != null && showButtons) {
            if (count > 1) {
                String filterTxt = getResources().getString(R.string.show_search_result, count);
                showSearchResultButton.setText(filterTxt);
                showSearchResultButton.setVisibility(View.VISIBLE);
            } else {
                hideSearchResultButton();
            }
        }
    }

    public void hideSearchResultButton() {
        if (showSearchResultButton != null) {
            showSearchResultButton.setVisibility(View.GONE);
        }
    }

    /**
     * setUpClusterer has to run first because the listeners below and drawMarkers use
     * clusterManager and mapItemRenderer.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(true);
        setUpClusterer();
        // Adds the route built for an earlier map instance, if any.
        if (line != null) {
            polyline = map.addPolyline(line);
        }

        // With buttons off, every map UI control and the overlay buttons are switched off and the
        // search bar is hidden.
        if (!showButtons) {
            googleMap.getUiSettings().setMapToolbarEnabled(false);
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            googleMap.getUiSettings().setCompassEnabled(false);
            hideSearchResultButton();
            view.findViewById(R.id.btn_draw_State).setVisibility(View.GONE);
            disableSearchControl();
        }

        if (!isSearchControlEnabled) {
            disableSearchControl();
        }

        // Turns the toolbar back on, overriding the false set above, only when the argument asks
        // for it.
        if (isToolbarEnabled) {
            googleMap.getUiSettings().setMapToolbarEnabled(true);
        }

        map.getUiSettings().setAllGesturesEnabled(allGesturesEnabled);

        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {


            @Override
            public void onMapLoaded() {
                // Runs the initial camera move only on the first load. zoomCenterItem wins at
                // zoomLevel; otherwise the fallbacks are LastLocationFinder, then the location
                // stored in PrefUtils, then the default from SplashFragment, at the provider's
                // initial zoom.
                if (! isMapLoaded) {
                    if (zoomCenterItem != null) {
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(zoomCenterItem.getLatitude(), zoomCenterItem.getLongitude()), zoomLevel));
                        zoomCenterItem = null;
                    } else {
                        Location lastLocation = LastLocationFinder.getLastLocation(getContext());
                        if (lastLocation == null) {
                            lastLocation = PrefUtils.getLastLocation(getContext());
                            if (lastLocation == null) {
                                lastLocation = SplashFragment.generateDefaultLocation();
                            }
                        }
                        // Skipped when a route polyline exists, so the initial move does not
                        // override the route view.
                        if (lastLocation != null && polyline == null && googleMap != null) {
                            float zoomLvl = OCCMobilityServiceProvider.getInstance().getInitialMapPosition().getZoom();
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), zoomLvl));
                        }
                    }
                }
                // Set even when no camera move happened, which enables focusCamera and the camera
                // idle notification.
                isMapLoaded = true;
            }
        });

        googleMap.setMapType(mapType);

        View view = this.view.findViewById(R.id.linear_layout_search);
        // Top padding equals the search container's height at this moment, keeping the map
        // controls clear of it; a height of 0 gives no padding.
        googleMap.setPadding(0, view.getHeight(), 0, 0);

        final Button btnSatellite = (Button) satelliteView.findViewById(R.id.btn_draw_State);
        btnSatellite.setText(generateSatelliteBtnText());

        btnSatellite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Normal switches to satellite; any other type, including one restored from saved
                // state, switches back to normal, and the label is refreshed to name the next
                // choice.
                if (mapType == GoogleMap.MAP_TYPE_NORMAL) {
                    setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                } else {
                    setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
                btnSatellite.setText(generateSatelliteBtnText());

            }

        });

        showSearchResultButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Fits the camera around every cluster item flagged as a search result plus every
                // geocoder result, with 15dp padding.
                int includedPoints = 0;
                LatLngBounds.Builder bounds = LatLngBounds.builder();
                for (MapItem item : mapEntries.values()) {
                    if (item.isSearchResult()) {
                        bounds.include(item.getPosition());
                        includedPoints++;
                    }
                }

                for (MapItem geoCodeResult : geocoderSearchResult.keySet()) {
                    bounds.include(geoCodeResult.getPosition());
                    includedPoints++;
                }
                // LatLngBounds.Builder.build() throws when no point was included, so nothing is
                // done then.
                if (includedPoints == 0) {
                    return;
                }

                getMap().animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), (int) getResources().getDimension(R.dimen.fifteen_dp)));
            }
        });

        // Grid clustering groups items by screen cells at the current zoom.
        clusterManager.setAlgorithm(new GridBasedAlgorithm<MapItem>());

        clusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MapItem>() {
            @Override
            public boolean onClusterItemClick(MapItem clusterItem) {
                // When markers are not clickable, a cluster item click disables every map gesture
                // instead of selecting. Both branches return true so the cluster manager treats
                // the click as handled.
                if (!isClickable || clusterItem == null) {
                    getMap().getUiSettings().setAllGesturesEnabled(false);
                } else {
                    handleMarkerClick(clusterItem);
                    // Follow default OnMarkerClick flow to make InfoWindow visible as well
                    mapItemRenderer.getMarker(clusterItem).showInfoWindow();
                }
                return true;
            }
        });

        clusterManager.setOnClusterItemInfoWindowClickListener(new ClusterManager.OnClusterItemInfoWindowClickListener<MapItem>() {

            @Override
            public void onClusterItemInfoWindowClick(MapItem clusterItem) {
                // Ignored unless pop-ups are clickable, and geocoder results never react; station
                // items open details or navigation depending on isPopUpClickRoute.
                if (!isPopUpClickable) {
                    return;
                }
                if (clusterItem != null && !clusterItem.isGeoSearchResult()) {
                    if (!isPopUpClickRoute) {
                        Intent intent = new Intent(getActivity(), OccStationActivity.class);
                        intent.setData(ChargingContract.Stations.buildConnectorsUri(clusterItem.getId()));
                        // Station details are opened for result on the hosting activity.
                        getActivity().startActivityForResult(intent, Intents.Requests.REDIRECT_MAP);
                    } else {
                        // Asks the Maps app for turn-by-turn navigation to the item; when no
                        // activity resolves that intent, the browser fallback below is used.
                        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + clusterItem.getLatitude() + "," + clusterItem.getLongitude());
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        mapIntent.setPackage("com.google.android.apps.maps");
                        if (mapIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                            startActivity(mapIntent);
                        } else {
                            // %f follows the default locale, so a value such as 48,208174 becomes
                            // 48.208174, keeping the comma between latitude and longitude in the
                            // URL unambiguous.
                            final String latString = String.format("%1$f", clusterItem.getLatitude()).replace(",", ".");
                            final String longString = String.format("%1$f", clusterItem.getLongitude()).replace(",", ".");
                            Uri intentUri = Uri.parse(
                                    String.format("https://maps.google.com/maps?daddr=%1$s,%2$s",
                                            latString,
                                            longString));
                            Intent secondMapIntent = new Intent(Intent.ACTION_VIEW, intentUri);
                            startActivity(secondMapIntent);
                        }
                    }
                }
            }
        });

        // The my-location button is only offered when buttons are shown.
        if (showButtons) {
            tryEnablingMyLocationButton();
        }
        // isMapReady must be set before drawMarkers, which returns early otherwise; this draws the
        // list stored by setMarkerList calls made before the map existed.
        isMapReady = true;
        drawMarkers(markerList, false, false);
    }

    /**
     * Returns without change unless fine or coarse location permission is granted, since enabling
     * the location layer needs one of them. Otherwise layer and button are on only when location
     * services are available and the argument flag is set. googleMap must already exist.
     */
    public void tryEnablingMyLocationButton() {
        boolean locationServicesAvailable = Session.getInstance().isLocationServicesAvailable(getContext());
        Log.i(GMapFragment.class.getSimpleName(), "Location Services on: " + locationServicesAvailable);
        if (ActivityCompat.checkSelfPermission(this.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        getMap().setMyLocationEnabled(locationServicesAvailable && isMyLocationButtonEnabled);
        getMap().getUiSettings().setMyLocationButtonEnabled(locationServicesAvailable && isMyLocationButtonEnabled);
    }

    public GoogleMap getMap() {
        return googleMap;
    }

    /**
     * Half the distance between the near-left and far-right corners, half the visible diagonal in
     * meters; for example, a 5001 m diagonal gives 2500.5, rounded to 2501. googleMap must be set.
     */
    public int getVisibleRadius() {
        VisibleRegion visibleRegion = googleMap.getProjection().getVisibleRegion();
        Location nearLeft = LocationUtils.toLocation(visibleRegion.nearLeft);
        Location farRight = LocationUtils.toLocation(visibleRegion.farRight);
        return Math.round(nearLeft.distanceTo(farRight) / 2);
    }

    public LatLng getMapCenter() {
        // Center of the bounding box of the visible region.
        return googleMap.getProjection().getVisibleRegion().latLngBounds.getCenter();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts loader 0 only on a fresh creation and only if setLoaderCallbacks was called
        // before this point.
        if (loaderCallbacks != null && savedInstanceState == null) {
            getActivity().getSupportLoaderManager().initLoader(0, null, loaderCallbacks);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only while the fragment is marked visible to the user; it refreshes the my-location
        // button and the result count from the Session.
        if (getUserVisibleHint()) {
            if (googleMap != null) {
                tryEnablingMyLocationButton();
            }
            Session session = Session.getInstance();
            List<LocatableItem> resultList = null;
            boolean hasQuickSearchInput = session.hasQuickSearchInput();
            // Uses the filtered list when a quick search is active, otherwise the full station
            // list; the button appears only for the search case anyway.
            if (hasQuickSearchInput) {
                resultList = session.getQuickSearchFilteredList();
            } else {
                resultList = session.getStationList();
            }

            if (isSearchControlEnabled && hasQuickSearchInput) {
                showSearchResultButton(resultList == null ? 0 : resultList.size());
            } else {
                hideSearchResultButton();
            }
        }
    }

    /**
     * Clears the ready flag and the map reference so drawMarkers waits until onMapReady delivers
     * the new map.
     */
    protected void createMap() {
        isMapReady = false;
        googleMap = null;
        getMapAsync(this);
    }

    /**
     * Builds the cluster manager and renderer and routes camera idle, marker and info window
     * events through them.
     */
    private void setUpClusterer() {
        clusterManager = new ClusterManager<MapItem>(getActivity().getApplicationContext(), googleMap);
        MapListener mapListener = null;
        // Only a MainActivity host is cast to MapListener; with any other host the renderer gets
        // null and camera changes are not reported.
        if (getActivity() instanceof MainActivity) {
            mapListener = (MapListener) getActivity();
        }
        mapItemRenderer = new MapItemRenderer(getActivity().getApplicationContext(), getMap(), clusterManager, mapListener);
        clusterManager.setRenderer(mapItemRenderer);

        googleMap.setOnCameraIdleListener(clusterManager);
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng position) {
                // A tap on empty map drops the highlight and marks the next drawMarkers to discard
                // any reselection.
                forceUnselection = true;
                unselectCurrentMarker();
            }
        });

        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                forceUnselection = false;
                // Non-clickable maps consume the click so nothing happens.
                if (!isClickable) {
                    return true;
                }
                // Cluster markers are handled by the cluster manager; returning false keeps the
                // default marker behavior.
                if (clusterManager.onMarkerClick(marker)) {
                    return false;
                }

                unselectCurrentMarker();

                // Any remaining marker is looked up among the geocoder results; a match gets the
                // selected icon and becomes currentMarker.
                MapItem currentGeoSearchResult = null;
                if (geocoderSearchResult != null) {
                    for (Map.Entry<MapItem, Marker> e : geocoderSearchResult.entrySet()) {
                        if (e.getValue().equals(marker)) {
                            currentGeoSearchResult = e.getKey();
                            break;
                        }
                    }
                }

                if (currentGeoSearchResult != null) {
                    BitmapDescriptor icon = markerBuilder.getMapItemIcon(currentGeoSearchResult, true);
                    if (icon != null) {
                        marker.setIcon(icon);
                    }
                    currentMarker = marker;
                }
                // Returning false lets the map apply its default handling, showing the info window
                // and centering on the marker.
                return false;
            }

        });

        // Info window clicks go to the cluster manager, which dispatches them to the cluster item
        // listener set in onMapReady.
        googleMap.setOnInfoWindowClickListener(clusterManager);
    }

    private void focusCamera() {
        // Before the first load, zoomCenterItem stays pending and the map-loaded callback uses it
        // instead.
        if (markerList == null || googleMap == null || markerList.isEmpty() || !isMapLoaded) {
            return;
        }

        if (zoomCenterItem != null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(zoomCenterItem.getLatitude(), zoomCenterItem.getLongitude()), zoomLevel));
            zoomCenterItem = null;
        }
    }

    /**
     * Stores the target and moves the camera at once if the map is loaded, otherwise later.
     */
    public void setZoomCenter(MapItem item) {
        zoomCenterItem = item;
        focusCamera();
    }

    public void setFocus(double latitude, double longitude) {
        // Uses the provider's initial zoom instead of a caller-given one.
        float zoom = OCCMobilityServiceProvider.getInstance().getInitialMapPosition().getZoom();
        setFocusAndZoom(latitude, longitude, zoom);
    }

    /**
     * Animates the camera; googleMap must not be null.
     */
    public void setFocusAndZoom(double latitude, double longitude, float zoom) {
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoom));
    }

    protected void handleMarkerClick(MapItem clusterItem) {
        // Restores the previous marker's icon first. If the renderer has no marker for the item,
        // currentMarker becomes null and nothing is highlighted.
        unselectCurrentMarker();
        currentMarker = mapItemRenderer.getMarker(clusterItem);
        if (currentMarker != null) {
            BitmapDescriptor icon = markerBuilder.getMapItemIcon(clusterItem, true);
            if (icon != null) {
                currentMarker.setIcon(icon);
            }
        }
    }

    /**
     * Clears the pending reselection, then gives the current marker its unselected icon, looking
     * up its item first in the renderer and then among the geocoder results. currentMarker itself
     * is left set.
     */
    private void unselectCurrentMarker() {
        reselectedMapItem = null;
        if (currentMarker == null) {
            return;
        }

        MapItem previousStationItem = mapItemRenderer.getClusterItem(currentMarker);

        if (previousStationItem != null) {
            setMapItemIcon(previousStationItem);
        } else {
            MapItem previousGeoSearchResult = null;
            if (geocoderSearchResult != null) {
                for (Map.Entry<MapItem, Marker> e : geocoderSearchResult.entrySet()) {
                    if (e.getValue().equals(currentMarker)) {
                        previousGeoSearchResult = e.getKey();
                        break;
                    }
                }
            }
            if (previousGeoSearchResult != null) {
                setMapItemIcon(previousGeoSearchResult);
            }
        }
    }

    private void setMapItemIcon(MapItem mapItem) {
        // An IllegalArgumentException while building or applying the icon is ignored, leaving the
        // marker as it is.
        try {
            BitmapDescriptor icon = markerBuilder.getMapItemIcon(mapItem, false);
            if (icon != null) {
                currentMarker.setIcon(icon);
            }
        } catch (IllegalArgumentException e) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(KEY_MARKER_LIST, new Bundle());
        // The map type is stored here and read back in onCreate.
        outState.putInt(KEY_MAP_TYPE, mapType);
        super.onSaveInstanceState(outState);
    }

    private void removeMarkers() {
        // The bookkeeping maps are always emptied; the map itself is cleared only once both
        // clusterManager and googleMap exist.
        mapEntries.clear();
        geocoderSearchResult.clear();
        if (clusterManager != null) {
            clusterManager.clearItems();
            if (googleMap != null) {
                googleMap.clear();
            }
        }
        currentMarker = null;
    }

    @Override
    public void setRoutePoints(ArrayList<MapItem> drawPathList) {
        // Stored so onCreateView can redraw the route when state is restored.
        routePointList = drawPathList;
        drawPath(drawPathList);
    }

    /**
     * Replaces the route with these points and animates the camera to fit them with 10dp padding;
     * it does nothing while the map is not ready.
     */
    public void setRoutePoints(List<LatLng> points) {
        if (points != null && googleMap != null) {
            if (polyline != null) {
                polyline.remove();
            }

            PolylineOptions line = new PolylineOptions();
            line.color(routeColor);
            LatLngBounds.Builder bounds = LatLngBounds.builder();

            for (LatLng point : points) {
                line.add(point);
                bounds.include(point);
            }

            this.line = line;

            polyline = googleMap.addPolyline(line);
            // bounds.build throws for an empty point list, and newLatLngBounds can throw before
            // the map is laid out; both are caught and the camera stays where it is.
            try {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), (int) getResources().getDimension(R.dimen.ten_dp)));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Replaces the route with the item positions without moving the camera; it only acts once the
     * map exists, and keeps the options in line for later maps.
     */
    private void drawPath(List<MapItem> drawPathList) {

        if (drawPathList != null && googleMap != null) {
            if (polyline != null) {
                polyline.remove();
            }

            PolylineOptions line = new PolylineOptions();
            line.color(routeColor);

            for (MapItem item : drawPathList) {
                line.add(new LatLng(item.getLatitude(), item.getLongitude()));
            }

            this.line = line;

            polyline = googleMap.addPolyline(line);
        }

    }

    @Override
    public void setMarkerList(ArrayList<MapItem> markerList, MapItem selectedMapItem) {
        // Skips the redraw only when both the list and a non-null selected item equal the current
        // ones; a null selection always redraws.
        if (markerList != null && this.markerList != null
                && markerList.equals(this.markerList)
                && this.selectedMapItem != null && selectedMapItem != null && selectedMapItem.equals(this.selectedMapItem)) {
            return;
        }

        this.markerList = markerList;
        this.selectedMapItem = selectedMapItem;
        // Before the map is ready this only stores the list; onMapReady draws it.
        drawMarkers(markerList, false, false);
    }

    public void setMarkerList(ArrayList<MapItem> markerList, boolean setSearchResult, boolean clearExtraMarker) {
        // Returns only for a null list with both flags false; a null list with either flag still
        // replaces the stored list, and drawMarkers then returns early.
        if (markerList == null && !setSearchResult && !clearExtraMarker) {
            return;
        }

        this.markerList = markerList;
        drawMarkers(markerList, setSearchResult, clearExtraMarker);
    }

    @Override
    public void setMapType(int mapType) {
        // Stored even without a map so that onMapReady applies it.
        this.mapType = mapType;
        if (googleMap != null) {
            googleMap.setMapType(mapType);
        }
    }

    /**
     * Merges a marker list into the map: geocoder results become plain markers, and every other
     * item goes through the cluster manager.
     */
    private void drawMarkers(List<MapItem> markerList, boolean setSearchResult, boolean clearExtraMarker) {
        if (markerList == null || googleMap == null || !isMapReady) {
            return;
        }
        String oldSelection = null;
        // Remembers the id of the selected cluster item so its marker can be highlighted again
        // after re-clustering.
        if (currentMarker != null) {
            MapItem item = mapItemRenderer.getClusterItem(currentMarker);
            if (item != null) {
                oldSelection = item.getId();
            }
        }

        // A search result draw or a full clear wipes all markers and mapEntries, so every item is
        // re-added; otherwise only geocoder markers are removed.
        if (setSearchResult || clearExtraMarker) {
            removeMarkers();
        } else { // remove geocoder search result markers
            for (Marker marker : geocoderSearchResult.values()) {
                marker.remove();
            }
            geocoderSearchResult.clear();
        }

        boolean addedMarker = false;
        MapItem reselect = null;
        int geoCoderResult = 0;
        int searchResult = 0;
        for (MapItem e : markerList) {
            // Geocoder results get a plain marker with title, address snippet and the unselected
            // icon.
            if (e.isGeoSearchResult()) {
                geoCoderResult++;
                MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(e.getLatitude(), e.getLongitude()));
                final String title = e.getTitle();
                markerOptions.title(title);

                final String snippet = e.getAddress();

                markerOptions.snippet(snippet);
                BitmapDescriptor icon = markerBuilder.getMapItemIcon(e, false);
                if (icon != null) {
                    markerOptions.icon(icon);
                }
                Marker marker = googleMap.addMarker(markerOptions);
                geoCoderResult++;
                geocoderSearchResult.put(e, marker);
            } else {
                if (e.isSearchResult()) {
                    searchResult++;
                }

                // An item replaces the cached one when it is new, has a later data update, is a
                // search result, or changed its search flag; for example, old update 100 and new
                // 120 replaces it, while equal updates on a non-search item keep the old one.
                MapItem old = mapEntries.get(e.getId());
                if (old == null || old.getLatestDataUpdate() < e.getLatestDataUpdate()
                        || e.isSearchResult() || old.isSearchResult() != e.isSearchResult()) {
                    addedMarker = true;
                    // A replaced item with the remembered selection id is marked for reselection
                    // once the renderer draws it.
                    if (e.getId().equalsIgnoreCase(oldSelection)) {
                        reselect = e;
                    }

                    if (old != null) {
                        clusterManager.removeItem(old);
                    }
                    clusterManager.addItem(e);
                    mapEntries.put(e.getId(), e);
                }
            }
        }

        if (setSearchResult) {
            focusSearchResult(markerList, geoCoderResult, searchResult);
        }

        // Re-clusters only when some cluster item actually changed.
        if (addedMarker) {
            clusterManager.cluster();
        }

        // A map click since the last draw cancels reselection; otherwise a found item waits in
        // reselectedMapItem for onClusterItemRendered.
        if (forceUnselection) {
            reselectedMapItem = null;
            forceUnselection = false;
        } else if (reselect != null) {
            reselectedMapItem = reselect;
        }
    }

    private void focusSearchResult(List<MapItem> markerList, int geoCoderResult, int searchResult) {
        // Any geocoder result sends the camera to the closest result instead of fitting bounds.
        if (searchResult >= 0 && geoCoderResult > 0) {
            focusClosestSearchResult(markerList);
        } else {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            int numberOfPoints = 0;
            MapItem startItem = null;
            // The first plain search result seeds the bounds and each later one within the radius
            // of it is added; the first one farther away zooms on the first result alone and
            // stops. For example, A, then B at 1000 and C at 5000, zooms to A at 16. A single
            // result leaves the camera unchanged.
            for (MapItem e : markerList) {
                if (!e.isSearchResult() || e.isGeoSearchResult()) {
                    continue;
                }

                if (startItem == null) {
                    builder.include(new LatLng(e.getLatitude(), e.getLongitude()));
                    numberOfPoints++;
                    startItem = e;
                    continue;
                }

                if (LocationUtils.getDistance(e.getLatitude(), e.getLongitude(), startItem.getLatitude(), startItem.getLongitude()).intValue() > MAX_RADIUS_TO_CLOSEST_CHARGING_STATION) {
                    setFocusAndZoom(startItem.getLatitude(), startItem.getLongitude(), ZOOM_FOR_SINGLE_ITEM);
                    // focused on the first result only, no bounds animation
                    numberOfPoints = 0;
                    break;
                } else {
                    builder.include(new LatLng(e.getLatitude(), e.getLongitude()));
                    numberOfPoints++;
                }
            }

            if (numberOfPoints > 1) {
                LatLngBounds bounds = builder.build();
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, (int) getResources().getDimension(R.dimen.fifteen_dp)));
            }
        }
    }

    /**
     * Picks the search or geocoder result whose locatable item has the smallest distance, keeping
     * the earlier one on ties, and zooms on it.
     */
    private void focusClosestSearchResult(List<MapItem> markerList) {
        MapItem closestResult = null;
        for (MapItem e : markerList) {
            if (!e.isSearchResult() && !e.isGeoSearchResult()) {
                continue;
            }
            if (closestResult == null || closestResult.getLocatableItem().getDistance() > e.getLocatableItem().getDistance()) {
                closestResult = e;
            }
        }

        if (closestResult != null) {
            setFocusAndZoom(closestResult.getLatitude(), closestResult.getLongitude(), ZOOM_FOR_SINGLE_ITEM);
        }
    }

    /**
     * Must be set before onActivityCreated for the loader to start.
     */
    public void setLoaderCallbacks(LoaderManager.LoaderCallbacks<T> loaderCallbacks) {
        this.loaderCallbacks = loaderCallbacks;
    }

    public LoaderManager.LoaderCallbacks<T> getLoaderCallbacks() {
        return loaderCallbacks;
    }

    /**
     * Implemented by the hosting MainActivity and called on camera idle once the map has loaded.
     */
    public interface MapListener {
        void cameraChanged();
    }

    /**
     * Inner class, so it reads the fragment's selection state and marker builder directly.
     */
    class MapItemRenderer extends DefaultClusterRenderer<MapItem> implements GoogleMap.OnCameraIdleListener {
        private MapListener mapListener;

        public MapItemRenderer(Context context, GoogleMap map, ClusterManager<MapItem> clusterManager, MapListener mapListener) {
            super(context, map, clusterManager);
            this.mapListener = mapListener;
        }

        @Override
        protected void onBeforeClusterItemRendered(MapItem item, MarkerOptions markerOptions) {
            // Selection is matched by id, so an equal item from a newer list still gets the
            // selected icon.
            boolean isSelectedStation = selectedMapItem != null ? selectedMapItem.getId().equals(item.getId()) : false;
            BitmapDescriptor icon = markerBuilder.getMapItemIcon(item, isSelectedStation);
            if (icon != null) {
                markerOptions.icon(icon);
            }
            markerOptions.snippet(item.getSnippet());

            final String title = item.getTitle();
            markerOptions.title(title);

            // The options are filled before calling super so the rendered marker uses this icon,
            // title and snippet.
            super.onBeforeClusterItemRendered(item, markerOptions);
        }

        @Override
        protected void onClusterItemRendered(MapItem clusterItem, Marker marker) {
            super.onClusterItemRendered(clusterItem, marker);
            // Restores a selection lost by re-clustering once its marker appears; the id match
            // ignores case and the pending item is cleared so it is restored only once.
            if (reselectedMapItem != null && reselectedMapItem.getId().equalsIgnoreCase(clusterItem.getId())) {
                reselectedMapItem = null;
                handleMarkerClick(clusterItem);
                marker.showInfoWindow();
            }
        }

        @Override
        public void onCameraIdle() {
            // Reports camera changes only after the first map load, so the initial positioning
            // does not trigger the listener.
            if (isMapLoaded && mapListener != null) {
                mapListener.cameraChanged();
            }
        }

    }

    private String generateSatelliteBtnText() {
        // The label names the type the button switches to: the satellite text while the map is
        // normal, the map text otherwise.
        return mapType == GoogleMap.MAP_TYPE_NORMAL ? getString(R.string.satellite) : getString(R.string.map_text);
    }

}
