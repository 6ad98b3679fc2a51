package com.at.wienenergie.tanke;

import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;

import java.lang.reflect.Field;

/**
 * Robolectric creates the application anew for each test in one JVM, while the provider is
 * write-once per process: clear it before the real onCreate sets it again.
 */
public class TestTankeWienEnergieApplication extends TankeWienEnergieApplication {

    @Override
    public void onCreate() {
        try {
            Field instance = OCCMobilityServiceProvider.class.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
