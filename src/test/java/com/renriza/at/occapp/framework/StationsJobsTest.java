/*
 * Robolectric tests that launch the app through its splash screen and then check the map, list,
 * search and filter pages, plus the filtering rules of StationsDataAccess. setUp must run first:
 * it feeds the location manager a GPS fix in central Vienna, and the distances and orderings
 * asserted below are measured from that fix. startApp returns the controller of the main screen,
 * and the page, map and tab helpers reach its fragments by tab position (0 map, 1 list, 2 filter).
 * State outlives a single test in the Session singleton's filter, the stations stored through the
 * content provider, and the static PlacesGeocoder.PLACES table.
 */
package com.renriza.at.occapp.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.at.wienenergie.tanke.AppTest;
import com.at.wienenergie.tanke.TankeWienEnergieSplashActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;
import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;
import com.renriza.at.occapp.framework.domain.services.ChargingStationService;
import com.renriza.at.occapp.framework.image.ImageCache;
import com.renriza.at.occapp.framework.image.MarkerCache;
import com.renriza.at.occapp.framework.location.LastLocationFinder;
import com.renriza.at.occapp.framework.map.MapWrapperFragment;
import com.renriza.at.occapp.framework.models.SessionStationFilter;
import com.renriza.at.occapp.framework.models.Station;
import com.renriza.at.occapp.framework.providers.ChargingContract;
import com.renriza.at.occapp.framework.stations.dataaccess.StationsDataAccess;
import com.renriza.at.occapp.framework.stations.fragments.SlidingTabsBasicFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/** The stations jobs (map, list, search, filter) and the rules of StationsDataAccess. */
@RunWith(RobolectricTestRunner.class)
public class StationsJobsTest {

    /** Gives the platform geocoder its answers: the places the test names, by query text. */
    @Implements(Geocoder.class)
    public static class PlacesGeocoder {
        /**
         * Static, so entries persist for the life of the class loader; the shown code only adds to
         * it. Keys must equal the exact query text the app sends.
         */
        static final Map<String, Address> PLACES = new HashMap<>();

        /**
         * Only the listener overload of getFromLocationName is replaced, so the app must use that
         * form for these answers to apply.
         */
        @Implementation
        protected void getFromLocationName(String name, int max, double south, double west, double north, double east,
                Geocoder.GeocodeListener listener) {
            // The max count and the bounding box are ignored: a known name yields exactly one
            // address and an unknown one an empty list.
            listener.onGeocode(PLACES.containsKey(name) ? Collections.singletonList(PLACES.get(name)) : Collections.emptyList());
        }
    }

    @Before
    public void setUp() throws Exception {
        AppTest.prepare();
        ShadowLocationManager locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        // Both location in general and the GPS provider are switched on; with either off the
        // provider would not count as enabled.
        locations.setLocationEnabled(true);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // Reference point for every distance the list shows, e.g. Stephansplatz appears as about
        // 58 m away.
        here.setLatitude(48.2082);
        here.setLongitude(16.3738);
        // A current timestamp and a 5 m accuracy make the fix look recent and precise to any code
        // that judges fixes by age or accuracy.
        here.setAccuracy(5);
        here.setTime(System.currentTimeMillis());
        // The shadow keeps this as the last known GPS location and passes it to registered
        // listeners.
        locations.simulateLocation(here);
    }

    /** Launches the app; the splash opens the main screen. */
    private static ActivityController<MainActivity> startApp() {
        // Each call pops one queued intent, so the empty loop drains them all; later peeks then
        // see only what this splash starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens an earlier run opened
        }
        TankeWienEnergieSplashActivity splash = Robolectric.buildActivity(TankeWienEnergieSplashActivity.class).setup().get();
        // The splash starts the main screen asynchronously, so waitFor polls until an intent is
        // queued.
        AppTest.waitFor("the splash to open the main screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen is built from the splash's own intent, so any extras the splash set
        // reach it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        // The map page and its GoogleMap appear after setup; map() yields null until both exist.
        AppTest.waitFor("the map", () -> map(controller.get()) != null);
        return controller;
    }

    private static Fragment page(MainActivity activity, int position) {
        // The tab host is found by its fragment tag; the cast fails if another fragment sits under
        // that tag.
        Fragment tabs = activity.getSupportFragmentManager().findFragmentByTag("tag_content");
        // The adapter may return null for a page it has not created yet, which map() relies on.
        return ((SlidingTabsBasicFragment) tabs).getStationFragmentsAdapter().getFragment(position);
    }

    private static GoogleMap map(MainActivity activity) {
        // Null is checked before the cast, so an absent page reads as "no map yet" instead of
        // throwing.
        return page(activity, 0) == null ? null : ((MapWrapperFragment<?>) page(activity, 0)).getMap();
    }

    /** Taps the tab and returns the view of its page. */
    private static View tab(MainActivity activity, int position) {
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildAt(position).performClick();
        // Running the main looper's pending work lets the tab switch and fragment transaction
        // finish, so the page has a view.
        shadowOf(Looper.getMainLooper()).idle();
        return page(activity, position).getView();
    }

    /** The map's markers by title. */
    private static TreeMap<String, Marker> markers(GoogleMap map) {
        // A TreeMap sorts by title, so keySet() comparisons below are in alphabetical order; a
        // repeated title would keep only the last marker.
        TreeMap<String, Marker> markers = new TreeMap<>();
        for (Marker marker : map.getMarkers()) {
            markers.put(marker.getTitle(), marker);
        }
        return markers;
    }

    private static View row(View list, int position) {
        ListView listView = list.findViewById(R.id.stationList);
        // Each call builds a fresh row from the adapter with no recycled view, so it works for
        // rows that are off screen.
        return listView.getAdapter().getView(position, null, listView);
    }

    /** The titles of the list's rows, top down. */
    private static List<String> names(View list) {
        List<String> names = new ArrayList<>();
        // The count is read again on every pass, so the loop follows the adapter's current
        // contents.
        for (int i = 0; i < ((ListView) list.findViewById(R.id.stationList)).getAdapter().getCount(); i++) {
            names.add(text(row(list, i), R.id.title));
        }
        return names;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int storedStations() {
        // Querying with null projection and selection returns every stored station;
        // try-with-resources closes the cursor.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(ChargingContract.Stations.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    /** The marker builder's cached icon of that kind in that colour. */
    private static BitmapDescriptor icon(Context context, String kind, int color) {
        // The cache key is the kind, "_unsel_" and the resolved colour as an int, e.g.
        // "PIN_PUBLIC_unsel_" followed by the colour's integer value.
        BitmapDescriptor icon = MarkerCache.getInstance().getBitmapFromMemCache(kind + "_unsel_" + ContextCompat.getColor(context, color));
        // The kind is the failure message, so a missing icon names which kind was not cached.
        assertNotNull(kind, icon);
        return icon;
    }

    @Test
    public void mapShowsTheStationsAroundTheCameraThenAll() {
        MainActivity activity = startApp().get();
        GoogleMap map = map(activity);
        // The first markers come from the fetch around the camera, before the full load.
        AppTest.waitFor("the stations around the camera", () -> !map.getMarkers().isEmpty());
        // at the start zoom the two stations in the north-east lie beyond the visible radius
        TreeMap<String, Marker> markers = markers(map);
        assertEquals(Arrays.asList("Hauptbahnhof", "Karlsplatz", "Meidlinger Hauptstraße", "Praterstern", "Rathausplatz",
                "Schottentor", "Schwedenplatz", "Stephansplatz", "Westbahnhof", "Wien Mitte"), new ArrayList<>(markers.keySet()));
        // The store holds only what has been fetched so far, so it matches the ten markers.
        assertEquals(10, storedStations());
        int own = com.at.wienenergie.tanke.R.color.map_marker_own_stations;
        // assertSame demands the very descriptor instance from the marker cache: the pin kind
        // varies with the station (public, partner, offline) and the colour with who runs it.
        assertSame(icon(activity, "PIN_PUBLIC", own), markers.get("Stephansplatz").getIcon());
        assertSame(icon(activity, "PIN_PARTNER", com.at.wienenergie.tanke.R.color.map_marker_partner), markers.get("Wien Mitte").getIcon());
        assertSame(icon(activity, "PIN_PUBLIC_OFFLINE", own), markers.get("Schottentor").getIcon());

        // The full load then adds the two remaining stations, giving 12 markers and 12 stored
        // rows.
        AppTest.waitFor("the one-time load of all stations", () -> map.getMarkers().size() == 12);
        assertEquals(12, storedStations());
    }

    @Test
    public void listShowsTheStationsByDistanceAndRefreshes() throws Exception {
        MainActivity activity = startApp().get();
        // Waiting for all 12 ensures the list is built from the full set.
        AppTest.waitFor("all stations", () -> map(activity).getMarkers().size() == 12);
        View list = tab(activity, 1);
        // Order is by distance from the fix set in setUp, nearest first.
        assertEquals(Arrays.asList("Stephansplatz", "Schwedenplatz", "Wien Mitte", "Karlsplatz", "Schottentor", "Rathausplatz",
                "Praterstern", "Hauptbahnhof", "Westbahnhof", "Meidlinger Hauptstraße", "Am Spitz", "Donauzentrum"), names(list));
        assertEquals("ca. 58 m", text(row(list, 0), R.id.distance));
        View praterstern = row(list, 6);
        // Kilometres carry two decimals with a comma separator, while short distances are whole
        // metres.
        assertEquals("ca. 1,77 km", text(praterstern, R.id.distance));
        GridView plugs = praterstern.findViewById(R.id.sockets);
        // Praterstern's plug icons must appear in this order.
        int[] icons = {R.drawable.search_ccs, R.drawable.search_chademo, R.drawable.search_typ2};
        assertEquals(icons.length, plugs.getAdapter().getCount());
        for (int i = 0; i < icons.length; i++) {
            ImageView plug = (ImageView) plugs.getAdapter().getView(i, null, plugs);
            // Each plug bitmap must be the instance ImageCache holds under the drawable's resource
            // id as a string.
            assertSame(ImageCache.getInstance().getBitmapFromMemCache(Integer.toString(icons[i])), ((BitmapDrawable) plug.getDrawable()).getBitmap());
        }

        // pulling the list down fetches the stations around the camera again
        RuntimeEnvironment.getApplication().getContentResolver().delete(ChargingContract.Stations.CONTENT_URI, null, null);
        // The stored stations were just deleted, so a refreshed list proves a new fetch rather
        // than old rows.
        SwipeRefreshLayout swipe = list.findViewById(R.id.listSwipeRefreshView);
        // Down at y=10 and moves to 200 and 800 before lifting: a long enough pull to pass the
        // refresh threshold.
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 200, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 100, 800, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 100, 800, 0));
        // Robolectric runs the spinner's animation but, unlike a device, does not tell the view it ended
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        // The spinner is whichever child is not the ListView.
        animationEnd.invoke(swipe.getChildAt(swipe.getChildAt(0) instanceof ListView ? 1 : 0));
        // The refetch around the camera brings back the ten nearby stations, and the spinner must
        // have stopped.
        AppTest.waitFor("the list fetched again", () -> names(list).size() == 10 && !swipe.isRefreshing());
    }

    @Test
    @Config(shadows = PlacesGeocoder.class)
    public void searchFindsStationsAndPlacesAndClears() {
        // The feature name becomes the place marker's title and its list row name; its point lies
        // close to the fix.
        Address place = new Address(Locale.GERMAN);
        place.setFeatureName("Innere Stadt");
        place.setAddressLine(0, "1010 Wien, Österreich");
        place.setLatitude(48.2092);
        place.setLongitude(16.3728);
        // a zip code goes to the geocoder with the configured context
        PlacesGeocoder.PLACES.put("1010 Österreich", place);
        MainActivity activity = startApp().get();
        GoogleMap map = map(activity);
        AppTest.waitFor("all stations", () -> map.getMarkers().size() == 12);

        ((SearchView) activity.findViewById(R.id.map_search_view)).setQuery("1010", true);
        AppTest.waitFor("the place on the map", () -> markers(map).containsKey("Innere Stadt"));
        int matching = com.at.wienenergie.tanke.R.color.map_marker_matching;
        // Matching stations and the found place switch to the matching colour; the place is drawn
        // as a circle pin, not a station pin.
        assertSame(icon(activity, "PIN_PUBLIC", matching), markers(map).get("Stephansplatz").getIcon());
        assertSame(icon(activity, "PIN_CIRCLE", matching), markers(map).get("Innere Stadt").getIcon());
        View list = tab(activity, 1);
        // The list shows only the matches, with the place among the stations.
        assertEquals(Arrays.asList("Stephansplatz", "Innere Stadt", "Schwedenplatz", "Schottentor", "Rathausplatz"), names(list));

        SearchView search = list.findViewById(R.id.listSearchView);
        // A full EVSE id finds the one station that has that connector.
        search.setQuery("AT*VIE*E1002*2", true);
        AppTest.waitFor("the station of that EVSE id", () -> names(list).equals(Collections.singletonList("Karlsplatz")));
        // The close button is the platform's own view, found by its framework id name.
        search.findViewById(activity.getResources().getIdentifier("android:id/search_close_btn", null, null)).performClick();
        // Clearing empties the query and restores all 12 stations.
        AppTest.waitFor("the whole list again", () -> names(list).size() == 12);
        assertEquals("", search.getQuery().toString());
    }

    @Test
    public void filterNarrowsMapAndListAndSurvivesARestart() {
        ActivityController<MainActivity> controller = startApp();
        AppTest.waitFor("all stations", () -> map(controller.get()).getMarkers().size() == 12);
        View filter = tab(controller.get(), 2);
        ViewGroup connectors = filter.findViewById(R.id.connectorFilterLayout);
        // Six connector types are offered, CHAdeMO third; the station filters have two rows, the
        // reservable-only one second.
        assertEquals(6, connectors.getChildCount());
        assertEquals("CHAdeMO", text(connectors.getChildAt(2), R.id.label));
        ViewGroup stationFilters = filter.findViewById(R.id.stationFilterLayout);
        assertEquals(2, stationFilters.getChildCount());
        assertEquals("Nur reservierbare Ladestationen", text(stationFilters.getChildAt(1), R.id.label));

        // Ticking CHAdeMO and returning to the map must leave only the two CHAdeMO stations.
        connectors.getChildAt(2).performClick();
        tab(controller.get(), 0);
        List<String> chademo = Arrays.asList("Donauzentrum", "Praterstern");
        // Markers come back in alphabetical order, the list in distance order, hence the two
        // different orders.
        AppTest.waitFor("the map narrowed", () -> new ArrayList<>(markers(map(controller.get())).keySet()).equals(chademo));
        assertEquals(Arrays.asList("Praterstern", "Donauzentrum"), names(tab(controller.get(), 1)));

        // Full teardown of the first main screen before a second launch.
        controller.pause().stop().destroy();
        Session.getInstance().setFilter(null); // a new process starts without one
        MainActivity again = startApp().get();
        // With the session filter cleared, the narrowed map can only come from a filter kept
        // beyond the activity.
        AppTest.waitFor("the map narrowed again", () -> new ArrayList<>(markers(map(again)).keySet()).equals(chademo));
        ViewGroup restored = tab(again, 2).findViewById(R.id.connectorFilterLayout);
        // The restored page must tick CHAdeMO only, not the first connector.
        assertTrue(((CheckBox) restored.getChildAt(2).findViewById(R.id.checkBox)).isChecked());
        assertFalse(((CheckBox) restored.getChildAt(0).findViewById(R.id.checkBox)).isChecked());
    }

    /** StationsDataAccess: the session's connector and station filters and the quick search, through ChargingProvider. */
    @Test
    public void dataAccessFiltersAndSearchesTheStoredStations() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Stations within radius 100 around the last known location are fetched and stored; -1
        // means there is no earlier load to update from.
        ChargingStationService.fetchAndStoreEVSEPOIStations(context, OCCMobilityServiceProvider.getInstance(),
                LastLocationFinder.getLastLocation(context), 100, -1);
        StationsDataAccess access = new StationsDataAccess(context);
        Session session = Session.getInstance();
        try {
            // CCS stands for the plug types CCS and CCS_CHADEMO
            session.setFilter(new SessionStationFilter(new HashSet<>(Arrays.asList("CCS")), new HashSet<>()));
            // Only these three stations offer a CCS plug.
            assertEquals(Arrays.asList("Donauzentrum", "Hauptbahnhof", "Praterstern"), load(access, null));
            // Connector types combine as any-of (SCHUKO adds Karlsplatz and Meidlinger
            // Hauptstraße), and the reservable-only filter then removes the unreservable CCS
            // stations.
            session.setFilter(new SessionStationFilter(new HashSet<>(Arrays.asList("CCS", "SCHUKO")),
                    new HashSet<>(Arrays.asList("filter_reservable_only"))));
            assertEquals(Arrays.asList("Hauptbahnhof", "Karlsplatz", "Meidlinger Hauptstraße"), load(access, null));
            // The quick search applies on top of the active filter.
            assertEquals(Collections.singletonList("Karlsplatz"), load(access, "PLATZ"));
            // Empty sets filter nothing.
            session.setFilter(new SessionStationFilter(new HashSet<>(), new HashSet<>()));
            // name or street, ignoring case
            assertEquals(Arrays.asList("Karlsplatz", "Rathausplatz", "Schwedenplatz", "Stephansplatz", "Westbahnhof"), load(access, "PLATZ"));
        } finally {
            // Reset in finally so the singleton's filter does not leak into other tests.
            session.setFilter(null);
        }
    }

    /** The sorted names of the stations the data access hands its listener. */
    private static List<String> load(StationsDataAccess access, String quickSearch) {
        List<String> names = new ArrayList<>();
        // A one-element array lets the anonymous listener set the flag; a captured local would
        // have to be final.
        boolean[] done = {false};
        StationsDataAccess.StationsListener listener = new StationsDataAccess.StationsListener() {
            @Override
            public void stationsLoaded(List<Station> stations) {
                // Both callbacks funnel into the same collector, so either overload's answer
                // completes the wait.
                onQuickSearchListChanged(stations);
            }

            @Override
            public void onQuickSearchListChanged(List<Station> stations) {
                for (Station station : stations) {
                    names.add(station.getLocationName());
                }
                done[0] = true;
            }
        };
        // A null search text picks the overload without a quick search.
        if (quickSearch == null) {
            access.getStationList(listener);
        } else {
            access.getStationList(quickSearch, listener);
        }
        // The data access answers asynchronously; waitFor polls until a callback has run.
        AppTest.waitFor("the stations loaded", () -> done[0]);
        // Sorted so the assertions do not depend on the order the query returns.
        Collections.sort(names);
        return names;
    }
}
