package com.renriza.at.occapp.framework.stationdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.at.wienenergie.tanke.AppTest;
import com.at.wienenergie.tanke.TankeWienEnergieSplashActivity;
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
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class StationDetailsJobsTest {

    private static final String KARLSPLATZ = "VIE1002";

    /** The user is at Stephansplatz; the app has been used before (stations stored by its own update). */
    static MainActivity startMainWithStations() {
        AppTest.prepare();
        Session.getInstance().setLocationServicesError(false);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.20849);
        here.setLongitude(16.37315);
        here.setAccuracy(10);
        here.setTime(System.currentTimeMillis());
        Context app = RuntimeEnvironment.getApplication();
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setLocationEnabled(true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.simulateLocation(here);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTest.waitFor("stations on the map", () -> !mapMarkers(main, m -> "Karlsplatz".equals(m.getTitle())).isEmpty());
        return main;
    }

    static MapWrapperFragment<?> mapTab(MainActivity main) {
        return (MapWrapperFragment<?>) ((SlidingTabsBasicFragment) main.getSupportFragmentManager().findFragmentByTag("tag_content"))
                .getStationFragmentsAdapter().getFragment(0);
    }

    static List<Marker> mapMarkers(MainActivity main, Predicate<Marker> which) {
        MapWrapperFragment<?> map = mapTab(main);
        List<Marker> markers = new ArrayList<>();
        if (map != null && map.getMap() != null) {
            map.getMap().getMarkers().stream().filter(which).forEach(markers::add);
        }
        return markers;
    }

    /** The next started activity of that type (the app starts others on the way, e.g. onboarding). */
    static Intent startedActivity(Class<?> type) {
        Intent[] found = new Intent[1];
        AppTest.waitFor(type.getSimpleName() + " started", () -> {
            for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                found[0] = i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()) ? i : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static String statusOfRow(OccStationActivity details, int row) {
        ViewGroup table = details.findViewById(R.id.connectors_table);
        return ((TextView) table.getChildAt(2 * row).findViewById(R.id.connectorStatusText)).getText().toString();
    }

    /** Another writer marks connector 1 occupied (older than the backend's data); the screen shows it. */
    private static void markOccupied(OccStationActivity details, String stationId, String occupied) {
        ContentValues values = new ContentValues();
        values.put("connector_status", "OCCUPIED");
        values.put("connector_last_update_time", 0);
        details.getContentResolver().update(ChargingContract.Connectors.CONTENT_URI, values, "connector_evseid=?", new String[]{"AT*VIE*E1002*1"});
        details.getContentResolver().notifyChange(ChargingContract.Stations.buildConnectorsUri(stationId), null);
        AppTest.waitFor("occupied shown", () -> occupied.equals(statusOfRow(details, 0)));
    }

    @Test
    public void stationDetailsFromListAndMap() {
        MainActivity main = startMainWithStations();
        // tap the list tab, then the Karlsplatz row
        ViewGroup tabs = main.findViewById(R.id.sliding_tabs);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        ListView list = main.findViewById(R.id.stationList);
        AppTest.waitFor("list rows", () -> list.getAdapter().getCount() > 0);
        int row = 0;
        while (!"Karlsplatz".equals(((StationListItem) list.getAdapter().getItem(row)).getStation().getLocationName())) {
            row++;
        }
        shadowOf(list).performItemClick(row);
        Intent fromList = startedActivity(OccStationActivity.class);
        String stationId = ChargingContract.Stations.getStationId(fromList.getData());
        assertTrue(stationId, stationId.endsWith(KARLSPLATZ));
        // the map's info window of the same station
        Marker marker = mapMarkers(main, m -> "Karlsplatz".equals(m.getTitle())).get(0);
        mapTab(main).getMap().getOnInfoWindowClickListener().onInfoWindowClick(marker);
        assertEquals(fromList.getData(), startedActivity(OccStationActivity.class).getData());

        OccStationActivity details = Robolectric.buildActivity(OccStationActivity.class, fromList).setup().get();
        TextView title = details.findViewById(R.id.title);
        AppTest.waitFor("details", () -> "Karlsplatz".equals(title.getText().toString()));
        assertEquals("Karlsplatz 2, 1040 Wien", ((TextView) details.findViewById(R.id.address)).getText().toString());
        float[] metres = new float[1];
        Location.distanceBetween(48.20849, 16.37315, 48.20046, 16.36990, metres);
        String distance = ((TextView) details.findViewById(R.id.distance)).getText().toString();
        assertTrue(distance, distance.contains(" " + Math.round(metres[0]) + " "));
        assertEquals(2, ((GridView) details.findViewById(R.id.sockets)).getAdapter().getCount());
        ViewGroup table = details.findViewById(R.id.connectors_table);
        assertEquals(4, table.getChildCount());
        String available = details.getString(R.string.connector_status_for_lists_available);
        String occupied = details.getString(R.string.connector_status_for_lists_occupied);
        for (int i = 0; i < 2; i++) {
            View connector = table.getChildAt(2 * i);
            assertEquals("AT*VIE*E1002*" + (i + 1), ((TextView) connector.findViewById(R.id.evseIdText)).getText().toString());
            assertEquals(available, statusOfRow(details, i));
            assertEquals(View.VISIBLE, connector.findViewById(R.id.startChargeButton).getVisibility());
            assertEquals(View.VISIBLE, connector.findViewById(R.id.stopChargeButton).getVisibility());
            assertEquals(View.VISIBLE, connector.findViewById(R.id.connectorReservationButton).getVisibility());
        }
        assertEquals("Typ 2", ((TextView) table.getChildAt(0).findViewById(R.id.connectorTypeText)).getText().toString());
        assertEquals("Schuko", ((TextView) table.getChildAt(2).findViewById(R.id.connectorTypeText)).getText().toString());

        // refresh menu and the one-minute status polling take the status from the EVSE POI status list
        markOccupied(details, stationId, occupied);
        shadowOf(details).clickMenuItem(R.id.menu_refresh);
        AppTest.waitFor("refreshed status", () -> available.equals(statusOfRow(details, 0)));
        markOccupied(details, stationId, occupied);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        AppTest.waitFor("polled status", () -> available.equals(statusOfRow(details, 0)));

        // share and route
        while (shadowOf(details).getNextStartedActivity() != null) {
            // what was started before
        }
        shadowOf(details).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(details).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(details.getString(R.string.station_details_share_text) + " Karlsplatz, Karlsplatz 2, 1040 Wien",
                share.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(details).clickMenuItem(R.id.action_route);
        assertEquals(Uri.parse("https://maps.google.com/maps?daddr=48.200460,16.369900"), shadowOf(details).getNextStartedActivity().getData());
    }

    @Test
    public void launchWithChargingPointIdOpensThatStation() {
        MainActivity first = startMainWithStations();
        first.finish();
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), TankeWienEnergieSplashActivity.class)
                .putExtra("chargingPointId", "AT*VIE*E1002*2");
        Robolectric.buildActivity(TankeWienEnergieSplashActivity.class, launch).setup();
        Intent mainIntent = startedActivity(MainActivity.class);
        assertEquals("AT*VIE*E1002*2", mainIntent.getStringExtra(MainActivity.PARAM_EVSE_ID));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        Intent details = startedActivity(OccStationActivity.class);
        assertTrue(details.getDataString(), ChargingContract.Stations.getStationId(details.getData()).endsWith(KARLSPLATZ));
    }
}
