/*
 * Splash screen that preloads bitmaps into the shared image cache, clears the session's quick
 * search text, starts the splash fragment on first creation, and creates a notification channel
 * when the provider supports push notifications. The fragment reports an UpdateActionResult to
 * onDataLoaded. That method looks up a task in a result-to-task map built at the start of onCreate
 * and posts it on a handler, with a delay for every result except SUCCESS. SUCCESS opens the main
 * screen at once, forwarding a charging point id when one is present. NO_CONNECTIVITY opens it
 * after the delay, NO_GOOGLE_PLAY only logs, other mapped results log and close, and unmapped
 * results close immediately.
 */
package com.renriza.at.occapp.framework.splash;

import android.app.ActionBar;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.renriza.at.occapp.framework.MainActivity;
import com.renriza.at.occapp.framework.R;
import com.renriza.at.occapp.framework.Session;
import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;
import com.renriza.at.occapp.framework.domain.model.results.UpdateActionResult;
import com.renriza.at.occapp.framework.image.ImageCache;
import com.renriza.at.occapp.framework.map.gmaps.MarkerImageKey;
import com.renriza.at.occapp.framework.uicomponents.activities.BaseActivity;
import com.renriza.at.occapp.framework.utils.PrefUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashActivity extends BaseActivity implements SplashFragment.SplashDataListener, DialogInterface.OnCancelListener {

    private static final String TAG = "SplashActivity";
    /**
     * Delay in milliseconds (3.5 s) before result tasks other than SUCCESS run.
     */
    private static final Integer DEFAULT_DELAY = 3500;
    /**
     * Filled once in generateMap with one task per handled result, and read by onDataLoaded.
     */
    private Map<UpdateActionResult, InitialTask> tasks;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        // The map and handler are created before the fragment is started, because the fragment's
        // result callback uses both.
        generateMap();
        handler = new Handler();

        initPics();
        initSession();

        // On recreation the fragment manager restores the existing splash fragment, so a second
        // one is added only on a fresh start.
        if (savedInstanceState == null) {
            SplashFragment.add(getSupportFragmentManager()).start(new Location[0]);
        }

        createNotificationChannel();
    }

    private void createNotificationChannel() {
        // Providers without push notifications get no channel.
        if(!OCCMobilityServiceProvider.getInstance().hasPushNotifications()) {
            return;
        }

        // Notification channels exist only from Android 8.0 (API 26); older versions skip this
        // block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an id that already exists does not add a duplicate, so
            // repeating this on every launch is harmless.
            String id = "chargings";
            String description = getString(R.string.charging_channel_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(id, description, importance);
            mChannel.setLightColor(ContextCompat.getColor(this, R.color.primary));
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    private void initPics() {
        ImageCache imageCache = ImageCache.getInstance();

        // Double-brace initialisation builds an anonymous ArrayList subclass filled with drawable
        // resource ids.
        List<Integer> pics = new ArrayList<Integer>() {{
            // connector pics
            add(R.drawable.search_schuko);
            add(R.drawable.search_typ2);
            add(R.drawable.search_chademo);
            add(R.drawable.search_ccs);
            add(R.drawable.search_chademoccs);
            add(R.drawable.search_unspecified);
            add(R.drawable.search_caravan);
            add(R.drawable.search_drehstrom);

            // burger menu pics
            add(R.drawable.ic_drawer_login);
            add(R.drawable.ic_drawer_history);
            add(R.drawable.ic_drawer_reservation);
            add(R.drawable.ic_drawer_chargingstation);
            add(R.drawable.ic_drawer_faq);
            add(R.drawable.ic_drawer_chargingcost);
            add(R.drawable.ic_drawer_updatesandnews);
            add(R.drawable.ic_drawer_contactandimpressum);
            add(R.drawable.ic_drawer_qr);
            add(R.drawable.ic_drawer_onboarding);
        }};

        // Each bitmap is cached under its resource id written as a decimal string, so readers must
        // build the key with the same Integer.toString conversion.
        for (Integer i : pics) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), i);
            imageCache.add(Integer.toString(i), bitmap);
        }

        // special markers
        imageCache.add(MarkerImageKey.CIRCLE.name(), BitmapFactory.decodeResource(getResources(), R.drawable.map_marker_white_circle));
        imageCache.add(MarkerImageKey.GEO_MARKER.name(), BitmapFactory.decodeResource(getResources(), R.drawable.map_marker_geo_result));
        imageCache.add(MarkerImageKey.ROAMING.name(), BitmapFactory.decodeResource(getResources(), R.drawable.map_marker_roaming));
        imageCache.add(MarkerImageKey.OFFLINE.name(), BitmapFactory.decodeResource(getResources(), R.drawable.map_marker_unknown));
        imageCache.add(MarkerImageKey.STATION.name(), BitmapFactory.decodeResource(getResources(), R.drawable.map_marker_charging_station));
        imageCache.add(MarkerImageKey.PIN.name(), BitmapFactory.decodeResource(getResources(), R.drawable.map_marker_pin));
    }

    private void initSession() {
        //reset to blank
        Session.getInstance().setQuickSearchInput("");
    }

    /**
     * Generates task map, each task will be launched depending on operation result.
     */
    private void generateMap() {
        tasks = new HashMap<>();
        // This task only logs and does not call finish, so the splash stays on screen.
        tasks.put(UpdateActionResult.NO_GOOGLE_PLAY, new InitialTask(DEFAULT_DELAY) {
            @Override
            public void run() {
                Log.d(TAG, "Launch result: " + getString(R.string.message_no_google_play));
            }
        });
        tasks.put(UpdateActionResult.NO_LOCATION, new InitialTask(DEFAULT_DELAY) {
            @Override
            public void run() {
                Log.d(TAG, "Launch result: " + getString(R.string.enable_location_services));
                finish();
            }
        });
        // A zero delay makes onDataLoaded post this task without waiting.
        tasks.put(UpdateActionResult.SUCCESS, new InitialTask(0) {
            @Override
            public void run() {
                //reset the flag for search within view port after navigation to map
                PrefUtils.setLoadedAllStations(SplashActivity.this, false);

                Intent intent = new Intent(SplashActivity.this, MainActivity.class);

                // The id arrives under "chargingPointId" and is forwarded to the main screen under
                // "openStationWithEvseId".
                if(getIntent() != null && getIntent().getExtras() != null) {
                    String chargingPointId = getIntent().getExtras().getString("chargingPointId", null);
                    if(chargingPointId != null) {
                        intent.putExtra("openStationWithEvseId", chargingPointId);
                    }
                }

                startActivity(intent);
                finish();
            }
        });
        tasks.put(UpdateActionResult.CONNECTION_ERROR, new InitialTask(DEFAULT_DELAY) {
            @Override
            public void run() {
                Log.d(TAG, "Launch result: " + getString(R.string.connection_error_while_updating_stations));
                finish();
            }
        });
        tasks.put(UpdateActionResult.FAIL, new InitialTask(DEFAULT_DELAY) {
            @Override
            public void run() {
                Log.d(TAG, "Launch result: " + getString(R.string.error_while_updating_stations));
                finish();
            }
        });
        tasks.put(UpdateActionResult.NO_CONNECTIVITY, new InitialTask(DEFAULT_DELAY) {
            @Override
            public void run() {
                Log.d(TAG, "Launch result: " + getString(R.string.no_connectivity_message));
                // Without connectivity the app still opens the main screen, but only after the
                // default delay, and it forwards no charging point id.
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onDataLoaded(UpdateActionResult result) {
        // The lookup relies on generateMap having run in onCreate.
        InitialTask task = tasks.get(result);
        if (task == null) {
            //if there is no such task, simply finish
            finish();
            return;
        }

        handler.removeCallbacks(null);
        // For example, FAIL waits 3500 ms and then closes the activity, while SUCCESS runs on the
        // next pass of the message loop.
        if (task.getDelay() > 0) {
            handler.postDelayed(task, task.getDelay());
        } else {
            handler.post(task);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling a dialog for which this activity is the listener closes the splash.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // For request code 1, the splash fragment is found by its "SplashFragment" tag and
        // restarted with startApp, whatever the grant results are.
        if (requestCode == 1) {
            Fragment splashFragment = this.getSupportFragmentManager().findFragmentByTag("SplashFragment");
            if(splashFragment instanceof  SplashFragment) {
                ((SplashFragment)splashFragment).startApp();
            }
        }
    }

    /**
     * Generic task, will be run after its delay time
     */
    abstract class InitialTask implements Runnable {

        /**
         * Delay in milliseconds; onDataLoaded treats any value above zero as postDelayed and zero
         * as an immediate post.
         */
        private final int delay;

        InitialTask(int delay) {
            this.delay = delay;
        }

        int getDelay() {
            return delay;
        }
    }

}
