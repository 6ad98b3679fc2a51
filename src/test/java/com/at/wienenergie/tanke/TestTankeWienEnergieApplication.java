package com.at.wienenergie.tanke;

import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;
import com.renriza.at.occapp.framework.providers.ChargingDatabase;
import com.renriza.at.occapp.framework.providers.SingletonDatabaseHelper;

import java.lang.reflect.Field;

/**
 * Robolectric creates the application anew for each test in one JVM, while the provider is
 * write-once per process: clear it before the real onCreate sets it again. The same goes for the
 * datasource's database helper, which would otherwise keep writing to the previous test's database.
 */
public class TestTankeWienEnergieApplication extends TankeWienEnergieApplication {

    @Override
    public void onCreate() {
        try {
            Field instance = OCCMobilityServiceProvider.class.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
            // the datasource's database helper is kept per process as well: replace the last test's with
            // one on this test's data directory (a late thread of the last test can't rebuild the old one)
            Field helper = SingletonDatabaseHelper.class.getDeclaredField("databaseHelper");
            helper.setAccessible(true);
            helper.set(null, new ChargingDatabase(this));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
