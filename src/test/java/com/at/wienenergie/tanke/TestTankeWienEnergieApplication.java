package com.at.wienenergie.tanke;

import com.renriza.at.occapp.framework.Session;
import com.renriza.at.occapp.framework.domain.model.OCCMobilityServiceProvider;
import com.renriza.at.occapp.framework.providers.ChargingDatabase;
import com.renriza.at.occapp.framework.providers.SingletonDatabaseHelper;
import com.renriza.at.occapp.framework.stationdetails.OccStationFragment;
import com.renriza.at.occapp.framework.transactions.TransactionsListActivity;
import com.renriza.at.occapp.framework.utils.SPH;

import java.lang.reflect.Field;

/**
 * Robolectric creates the application anew for each test in one JVM, where a phone starts a new
 * process: the process-wide state of the last test (the write-once provider, the session, the
 * preferences holder with its context, the datasource's database helper, the screens' shared
 * fields) is set back to what a new process has before the real onCreate runs. The database
 * helper gets one on this test's data directory, so a late thread of the last test can't rebuild
 * the old one.
 */
public class TestTankeWienEnergieApplication extends TankeWienEnergieApplication {

    @Override
    public void onCreate() {
        reset(OCCMobilityServiceProvider.class, "sInstance", null);
        reset(Session.class, "instance", null);
        reset(SPH.class, "instance", null);
        reset(SingletonDatabaseHelper.class, "databaseHelper", new ChargingDatabase(this));
        for (String field : new String[]{"mChargeAction", "currentConnector", "progressDialog"}) {
            reset(OccStationFragment.class, field, null);
        }
        for (String field : new String[]{"dateFrom", "progressDialog", "isUpdatingManually"}) {
            reset(TransactionsListActivity.class, field, null);
        }
        super.onCreate();
    }

    private static void reset(Class<?> type, String field, Object value) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
