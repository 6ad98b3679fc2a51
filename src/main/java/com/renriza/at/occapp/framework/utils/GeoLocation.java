package com.renriza.at.occapp.framework.utils;

import android.location.Location;

/**
 * A point on the earth, seen as a sphere, kept in radians.
 */
public class GeoLocation {

    private static final double EARTH_RADIUS_METERS = 6371010;
    private static final double MIN_LAT = Math.toRadians(-90);
    private static final double MAX_LAT = Math.toRadians(90);
    private static final double MIN_LON = Math.toRadians(-180);
    private static final double MAX_LON = Math.toRadians(180);

    private final double radLat;
    private final double radLon;

    private GeoLocation(double radLat, double radLon) {
        this.radLat = radLat;
        this.radLon = radLon;
    }

    public double getLatitudeInDegrees() {
        return Math.toDegrees(radLat);
    }

    public double getLongitudeInDegrees() {
        return Math.toDegrees(radLon);
    }

    /**
     * Corners of the smallest latitude/longitude box that holds every point within the distance
     * of the center: [south-west, north-east]. When the box crosses the 180th meridian the west
     * longitude is larger than the east one. When it reaches a pole, it spans all longitudes.
     *
     * @param center   center of the circle
     * @param distance radius in metres
     */
    public static GeoLocation[] getBoundingCoords(Location center, int distance) {
        double lat = Math.toRadians(center.getLatitude());
        double lon = Math.toRadians(center.getLongitude());
        // angular distance on the great circle
        double radDist = distance / EARTH_RADIUS_METERS;

        double minLat = lat - radDist;
        double maxLat = lat + radDist;
        double minLon;
        double maxLon;
        if (minLat > MIN_LAT && maxLat < MAX_LAT) {
            double deltaLon = Math.asin(Math.sin(radDist) / Math.cos(lat));
            minLon = lon - deltaLon;
            if (minLon < MIN_LON) {
                minLon += 2d * Math.PI;
            }
            maxLon = lon + deltaLon;
            if (maxLon > MAX_LON) {
                maxLon -= 2d * Math.PI;
            }
        } else {
            // a pole lies inside the circle
            minLat = Math.max(minLat, MIN_LAT);
            maxLat = Math.min(maxLat, MAX_LAT);
            minLon = MIN_LON;
            maxLon = MAX_LON;
        }
        return new GeoLocation[]{new GeoLocation(minLat, minLon), new GeoLocation(maxLat, maxLon)};
    }
}
