/*
 * Reads the current battery state from the sticky battery-changed broadcast and returns either a
 * charging flag or the charge as a fraction.
 */
package com.renriza.at.occapp.framework.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryUtils {

    public static boolean isCharging(final Context context) {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver only returns the last sticky battery intent. It does not
        // subscribe to later updates.
        Intent intent = context.getApplicationContext().registerReceiver(null, ifilter);
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery on power also counts as charging.
        return (status == BatteryManager.BATTERY_STATUS_CHARGING) ||
                (status == BatteryManager.BATTERY_STATUS_FULL);
    }

    public static float getBatteryLevel(final Context context) {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = context.getApplicationContext().registerReceiver(null, ifilter);

        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Float division gives a fraction, not a percentage: level 45 over scale 100 yields 0.45.
        float batteryPct = level / (float)scale;
        return batteryPct;
    }
}
