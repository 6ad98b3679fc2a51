package com.renriza.at.occapp.framework.models;

import android.location.Location;

/**
 * Center and radius of a station update. The radius is in metres for the OCC info service and in
 * kilometres for the EVSE POI service.
 */
public class StationsUpdateRequest {

	private final Location location;
	private final int radius;

	public StationsUpdateRequest( Location location, int radius ) {
		this.location = location;
		this.radius = radius;
	}

	public Location getLocation() {
		return location;
	}

	public int getRadius() {
		return radius;
	}
}
