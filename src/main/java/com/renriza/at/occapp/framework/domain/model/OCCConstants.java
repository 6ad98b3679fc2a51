/*
 * Holds fixed timing, distance and radius limits for station loading and location updates. The
 * three radius fields are computed at class initialization by asking the registered provider
 * whether station info comes over the EVSE POI service, so OCCMobilityServiceProvider.set must run
 * first; otherwise getInstance returns null and initialization fails.
 */
package com.renriza.at.occapp.framework.domain.model;

public class OCCConstants {

    public static final int ALL_STATIONS_LOAD_DELAY = 5000;
    /**
     * 24 × 60 × 60 × 1000 = 86400000, computed in int without overflow and then widened to long.
     */
    public static final long STATIONS_UPDATE_MIN_TIME = 24 * 60 * 60 * 1000;
    public static final int STATIONS_UPDATE_MIN_DISTANCE = 30 * 1000;

    public static final long PASSIVE_STATIONS_UPDATE_MIN_TIME = 24 * 60 * 60 * 1000;
    public static final int PASSIVE_STATIONS_UPDATE_MIN_DISTANCE = 45 * 1000;
    private static final int STATIONS_UPDATE_MIN_RADIUS_VALUE = 500;

    private static final int STATIONS_UPDATE_MAX_RADIUS_VALUE = 500;
    private static final int STATIONS_RADIUS_ALL_STATIONS_VALUE = 50000;

    // Radii are a thousand times larger when station info does not come from the EVSE POI service
    public static final int STATIONS_UPDATE_MIN_RADIUS = OCCMobilityServiceProvider.getInstance().infoServiceOverEVSEPOI() ? STATIONS_UPDATE_MIN_RADIUS_VALUE : STATIONS_UPDATE_MIN_RADIUS_VALUE*1000;
    /**
     * Fixed once at class initialization, so a provider change afterwards has no effect; with the
     * EVSE POI flag false this is 500 × 1000 = 500000.
     */
    public static final int STATIONS_UPDATE_MAX_RADIUS = OCCMobilityServiceProvider.getInstance().infoServiceOverEVSEPOI() ? STATIONS_UPDATE_MAX_RADIUS_VALUE : STATIONS_UPDATE_MAX_RADIUS_VALUE*1000;
    public static final int STATIONS_RADIUS_ALL_STATIONS = OCCMobilityServiceProvider.getInstance().infoServiceOverEVSEPOI() ? STATIONS_RADIUS_ALL_STATIONS_VALUE : STATIONS_RADIUS_ALL_STATIONS_VALUE*1000;


    public static final long MIN_TIME = 3 * 60 * 1000; //Millis
    public static final int MIN_DISTANCE = 100; //Meters

    public static final long PASSIVE_MIN_TIME = 24 * 60 * 60 * 1000; //Millis
    public static final int PASSIVE_MIN_DISTANCE = 500; //Meters

    public static final int GEO_CODER_SEARCH_MAX_RESULTS = 5;




}
