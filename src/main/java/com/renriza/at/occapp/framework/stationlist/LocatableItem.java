package com.renriza.at.occapp.framework.stationlist;

/**
 * Base of everything that can be shown at a place on the map and in the station list: stations and
 * geocoding results. Items sort by their distance to the user, nearest first.
 */
public abstract class LocatableItem implements Comparable<LocatableItem> {

	protected long id;
	private Double latitude;
	private Double longitude;
	private String address;
	private String locationName;
	/**
	 * Distance to the user in metres; 0 until it is set.
	 */
	private int distance;

	protected LocatableItem() {
	}

	protected LocatableItem( long id, double latitude, double longitude, String address, String locationName ) {
		this.id = id;
		this.latitude = latitude;
		this.longitude = longitude;
		this.address = address;
		this.locationName = locationName;
	}

	/**
	 * Null until a latitude is set, e.g. for a geocoding result without coordinates.
	 */
	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude( double latitude ) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude( double longitude ) {
		this.longitude = longitude;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress( String address ) {
		this.address = address;
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName( String locationName ) {
		this.locationName = locationName;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance( int distance ) {
		this.distance = distance;
	}

	@Override
	public int compareTo( LocatableItem other ) {
		return Integer.compare( distance, other.distance );
	}
}
