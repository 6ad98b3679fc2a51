package com.google.maps.android;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for android-maps-utils' spherical geometry (only the destination point).
 */
public class SphericalUtil {
    static final double EARTH_RADIUS = 6371009;

    /**
     * The point reached by going distance meters from `from` along a great circle with the given
     * initial heading (degrees clockwise from north).
     */
    public static LatLng computeOffset(LatLng from, double distance, double heading) {
        double angle = distance / EARTH_RADIUS;
        double bearing = Math.toRadians(heading);
        double lat = Math.toRadians(from.latitude);
        double lng = Math.toRadians(from.longitude);
        double sinLat = Math.sin(lat) * Math.cos(angle) + Math.cos(lat) * Math.sin(angle) * Math.cos(bearing);
        double dLng = Math.atan2(Math.sin(bearing) * Math.sin(angle) * Math.cos(lat), Math.cos(angle) - Math.sin(lat) * sinLat);
        return new LatLng(Math.toDegrees(Math.asin(sinLat)), Math.toDegrees(lng + dLng));
    }
}
