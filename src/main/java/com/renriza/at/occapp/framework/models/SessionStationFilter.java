/*
 * Holds the connector type keys and station filter keys chosen for a session and reports whether
 * any filter is active.
 */
package com.renriza.at.occapp.framework.models;

import com.renriza.at.occapp.framework.dataaccess.model.Item;

import java.util.Set;

/**
 * Model representing session based stations filters.
 */
public class SessionStationFilter extends Item {

	private final Set<String> filterConnectorKeys;
	private final Set<String> stationFilterKeys;

	/**
	 * Stores both sets as given, null allowed; the has methods treat a null set and an empty set
	 * alike as no filter.
	 */
	public SessionStationFilter( Set<String> filterConnectorKeys, Set<String> stationFilterKeys ) {
		this.filterConnectorKeys = filterConnectorKeys;
		this.stationFilterKeys = stationFilterKeys;
	}

	public Set<String> getFilterConnectorKeys() {
		return filterConnectorKeys;
	}

	public Set<String> getStationFilterKeys() {
		return stationFilterKeys;
	}

	/**
	 * True when either set holds at least one key.
	 */
	public boolean hasFilter() {
		return hasConnectorTypeFilter() || hasStationFilter();
	}

	public boolean hasStationFilter() {
		return stationFilterKeys != null && !stationFilterKeys.isEmpty();
	}

	public boolean hasConnectorTypeFilter() {
		return filterConnectorKeys != null && !filterConnectorKeys.isEmpty();
	}
}
