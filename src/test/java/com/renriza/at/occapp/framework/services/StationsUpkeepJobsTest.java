/*
 * Robolectric tests for how the stored stations and their distances keep up with the device. The
 * helpers drive it: arrive moves the main looper's clock on, delivers a fix and runs whatever
 * services came of it. runStartedServices drains the queue of started services and calls
 * onHandleIntent on each one in order. karlsplatz reads one column of the stored station, and the
 * last update location preference shows whether a fresh fetch took place. The first test moves the
 * device while the main screen runs and also takes the network away and back. The second test
 * calls the update start directly for three cases of age and distance.
 */
package com.renriza.at.occapp.framework.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;

import com.at.wienenergie.tanke.AppTest;
import com.renriza.at.occapp.framework.MainActivity;
import com.renriza.at.occapp.framework.providers.ChargingContract;
import com.renriza.at.occapp.framework.receivers.ConnectivityChangedReceiver;
import com.renriza.at.occapp.framework.utils.PrefUtils;
import com.renriza.at.occapp.framework.utils.ServiceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StationsUpkeepJobsTest {

    /**
     * Class names are compared with the components of started intents to tell the two services
     * apart.
     */
    private static final String STATIONS = StationsUpdateService.class.getName();
    private static final String DISTANCES = StationDistancesUpdateService.class.getName();

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Only position and wall-clock time are set here; arrive adds the elapsed realtime just before
     * delivery.
     */
    private static Location at(double lat, double lon, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(time);
        return location;
    }

    /**
     * The device reaches a new place minutes later; the location manager hands the fix to the
     * requests the main screen made, and the services the receivers started run.
     */
    private void arrive(Location location) {
        // The clock moves five minutes first, so work scheduled on the main looper within that
        // span runs and the new fix comes after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // Stamps the fix with the elapsed realtime as it stands after the clock has moved.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Runs the queued listener callbacks, and with them any receivers that start services,
        // before those services are drained.
        shadowOf(Looper.getMainLooper()).idle();
        runStartedServices();
    }

    /** Runs the services the app started, in order, as the system would; returns their class names. */
    private List<String> runStartedServices() {
        List<String> ran = new ArrayList<>();
        // getNextStartedService removes each intent it returns, and services started while one
        // runs are picked up by the next turn of the loop.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            ran.add(i.getComponent().getClassName());
            if (STATIONS.equals(i.getComponent().getClassName())) {
                // The service is created and onHandleIntent is called directly on this thread, so
                // its database and preference writes are done when the call returns.
                Robolectric.buildService(StationsUpdateService.class, i).create().get().onHandleIntent(i);
            } else {
                // Any class other than STATIONS is run as the distances service.
                Robolectric.buildService(StationDistancesUpdateService.class, i).create().get().onHandleIntent(i);
            }
        }
        return ran;
    }

    /** A column of the stored Karlsplatz station; null while it is not stored. */
    private String karlsplatz(String column) {
        // The cursor is closed by try-with-resources, even when the row is missing.
        try (Cursor c = app.getContentResolver().query(ChargingContract.Stations.CONTENT_URI, new String[]{column},
                "station_evseid=?", new String[]{"AT*VIE*E1002"}, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void stationsAndDistancesFollowTheDeviceWhileTheMainScreenRuns() {
        AppTest.prepare();
        // A sticky broadcast with a battery level of 80 out of 100, delivered at once to anything
        // that registers for battery changes later.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        Robolectric.buildActivity(MainActivity.class).setup();
        long now = System.currentTimeMillis();
        arrive(at(48.20849, 16.37315, now));
        // The first fix has led to a fetch, so the station is stored with its key.
        assertEquals("VIE1002", karlsplatz("station_key"));

        // a short move: no new fetch, the stored distances follow
        Location moved = at(48.2300, 16.3900, now);
        arrive(moved);
        // The last update location keeps the first fetch's latitude, so the short move caused no
        // new fetch.
        assertEquals(48.20849, PrefUtils.getLastUpdateLocation(app).getLatitude(), 1e-9);
        // The distance is rounded to whole metres and stored as text; the station's coordinates
        // are built with time 0 since only its position counts.
        assertEquals(String.valueOf(Math.round(moved.distanceTo(at(48.20046, 16.36990, 0)))), karlsplatz("station_distance"));

        // beyond 30 km: the stations are fetched again there
        arrive(at(48.5000, 16.3900, now));
        // 48.5 lies about 0.2915 degrees, roughly 32 km, north of the stored fetch at 48.20849, so
        // a new fetch took place there.
        assertEquals(48.5000, PrefUtils.getLastUpdateLocation(app).getLatitude(), 1e-9);

        // offline: only distances, and the connectivity receiver is switched on
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored later.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        arrive(at(48.20849, 16.37315, now));
        ComponentName receiver = new ComponentName(app, ConnectivityChangedReceiver.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(receiver));
        // While offline no fetch took place, so the stored location is still the one at 48.5.
        assertEquals(48.5000, PrefUtils.getLastUpdateLocation(app).getLatitude(), 1e-9);

        // the network returns: the receiver fetches for the last location and switches itself off
        shadowOf(cm).setActiveNetworkInfo(online);
        // Idling after the broadcast lets the receiver run and start its service.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(STATIONS), runStartedServices());
        // The fetch used the last fix, the offline arrival at 48.20849, not the stored 48.5.
        assertEquals(48.20849, PrefUtils.getLastUpdateLocation(app).getLatitude(), 1e-9);
        // Expects DEFAULT, not DISABLED: the receiver's setting was reset rather than switched
        // off.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, app.getPackageManager().getComponentEnabledSetting(receiver));
    }

    @Test
    public void stationsAreFetchedAgainAfterADayOrBeyond30Km() {
        AppTest.prepare();
        long now = System.currentTimeMillis();
        // {hours since the last fetch, km north of it, fetched again}
        for (double[] c : new double[][]{{1, 20, 0}, {25, 1, 1}, {1, 31, 1}}) {
            // Dates the stored fetch back by the given hours; for 25 h that is now minus
            // 90,000,000 ms.
            PrefUtils.setLastUpdateLocation(app, at(48.2, 16.37, now - (long) (c[0] * 60 * 60 * 1000)));
            // Kilometres become degrees of latitude at 111.2 km each; 31 km is about 0.2788
            // degrees north.
            ServiceUtils.startStationsUpdateService(app, at(48.2 + c[1] / 111.2, 16.37, now), 500, false);
            List<String> ran = runStartedServices();
            // A fetch stores the new fix, whose time is exactly now, while the stored one is at
            // least an hour older, so equal times show a fetch.
            boolean fetched = PrefUtils.getLastUpdateLocation(app).getTime() == now;
            assertEquals(c[0] + " h, " + c[1] + " km", c[2] == 1, fetched);
            // Without a fetch the distances service runs after the stations service; with one,
            // only the stations service runs.
            assertEquals(fetched ? List.of(STATIONS) : List.of(STATIONS, DISTANCES), ran);
        }
    }
}
