/*
 * Lazily creates one ChargingDatabase on the first call and returns that same instance afterwards,
 * ignoring any later context.
 */
package com.renriza.at.occapp.framework.providers;

import android.content.Context;

public class SingletonDatabaseHelper {

    private static ChargingDatabase databaseHelper;

    public static ChargingDatabase getDatabaseHelper(Context context) {
        if (databaseHelper == null) {
            databaseHelper = new ChargingDatabase(context);
        }
        return databaseHelper;
    }
}
