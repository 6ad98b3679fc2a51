/*
 * Reports whether the device has a connected active network. It also switches the
 * ConnectivityChangedReceiver component on or off through PackageManager, so the receiver gets
 * broadcasts only while it is enabled. DONT_KILL_APP keeps the running process alive when the
 * setting changes.
 */
package com.renriza.at.occapp.framework.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renriza.at.occapp.framework.receivers.ConnectivityChangedReceiver;

public class ConnectivityUtils {

    public static boolean isConnected(final Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Having no active network, as in airplane mode, gives null, which counts as offline.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static void enableConnectivityChangedReceiver(final Context context) {
        ComponentName receiver = new ComponentName(context, ConnectivityChangedReceiver.class);
        PackageManager pm = context.getPackageManager();
        // Checking first avoids rewriting a state that is already enabled.
        if (pm.getComponentEnabledSetting(receiver) !=
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    public static void disableConnectivityChangedReceiver(final Context context) {
        ComponentName receiver = new ComponentName(context, ConnectivityChangedReceiver.class);
        PackageManager pm = context.getPackageManager();
        if (pm.getComponentEnabledSetting(receiver) ==
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            // This resets the component to its default state, so it then follows its manifest
            // setting rather than being forced off.
            pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                    PackageManager.DONT_KILL_APP);
        }
    }
}
