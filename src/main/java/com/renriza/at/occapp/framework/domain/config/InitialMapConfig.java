package com.renriza.at.occapp.framework.domain.config;

/**
 * Map position shown before the user's location is known; it is also the default location.
 */
public class InitialMapConfig {

    private double latitude;
    private double longitude;
    private float zoom;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getZoom() {
        return zoom;
    }
}
