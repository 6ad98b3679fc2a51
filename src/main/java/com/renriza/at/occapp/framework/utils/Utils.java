/*
 * Small static helpers for the UI and location checks: toast display with optional repetition and
 * string formatting, tests of whether location can be used on the device, and an email address
 * format check.
 */
package com.renriza.at.occapp.framework.utils;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    /**
     * Shows the same toast times in a row through the single-shot overload; zero or a negative
     * count shows nothing.
     */
    public static void showShortToast(Context context, int stringId, int times, Object... formatArgs) {
        if (times <= 0) {
            return;
        }
        for (int i = 0; i < times; i++) {
            showShortToast(context, stringId, formatArgs);
        }
    }

    public static void showShortToast(Context context, int stringId, Object... formatArgs) {
        if (context == null) {
            return;
        }
        // An empty argument array shows the string resource as is; any other array, null included,
        // goes through getString formatting.
        if (formatArgs != null && formatArgs.length == 0) {
            Toast toast = Toast.makeText(context, stringId, Toast.LENGTH_SHORT);
            toast.show();
        } else {
            String formatString = context.getResources().getString(stringId, formatArgs);
            Toast toast = Toast.makeText(context, formatString, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public static void showLongToast(Context context, int stringId, int times, Object... formatArgs) {
        if (times <= 0) {
            return;
        }
        for (int i = 0; i < times; i++) {
            showLongToast(context, stringId, formatArgs);
        }
    }

    /**
     * Same branching as showShortToast, only with the long toast duration.
     */
    public static void showLongToast(Context context, int stringId, Object... formatArgs) {
        if (context == null) {
            return;
        }
        if (formatArgs != null && formatArgs.length == 0) {
            Toast toast = Toast.makeText(context, stringId, Toast.LENGTH_LONG);
            toast.show();
        } else {
            String formatString = context.getResources().getString(stringId, formatArgs);
            Toast toast = Toast.makeText(context, formatString, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    public static boolean hasEnabledLocationProvider(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Requires a non-null context. True if at least one provider other than the passive one is enabled.
        List<String> providers = lm.getProviders(true);
        // Example: enabled [gps, passive] gives 2 > 1, true; [passive] alone gives 1 > 1, false;
        // [network] gives 1 > 0, true.
        return providers.size() > (providers.contains(LocationManager.PASSIVE_PROVIDER) ? 1 : 0);
    }

    public static boolean checkLocationSettings(Context context) {
        if (Build.VERSION.SDK_INT >= 19) {
            int locationMode = 0;

            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            // Only high accuracy mode passes; battery saving and sensors-only modes return false.
            return locationMode != Settings.Secure.LOCATION_MODE_OFF && locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;

        } else {
            // the location mode setting only exists since API 19, so older devices always pass
            return true;
        }
    }

    /**
     * Requires a non-passive enabled provider and, on API 19 and later, high accuracy mode; the
     * provider check runs first and needs a non-null Context.
     */
    public static boolean isLocationServicesAvailable(Context context) {
        return hasEnabledLocationProvider(context) && checkLocationSettings(context);
    }

    public static boolean isValidEmailAddress(String emailAddress) {
        final String emailRegex = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
        Pattern pattern = Pattern.compile(emailRegex);
        Matcher matcher = pattern.matcher(emailAddress);
        return matcher.matches();
    }
}
