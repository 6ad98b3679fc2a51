package com.google.android.gms.maps.model;

import java.util.Collection;

/**
 * Stand-in for a marker on the Maps SDK's map. It lives in the map's marker collection until
 * removed. Nothing is drawn, so no info window shows. Equality is identity.
 */
public final class Marker {
    private final Collection<Marker> map;
    private final LatLng position;
    private final String title;
    private BitmapDescriptor icon;

    public Marker(MarkerOptions options, Collection<Marker> map) {
        this.map = map;
        position = options.getPosition();
        title = options.getTitle();
        icon = options.getIcon();
        map.add(this);
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void showInfoWindow() {
    }

    public void remove() {
        map.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
