package com.at.wienenergie.tanke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.crashlytics.android.Crashlytics;
import com.renriza.at.occapp.framework.MainActivity;
import com.renriza.at.occapp.framework.R;
import com.renriza.at.occapp.framework.providers.ChargingStationDatasource;
import com.renriza.at.occapp.framework.stations.fragments.SlidingTabsBasicFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import io.fabric.sdk.android.Fabric;

/** The app's start as the launcher does it: splash (crash reporting starts there) -> main screen. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /** Starts the launcher activity from the manifest; returns it once it has started the next screen. */
    public static Activity launch() throws Exception {
        AppTest.prepare();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        AppTest.waitFor("the splash to open the next screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        return splash;
    }

    /** Starts the app up to the main screen and waits until its station update has stored the stations. */
    public static MainActivity startMain() throws Exception {
        Intent next = shadowOf(launch()).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        AppTest.waitFor("the stations to be stored", () -> stationId("AT*VIE*E1001") != null);
        return main;
    }

    /** The stored station id of a station EVSE id (null if not stored). */
    public static String stationId(String evseId) {
        ChargingStationDatasource datasource = new ChargingStationDatasource(RuntimeEnvironment.getApplication());
        datasource.open();
        try {
            return datasource.getStationId(evseId);
        } finally {
            datasource.close();
        }
    }

    @Test
    public void launcherStartsCrashReportingAndReachesMainScreen() throws Exception {
        Field fabric = Fabric.class.getDeclaredField("singleton");
        fabric.setAccessible(true);
        fabric.set(null, null);

        Activity splash = launch();

        assertTrue(splash instanceof TankeWienEnergieSplashActivity);
        assertTrue(Fabric.isInitialized());
        assertFalse(Fabric.getKit(Crashlytics.class).core.isDisabled());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SlidingTabsBasicFragment);
    }
}
