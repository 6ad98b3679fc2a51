/*
 * Robolectric test that follows a station's route from its details screen to a drawn map route. It
 * puts the device at a fixed GPS fix and loads the stations around it through the station service.
 * It then resolves the Karlsplatz station's row id and opens the details screen on that station's
 * connectors URI. Clicking the route item only records an intent, so the test builds the
 * RouteActivity from that intent itself. Once a polyline is on the map, it checks the destination
 * text, the single marker's title and the route's points.
 */
package com.renriza.at.occapp.framework.route;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import com.at.wienenergie.tanke.AppTest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.renriza.at.occapp.framework.R;
import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;
import com.renriza.at.occapp.framework.domain.services.ChargingStationService;
import com.renriza.at.occapp.framework.map.MapWrapperFragment;
import com.renriza.at.occapp.framework.providers.ChargingContract;
import com.renriza.at.occapp.framework.providers.ChargingStationDatasource;
import com.renriza.at.occapp.framework.stationdetails.OccStationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RouteJobTest {

    @Test
    public void routeToStationIsDrawn() throws Exception {
        // Runs before the application and its services are touched, so whatever it sets up is in
        // place for the rest of the test.
        AppTest.prepare();
        Context app = RuntimeEnvironment.getApplication();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.238);
        here.setLongitude(16.41);
        here.setTime(System.currentTimeMillis());
        // The GPS provider is enabled before the fix is simulated, so app code asking this
        // provider finds it on and gets this fix.
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.simulateLocation(here);
        // Called synchronously, so the stations around the fix are stored before the datasource is
        // read on the next lines.
        ChargingStationService.fetchAndStoreEVSEPOIStations(app, OCCMobilityServiceProvider.getInstance(), here, 500, -1);
        ChargingStationDatasource datasource = new ChargingStationDatasource(app);
        datasource.open();
        // Turns the EVSE id into the station row id that the connectors URI is built from; the
        // datasource is opened only for this lookup.
        String karlsplatz = datasource.getStationId("AT*VIE*E1002");
        datasource.close();

        // the station's details screen, then its route menu item
        OccStationActivity details = Robolectric.buildActivity(OccStationActivity.class,
                new Intent(app, OccStationActivity.class).setData(ChargingContract.Stations.buildConnectorsUri(karlsplatz))).setup().get();
        shadowOf(details).clickMenuItem(R.id.action_route);
        // Robolectric only records the start, so the intent is taken from the shadow and its
        // target is checked before it is used.
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(RouteActivity.class.getName(), intent.getComponent().getClassName());
        RouteActivity route = Robolectric.buildActivity(RouteActivity.class, intent).setup().get();
        MapWrapperFragment<?> mapFragment = (MapWrapperFragment<?>) route.getSupportFragmentManager().findFragmentByTag("content");
        // The map can still be null when the activity is set up, so the null check runs before the
        // polylines are read.
        AppTest.waitFor("route drawn", () -> mapFragment.getMap() != null && !mapFragment.getMap().getPolylines().isEmpty());
        GoogleMap map = mapFragment.getMap();

        String destination = ((EditText) route.findViewById(R.id.destination)).getText().toString();
        assertTrue(destination, destination.startsWith("Karlsplatz 2, 1040"));
        // the station's marker is titled with the straight-line distance
        float[] metres = new float[1];
        Location.distanceBetween(48.238, 16.41, 48.20046, 16.3699, metres);
        assertEquals(1, map.getMarkers().size());
        // The cast applies to the metres before the division, so the kilometres are truncated, not
        // rounded: 5123.7 m becomes 5123 and then 5.
        assertEquals((int) metres[0] / 1000 + " " + route.getString(R.string.measure_kilometers), map.getMarkers().get(0).getTitle());
        // the Directions answer's overview polyline: from here over the midpoint to the station
        assertEquals(List.of(new LatLng(48.238, 16.41), new LatLng(48.21923, 16.38995), new LatLng(48.20046, 16.3699)),
                map.getPolylines().get(0).getPoints());
    }
}
