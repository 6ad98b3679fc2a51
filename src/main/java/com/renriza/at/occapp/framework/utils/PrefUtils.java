/*
 * Persists app state in Android SharedPreferences through static helpers: a search radius, three
 * stored locations, a stations-loaded flag, an installed database version, a latest station data
 * stamp and a first-run flag. All of them turn a null Context into a no-op or a fallback value
 * rather than an exception, and most reach the default preferences file through
 * getSharedPreferences. Coordinates are kept as the raw long bits of their doubles, because
 * SharedPreferences has no double type, and are rebuilt into Location objects on read. Saving a
 * non-null last update location also overwrites the last distance update location with the same
 * fix.
 */
package com.renriza.at.occapp.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Manages the essential shared preferences.
 */
public class PrefUtils {
    public static final String PREFS_NAME = "tanke_shared_prefs";

    /**
     * Fallback radius that getSearchRadius returns when no value is stored or the Context is null.
     */
    private static final int DEFAULT_SEARCH_RADIUS = 500;
    private static final String SEARCH_RADIUS = "radius";
    /**
     * Plain last location keys; unlike the two groups below, no fix time is stored with them.
     */
    private static final String LAST_LOCATION_LAT = "last_location_lat";
    private static final String LAST_LOCATION_LON = "last_location_lon";
    private static final String LAST_UPDATE_LOCATION_LAT = "last_update_location_lat";
    private static final String LAST_UPDATE_LOCATION_LON = "last_update_location_lon";
    private static final String LAST_UPDATE_LOCATION_TIME = "last_update_location_time";
    /**
     * Distance update marker, written by setLastDistanceUpdateLocation and also by every non-null
     * setLastUpdateLocation.
     */
    private static final String LAST_DISTANCE_UPDATE_LOCATION_LAT = "last_distance_update_location_lat";
    private static final String LAST_DISTANCE_UPDATE_LOCATION_LON = "last_distance_update_location_lon";
    private static final String LAST_DISTANCE_UPDATE_LOCATION_TIME = "last_distance_update_location_time";
    private static final String HAS_LOADED_ALL_STATIONS = "loaded_all_stations";
    private static final String INSTALLED_DATABASE_VERSION = "installed_database_version";
    private static final String STATION_LATEST_DATA_UPDATE = "stationLatestDataUpdate";
    private static final String DID_EVER_RUN = "didEverRun";

    /**
     * Provider name given to every Location rebuilt from preferences, so getProvider on such an
     * object returns this string rather than a real provider.
     */
    private static final String CONSTRUCTED_LOCATION_PROVIDER = "CONSTRUCTED_LOCATION_PROVIDER";

    /**
     * Returns the app's default SharedPreferences, or null with a warning in the log when the
     * Context is null; every caller checks for null before use.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        if (context == null) {
            Log.w(PrefUtils.class.getSimpleName(), "context is null");
            return null;
        }
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void setLastUpdateLocation(Context context, Location location) {
        SharedPreferences prefs = getSharedPreferences(context);
        if (prefs == null) {
            return;
        }

        // A null location resets the three keys to Long.MIN_VALUE, the same value the getters use
        // as their default, so a reset reads back like an entry that was never stored. Only the
        // update keys are reset here; the distance keys keep their values.
        if (location == null) {
            prefs.edit()
                    .putLong(LAST_UPDATE_LOCATION_LAT, Long.MIN_VALUE)
                    .putLong(LAST_UPDATE_LOCATION_LON, Long.MIN_VALUE)
                    .putLong(LAST_UPDATE_LOCATION_TIME, Long.MIN_VALUE)
                    .apply();
        } else {
            // doubleToLongBits keeps full double precision, which storing the coordinates as float
            // preferences would lose.
            prefs.edit()
                    .putLong(LAST_UPDATE_LOCATION_LAT, Double.doubleToLongBits(location.getLatitude()))
                    .putLong(LAST_UPDATE_LOCATION_LON, Double.doubleToLongBits(location.getLongitude()))
                    .putLong(LAST_UPDATE_LOCATION_TIME, location.getTime())
                    .apply();

            // Keeps the distance marker in step with each non-null update; this is a second,
            // separate apply on the same preferences.
            setLastDistanceUpdateLocation(context, location);
        }
    }

    /**
     * Returns a filled Location whenever the Context is non-null: with nothing stored, the bits of
     * Long.MIN_VALUE decode to latitude and longitude -0.0 and the time is Long.MIN_VALUE, so an
     * empty entry is recognised by its time, not by null.
     */
    public static Location getLastUpdateLocation(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        if (prefs == null) {
            return null;
        }

        double lat = Double.longBitsToDouble(prefs.getLong(LAST_UPDATE_LOCATION_LAT, Long.MIN_VALUE));
        double lon = Double.longBitsToDouble(prefs.getLong(LAST_UPDATE_LOCATION_LON, Long.MIN_VALUE));
        long time = prefs.getLong(LAST_UPDATE_LOCATION_TIME, Long.MIN_VALUE);

        Location location = new Location(CONSTRUCTED_LOCATION_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(time);
        return location;
    }

    /**
     * Same storage layout as setLastUpdateLocation but for the distance keys, and it writes
     * nothing else; a null location resets the three keys to Long.MIN_VALUE.
     */
    public static void setLastDistanceUpdateLocation(Context context, Location location) {
        SharedPreferences prefs = getSharedPreferences(context);
        if (prefs == null) {
            return;
        }

        if (location == null) {
            prefs.edit()
                    .putLong(LAST_DISTANCE_UPDATE_LOCATION_LAT, Long.MIN_VALUE)
                    .putLong(LAST_DISTANCE_UPDATE_LOCATION_LON, Long.MIN_VALUE)
                    .putLong(LAST_DISTANCE_UPDATE_LOCATION_TIME, Long.MIN_VALUE)
                    .apply();
        } else {
            prefs.edit()
                    .putLong(LAST_DISTANCE_UPDATE_LOCATION_LAT, Double.doubleToLongBits(location.getLatitude()))
                    .putLong(LAST_DISTANCE_UPDATE_LOCATION_LON, Double.doubleToLongBits(location.getLongitude()))
                    .putLong(LAST_DISTANCE_UPDATE_LOCATION_TIME, location.getTime())
                    .apply();
        }
    }

    /**
     * Mirrors getLastUpdateLocation: with nothing stored it still returns a Location at -0.0, -0.0
     * with time Long.MIN_VALUE.
     */
    public static Location getLastDistanceUpdateLocation(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        if (prefs == null) {
            return null;
        }

        double lat = Double.longBitsToDouble(prefs.getLong(LAST_DISTANCE_UPDATE_LOCATION_LAT, Long.MIN_VALUE));
        double lon = Double.longBitsToDouble(prefs.getLong(LAST_DISTANCE_UPDATE_LOCATION_LON, Long.MIN_VALUE));
        long time = prefs.getLong(LAST_DISTANCE_UPDATE_LOCATION_TIME, Long.MIN_VALUE);

        Location location = new Location(CONSTRUCTED_LOCATION_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(time);
        return location;
    }

    /**
     * With no stored radius or a null Context this yields 500.
     */
    public static int getSearchRadius(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        return prefs != null ? prefs.getInt(SEARCH_RADIUS, DEFAULT_SEARCH_RADIUS) : DEFAULT_SEARCH_RADIUS;
    }

    /**
     * Stores coordinates only and drops the fix time; a null location leaves the existing entry
     * untouched instead of clearing it.
     */
    public static void setLastLocation(Context context, Location location) {
        SharedPreferences prefs = getSharedPreferences(context);
        if (prefs != null && location != null) {
            prefs.edit()
                    .putLong(LAST_LOCATION_LAT, Double.doubleToLongBits(location.getLatitude()))
                    .putLong(LAST_LOCATION_LON, Double.doubleToLongBits(location.getLongitude()))
                    .apply();
        }
    }

    public static Location getLastLocation(Context context) {
        Location ret = null;
        SharedPreferences prefs = getSharedPreferences(context);
        // Unlike the other location getters, this returns null until both coordinates have been
        // stored, so the Long.MIN_VALUE defaults below are never actually used.
        if (prefs != null && prefs.contains(LAST_LOCATION_LAT) && prefs.contains(LAST_LOCATION_LON)) {
            double lat = Double.longBitsToDouble(prefs.getLong(LAST_LOCATION_LAT, Long.MIN_VALUE));
            double lon = Double.longBitsToDouble(prefs.getLong(LAST_LOCATION_LON, Long.MIN_VALUE));

            ret = new Location(CONSTRUCTED_LOCATION_PROVIDER);
            ret.setLatitude(lat);
            ret.setLongitude(lon);
        }
        return ret;
    }

    public static boolean hasLoadedAllStations(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        // False when the flag was never set or the Context is null.
        return prefs != null && prefs.getBoolean(HAS_LOADED_ALL_STATIONS, false);
    }

    public static void setLoadedAllStations(Context context, boolean loaded) {
        SharedPreferences prefs = getSharedPreferences(context);
        if (prefs == null) {
            return;
        }
        prefs.edit().putBoolean(HAS_LOADED_ALL_STATIONS, loaded).apply();
    }

    public static int getLastInstalledDatabaseVersion(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        // -1 means no database version was recorded or the Context is null.
        return prefs != null ? prefs.getInt(INSTALLED_DATABASE_VERSION, -1) : -1;
    }

    public static void setLastInstalledDatabaseVersion(Context context, int version) {
        SharedPreferences prefs = getSharedPreferences(context);
        if (prefs == null) {
            return;
        }
        prefs.edit().putInt(INSTALLED_DATABASE_VERSION, version).apply();
    }

    public static void setStationLatestDataUpdate(Context context, int date) {
        SharedPreferences prefs = getSharedPreferences(context);
        // Zero and negative values are dropped, so the getter's -1 can only mean nothing was
        // stored or the Context was null.
        if (prefs != null && date > 0) {
            prefs.edit().putInt(STATION_LATEST_DATA_UPDATE, date).apply();
            Log.d("StationsUpdate", "storing new latest data update " + date);
        }
    }

    public static int getStationLatestDataUpdate(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        return prefs != null ? prefs.getInt(STATION_LATEST_DATA_UPDATE, -1) : -1;
    }

    public static void setDidEverRun(Context context, boolean didEverRun) {
        if (context == null) {
            return;
        }
        // This flag lives in a separate private preferences file named PREFERENCE, not in the
        // default file the rest of this class uses.
        SharedPreferences prefs = context.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
        if (prefs == null) {
            return;
        }
        prefs.edit().putBoolean(DID_EVER_RUN, false).apply();
    }

    public static boolean didEverRun(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences prefs = context.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
        if (prefs == null) {
            return false;
        }
        // An absent key reads as true.
        return prefs.getBoolean(DID_EVER_RUN, true);
    }

}
