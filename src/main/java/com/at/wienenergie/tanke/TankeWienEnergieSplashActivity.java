/*
 * Splash screen that, after the base splash setup, starts Crashlytics crash reporting through
 * Fabric and preloads the map marker bitmaps into the shared ImageCache.
 */
package com.at.wienenergie.tanke;

import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.at.wienenergie.tanke.map.TankeMarkerImageKey;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.renriza.at.occapp.framework.image.ImageCache;
import com.renriza.at.occapp.framework.splash.SplashActivity;

import io.fabric.sdk.android.Fabric;

public class TankeWienEnergieSplashActivity extends SplashActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // disabled(false) keeps Crashlytics reporting switched on; this runs only after
        // super.onCreate(savedInstanceState) returns.
        Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build());

        ImageCache imageCache = ImageCache.getInstance();
        // Each bitmap is stored under the name() string of its TankeMarkerImageKey constant, e.g.
        // "HALF_PUBLIC", so readers must look it up with that same string.
        imageCache.add(TankeMarkerImageKey.HALF_PUBLIC.name(), BitmapFactory.decodeResource(getResources(), R.drawable.tanke_marker_half_public));
        imageCache.add(TankeMarkerImageKey.PARTNER.name(), BitmapFactory.decodeResource(getResources(), R.drawable.tanke_marker_partner));
        imageCache.add(TankeMarkerImageKey.PIN.name(), BitmapFactory.decodeResource(getResources(), R.drawable.tanke_marker_pin));
        imageCache.add(TankeMarkerImageKey.PUBLIC.name(), BitmapFactory.decodeResource(getResources(), R.drawable.tanke_marker_public));
        // The CIRCLE key holds the white circle marker image, the fifth and last entry added here.
        imageCache.add(TankeMarkerImageKey.CIRCLE.name(), BitmapFactory.decodeResource(getResources(), R.drawable.tanke_marker_white_circle));
    }

}
