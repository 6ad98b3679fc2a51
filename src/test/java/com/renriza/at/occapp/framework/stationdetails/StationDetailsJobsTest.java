/*
 * Robolectric tests of the station details screen: how it is reached, what it shows and how it
 * refreshes connector status. The first test opens the same station from a map info window, from
 * the list tab and from a launch naming a charging point. It then checks the screen's contents,
 * the refresh menu, the one-minute polling and sharing. The second test checks that a new intent
 * and a recreation each leave a single station shown. It also checks that a screen closed during a
 * refresh starts no further refresh task. started drains the started-activity queue until an
 * intent of the wanted type appears. task reads the screen's private refresh task by reflection,
 * and settle polls without moving the main looper's clock.
 */
package com.renriza.at.occapp.framework.stationdetails;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.at.wienenergie.tanke.AppTest;
import com.at.wienenergie.tanke.LauncherTest;
import com.at.wienenergie.tanke.TankeWienEnergieSplashActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.renriza.at.occapp.framework.MainActivity;
import com.renriza.at.occapp.framework.R;
import com.renriza.at.occapp.framework.Session;
import com.renriza.at.occapp.framework.map.MapWrapperFragment;
import com.renriza.at.occapp.framework.providers.ChargingContract;
import com.renriza.at.occapp.framework.stationlist.StationListItem;
import com.renriza.at.occapp.framework.stations.fragments.SlidingTabsBasicFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class StationDetailsJobsTest {

    /** The next started activity of that type (the app starts others on the way, e.g. onboarding). */
    private static Intent started(Class<?> type) {
        // A one-element array lets the lambda keep the intent it finds.
        Intent[] found = new Intent[1];
        AppTest.waitFor(type.getSimpleName() + " started", () -> {
            // The loop stops when a match is found or the queue is empty; intents it takes and
            // skips are gone from the queue.
            for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                // Intents without a component never match.
                found[0] = type.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName()) ? i : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The status refresh that the first load starts has finished (its answer can't overwrite a later store). */
    private static boolean refreshed(OccStationActivity details) {
        // The task is null until the screen has started its first refresh.
        return task(details) != null && task(details).getStatus() == AsyncTask.Status.FINISHED;
    }

    /** The screen's latest status refresh. */
    private static AsyncTask<?, ?, ?> task(OccStationActivity details) {
        try {
            // The field is found by its name as a string, so renaming it makes this throw at
            // runtime.
            Field task = OccStationActivity.class.getDeclaredField("updateStationTask");
            task.setAccessible(true);
            return (AsyncTask<?, ?, ?>) task.get(details);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String status(OccStationActivity details) {
        ViewGroup table = details.findViewById(R.id.connectors_table);
        // The first child of the table is connector 1's row; each row is followed by a separator.
        return ((TextView) table.getChildAt(0).findViewById(R.id.connectorStatusText)).getText().toString();
    }

    /** Another writer stores connector 1 as occupied (older than the backend's data); the screen shows it. */
    private static void storeOccupied(OccStationActivity details, String stationId, String occupied) {
        ContentValues values = new ContentValues();
        values.put("connector_status", "OCCUPIED");
        values.put("connector_last_update_time", 0);
        // Only connector 1 of E1002 is updated; stationId is used just for the notification below.
        details.getContentResolver().update(ChargingContract.Connectors.CONTENT_URI, values, "connector_evseid=?", new String[]{"AT*VIE*E1002*1"});
        // The change is announced on the station's connectors URI so the open screen reloads from
        // the database.
        details.getContentResolver().notifyChange(ChargingContract.Stations.buildConnectorsUri(stationId), null);
        settle("occupied shown", () -> occupied.equals(status(details)));
    }

    /** Like AppTest.waitFor, but the main looper's clock stands still, so no timed poll falls due meanwhile. */
    private static void settle(String what, BooleanSupplier condition) {
        // The limit is 30 seconds of real time, since the looper's clock does not move here.
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); ) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // idle() runs only what is already due, without moving the clock.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives background threads time to deliver their results.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    public void stationDetails() {
        AppTest.prepare();
        Session.getInstance().setLocationServicesError(false);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.20849);
        here.setLongitude(16.37315);
        ShadowLocationManager locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        // Location and the GPS provider are switched on before the fix is simulated.
        locations.setLocationEnabled(true);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.simulateLocation(here);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The map is the first page of the sliding tabs fragment's adapter.
        MapWrapperFragment<?> mapFragment = (MapWrapperFragment<?>) ((SlidingTabsBasicFragment) main.getSupportFragmentManager()
                .findFragmentByTag("tag_content")).getStationFragmentsAdapter().getFragment(0);
        AppTest.waitFor("the map", () -> mapFragment.getMap() != null);
        GoogleMap map = mapFragment.getMap();
        Marker[] karlsplatz = new Marker[1];
        // The condition also stores the marker it finds, so it can be used after the wait.
        AppTest.waitFor("station on the map", () -> (karlsplatz[0] = map.getMarkers().stream()
                .filter(m -> "Karlsplatz".equals(m.getTitle())).findFirst().orElse(null)) != null);
        // the map's info window, then the list tab's row
        map.getOnInfoWindowClickListener().onInfoWindowClick(karlsplatz[0]);
        Intent fromMap = started(OccStationActivity.class);
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildAt(1).performClick();
        ListView list = main.findViewById(R.id.stationList);
        AppTest.waitFor("list rows", () -> list.getAdapter().getCount() > 0);
        int row = 0;
        // A linear search for the Karlsplatz row; if there is none, getItem runs past the end and
        // throws.
        while (!"Karlsplatz".equals(((StationListItem) list.getAdapter().getItem(row)).getStation().getLocationName())) {
            row++;
        }
        shadowOf(list).performItemClick(row);
        Intent fromList = started(OccStationActivity.class);
        // The map and the list must open the same station URI.
        assertEquals(fromMap.getData(), fromList.getData());
        String stationId = ChargingContract.Stations.getStationId(fromList.getData());

        OccStationActivity details = Robolectric.buildActivity(OccStationActivity.class, fromList).setup().get();
        AppTest.waitFor("details", () -> "Karlsplatz".equals(((TextView) details.findViewById(R.id.title)).getText().toString()));
        // The first refresh must be over before storeOccupied, or its late answer could replace
        // the occupied status.
        AppTest.waitFor("first status refresh", () -> refreshed(details));
        assertEquals("Karlsplatz 2, 1040 Wien", ((TextView) details.findViewById(R.id.address)).getText().toString());
        String distance = ((TextView) details.findViewById(R.id.distance)).getText().toString();
        float[] metres = new float[1];
        Location.distanceBetween(48.20046, 16.36990, 48.20849, 16.37315, metres);
        // The rounded distance in metres must appear between spaces in the distance text.
        assertTrue(distance, distance.contains(" " + Math.round(metres[0]) + " "));
        assertEquals(2, ((GridView) details.findViewById(R.id.sockets)).getAdapter().getCount());
        ViewGroup table = details.findViewById(R.id.connectors_table);
        // 4 children means two connectors, which the checks below read at indexes 0 and 2.
        assertEquals(4, table.getChildCount()); // a row and a separator per connector
        String available = details.getString(R.string.connector_status_for_lists_available);
        String occupied = details.getString(R.string.connector_status_for_lists_occupied);
        // Indexes 0 and 2 are the two connector rows; 1 and 3 are separators.
        for (int i : new int[]{0, 2}) {
            View connector = table.getChildAt(i);
            assertEquals(available, ((TextView) connector.findViewById(R.id.connectorStatusText)).getText().toString());
            for (int button : new int[]{R.id.startChargeButton, R.id.stopChargeButton, R.id.connectorReservationButton}) {
                assertEquals(View.VISIBLE, connector.findViewById(button).getVisibility());
            }
        }
        assertEquals("Schuko", ((TextView) table.getChildAt(2).findViewById(R.id.connectorTypeText)).getText().toString());

        // the refresh menu and the one-minute polling take the status from the EVSE POI status list
        storeOccupied(details, stationId, occupied);
        // After a manual refresh the status returns to available, replacing the older occupied
        // row.
        shadowOf(details).clickMenuItem(R.id.menu_refresh);
        settle("refreshed status", () -> available.equals(status(details)));
        storeOccupied(details, stationId, occupied);
        // Moving the clock on by one minute lets the polling run and restore the status in the
        // same way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        settle("polled status", () -> available.equals(status(details)));

        shadowOf(details).clickMenuItem(R.id.action_share);
        // The share goes through a chooser, whose EXTRA_INTENT holds the actual share intent.
        Intent share = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(details.getString(R.string.station_details_share_text) + " Karlsplatz, Karlsplatz 2, 1040 Wien",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // a later launch naming a charging point opens its station
        Robolectric.buildActivity(TankeWienEnergieSplashActivity.class, new Intent(main, TankeWienEnergieSplashActivity.class)
                .putExtra("chargingPointId", "AT*VIE*E1002*2")).setup();
        // The splash forwards the charging point's id to the main screen as PARAM_EVSE_ID.
        Intent mainIntent = started(MainActivity.class);
        assertEquals("AT*VIE*E1002*2", mainIntent.getStringExtra(MainActivity.PARAM_EVSE_ID));
        Robolectric.buildActivity(MainActivity.class, mainIntent).setup();
        // Connector 2's id leads to the same station URI as the list did.
        assertEquals(fromList.getData(), started(OccStationActivity.class).getData());
    }

    @Test
    public void aNewIntentOrARecreationShowsOneStationAndClosingEndsThePolling() throws Exception {
        AppTest.prepare();
        ChargingJobsTest.loadStations();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<OccStationActivity> screen = Robolectric.buildActivity(OccStationActivity.class, new Intent(app, OccStationActivity.class)
                .setData(ChargingContract.Stations.buildConnectorsUri(LauncherTest.stationId("AT*VIE*E1001")))).setup();
        String karlsplatz = LauncherTest.stationId("AT*VIE*E1002");
        // The screen gets a new intent for Karlsplatz while it shows E1001.
        screen.newIntent(new Intent(app, OccStationActivity.class).setData(ChargingContract.Stations.buildConnectorsUri(karlsplatz)));
        AppTest.waitFor("the new station", () -> "Karlsplatz".equals(((TextView) screen.get().findViewById(R.id.title)).getText().toString()));
        // After the new intent the container holds one child, not one per station shown.
        assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.container)).getChildCount());
        shadowOf(screen.get()).clickMenuItem(R.id.action_route);
        // The route intent carries the station id as "current_destination".
        assertEquals(karlsplatz, shadowOf(screen.get()).getNextStartedActivity().getStringExtra("current_destination"));
        // After the recreation and an idle, the container still holds one child.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.container)).getChildCount());

        // closed while a refresh runs, the screen polls no more
        AppTest.waitFor("first status refresh", () -> refreshed(screen.get()));
        PausedExecutorService background = new PausedExecutorService();
        // AsyncTasks now queue on the paused executor and run only on runAll.
        ShadowPausedAsyncTask.overrideExecutor(background);
        shadowOf(screen.get()).clickMenuItem(R.id.menu_refresh);
        // The refresh task is captured before the screen is closed.
        AsyncTask<?, ?, ?> running = task(screen.get());
        screen.pause().stop().destroy();
        // The queued refresh runs only after pause, stop and destroy have happened.
        background.runAll();
        settle("the refresh's end", () -> running.getStatus() == AsyncTask.Status.FINISHED);
        // Two minutes would allow two polls if polling were still active.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        // The field still holds the captured task, so no refresh was started after closing.
        assertSame(running, task(screen.get()));
    }
}
