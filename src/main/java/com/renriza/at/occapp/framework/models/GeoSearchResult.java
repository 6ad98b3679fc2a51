package com.renriza.at.occapp.framework.models;

import com.renriza.at.occapp.framework.stationlist.LocatableItem;

/**
 * A place found by geocoding the quick search input, shown beside the matching stations.
 */
public class GeoSearchResult extends LocatableItem {

	private String zip;

	public void setZip( String zip ) {
		this.zip = zip;
	}
}
