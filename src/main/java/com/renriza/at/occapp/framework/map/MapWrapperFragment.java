/*
 * Builds marker items from the session's station list and quick-search results and hands them to
 * the inherited map code, and wires a search box to the session's quick-search filter. Each time
 * the fragment becomes visible, it rebuilds the markers and copies the stored query back into the
 * search box. Submitting or clearing the box passes the text to the hosting activity's filter and
 * hides the keyboard. The nested Builder collects map settings and packs them into the fragment's
 * arguments Bundle, while the loader callbacks are set directly on the instance.
 */
package com.renriza.at.occapp.framework.map;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.SearchView;

import androidx.loader.app.LoaderManager;

import com.google.android.gms.maps.GoogleMapOptions;
import com.renriza.at.occapp.framework.Session;
import com.renriza.at.occapp.framework.map.gmaps.GMapFragment;
import com.renriza.at.occapp.framework.models.GeoSearchResult;
import com.renriza.at.occapp.framework.models.QuickSearchListener;
import com.renriza.at.occapp.framework.models.Station;
import com.renriza.at.occapp.framework.stationlist.LocatableItem;

import java.util.ArrayList;
import java.util.List;

public class MapWrapperFragment<T> extends GMapFragment<T> {

    private static final String LOG_TAG = "MapWrapperFragment";

    /**
     * Returns null when updatedList is null. Otherwise each Station in updatedList becomes a
     * marker, in order, flagged as a search result when searchResults holds a Station with the
     * same id; other item types in updatedList are dropped. Geo search results are appended after
     * the stations. Example: updatedList [S1, S2] and searchResults [S2, G] give [S1 unflagged, S2
     * flagged, G].
     */
    public static ArrayList<MapItem> generateMarkers(List<LocatableItem> updatedList, List<LocatableItem> searchResults) {

        if (updatedList == null) return null;

        ArrayList<MapItem> markers = new ArrayList<>();
        for (LocatableItem locatableItem : updatedList) {
            if (locatableItem instanceof Station) {

                Station station = (Station) locatableItem;
                // a station is marked as search result if it is also contained in the search results
                boolean searchResult = false;
                // The match is a linear scan per station, so the cost grows with the product of
                // both list sizes.
                if (searchResults != null) {
                    for (LocatableItem item : searchResults) {
                        if (item instanceof Station && ((Station)item).getStationId().equals(station.getStationId())) {
                            searchResult = true;
                            break;
                        }
                    }
                }
                markers.add(new MapItem(station, searchResult));
            }
        }
        if (searchResults != null) {
            for (LocatableItem item : searchResults) {
                // The coordinates are objects that can be null, and MapItem unboxes them into a
                // LatLng, so results lacking either one are skipped instead of failing there.
                if (item instanceof GeoSearchResult && item.getLatitude() != null && item.getLongitude() != null) {
                    MapItem mapItem = new MapItem((GeoSearchResult) item);
                    markers.add(mapItem);
                }
            }
        }

        return markers;
    }


    public void populateStationList() {
        Session session = Session.getInstance();

        boolean wasSearch = session.hasQuickSearchInput();
        boolean wasSearchResultSelected = session.isShowSearchResultsInMap();
        // The flag is read first and then cleared, so a request to show search results applies to
        // one population only.
        session.setShowSearchResultsInMap(false);

        if (wasSearch) {
            // The button shows the number of filtered results, or 0 when no filtered list exists.
            showSearchResultButton(session.getQuickSearchFilteredList() == null ? 0 : session.getQuickSearchFilteredList().size());
        } else {
            hideSearchResultButton();
        }

        // If the session has no station list, generateMarkers yields null and that null is passed
        // on.
        setMarkerList(generateMarkers(session.getStationList(), session.getQuickSearchFilteredList()),
                wasSearchResultSelected, Session.getInstance().hasFilter());

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser){
        super.setUserVisibleHint(isVisibleToUser);
        // This runs on every change to visible, so the markers pick up session changes made while
        // the fragment was hidden.
        if (isVisibleToUser) {
            populateStationList();

            if (locationSearchView != null) {
                // Passing false only sets the text and does not submit, so no filter is reapplied
                // here.
                locationSearchView.setQuery(Session.getInstance().getQuickSearchInput(), false);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // locationSearchView is dereferenced here without a check, so it must already exist when
        // the activity is created, unlike in setUserVisibleHint.
        locationSearchView.setIconifiedByDefault(false);
        locationSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                performStationQuery(query);
                // Filtering happens only on submit, and returning true marks the submit as
                // handled.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves the default behaviour for typing, with no live filtering.
                return false;
            }
        });
        // clearing the search view via its close button also resets the quick search filter
        int id1 = locationSearchView.getContext()
                .getResources()
                .getIdentifier("android:id/search_close_btn", null,null);
        // getIdentifier returns 0 when the platform close button id is not found, and then the
        // default close behaviour stays in place.
        if (id1 != 0) {
            ImageView crossImage = (ImageView) locationSearchView.findViewById(id1);
            crossImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    locationSearchView.setQuery("", true);
                    // The filter is applied directly with the now empty query rather than relying
                    // on the submit request.
                    performStationQuery(locationSearchView.getQuery().toString());
                }
            });
        }
    }

    private void performStationQuery(String query) {
        // Only a hosting activity that implements QuickSearchListener receives the query;
        // otherwise the text is ignored, but the keyboard is still hidden.
        if (getActivity() instanceof QuickSearchListener) {
            ((QuickSearchListener) getActivity()).setQuickSearchFilter(query);
        }
        InputMethodManager imm = (InputMethodManager) locationSearchView.getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(locationSearchView.getWindowToken(), 0);
    }

    /**
     * Defaults: map and marker popups are clickable but popups do not route, padding is 20, and
     * buttons, gestures, the my-location button and the search control are on. The toolbar is off,
     * and route color, top drawable and zoom level start at 0.
     */
    public static class Builder<T> {
        private boolean isClickable = true;
        private final GoogleMapOptions options;
        private LoaderManager.LoaderCallbacks<T> callbacks;
        private int mZoomCameraPadding = 20;
        private int routeColor;
        private int drawableTopResId;
        private boolean showButtons = true;
        private int zoomLevel;
        private boolean isPopUpClickable = true;
        private boolean isPopUpClickRoute = false;
        private boolean allGesturesEnabled = true;
        private boolean isToolbarEnabled = false;
        private boolean isMyLocationButtonEnabled = true;
        private boolean isSearchControlEnabled = true;


        public Builder(GoogleMapOptions options) {
            this.options = options;
        }

        public Builder zoomPadding(int padding) {
            this.mZoomCameraPadding = padding;
            return this;
        }

        public Builder routeColor(int color) {
            this.routeColor = color;
            return this;
        }

        public Builder isClickable(boolean clickable) {
            this.isClickable = clickable;
            return this;
        }

        public Builder loaderCallbacks(LoaderManager.LoaderCallbacks<T> loaderCallbacks) {
            this.callbacks = loaderCallbacks;
            return this;
        }

        public Builder drawableTop(int drawableTop) {
            this.drawableTopResId = drawableTop;
            return this;
        }

        public Builder showButtons(boolean showButtons){
            this.showButtons = showButtons;
            return this;
        }

        public Builder zoomLevel(int zoomLevel){
            this.zoomLevel = zoomLevel;
            return this;
        }

        public Builder popUpClickable(boolean isClickable){
            this.isPopUpClickable = isClickable;
            return this;
        }

        public Builder popUpClickRoute(boolean isClickable){
            this.isPopUpClickRoute = isClickable;
            return this;
        }

        public Builder setAllGesturesEnabled(boolean gestures) {
            this.allGesturesEnabled = gestures;
            return this;
        }

        public Builder setToolbarEnabled(boolean enabled) {
            this.isToolbarEnabled = enabled;
            return this;
        }

        public Builder setMyLocationButtonEnabled(boolean enabled) {
            this.isMyLocationButtonEnabled = enabled;
            return this;
        }

        public Builder setSearchControlEnabled(boolean enabled) {
            this.isSearchControlEnabled = enabled;
            return this;
        }

        /**
         * Each setting is stored under a string key in the arguments, and the reading side must
         * use the same keys, so renaming one here breaks that link.
         */
        public MapWrapperFragment build() {
            MapWrapperFragment<T> mapFragment = new MapWrapperFragment<>();
            Bundle args = new Bundle();
            args.putParcelable("MapOptions", options);
            args.putInt("route_color", routeColor);
            args.putBoolean("is_clickable", isClickable);
            args.putInt("drawable_top", drawableTopResId);
            args.putInt("padding", mZoomCameraPadding);
            args.putBoolean("show_buttons", showButtons);
            args.putInt("zoom_level", zoomLevel);
            args.putBoolean("is_marker_clickable", isPopUpClickable);
            args.putBoolean("is_marker_click_route", isPopUpClickRoute);
            args.putBoolean("all_gestures_enabled", allGesturesEnabled);
            args.putBoolean("is_toolbar_enabled", isToolbarEnabled);
            args.putBoolean("is_my_location_button_enabled", isMyLocationButtonEnabled);
            args.putBoolean("is_search_control_enabled", isSearchControlEnabled);


            mapFragment.setArguments(args);


            // The callbacks are set on the fragment instance and are not part of the arguments
            // Bundle.
            mapFragment.setLoaderCallbacks(callbacks);
            return mapFragment;
        }
    }


}
