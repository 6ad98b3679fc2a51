/*
 * Holds a location name and a connector plug type, both set once by the constructor and only read
 * back through getters.
 */
package com.renriza.at.occapp.framework.transactions.model;

public class TransactionDetails {

	private String locationName;
	private String connectorPlugType;

	public TransactionDetails(String locationName, String connectorPlugType) {
		super();
		this.locationName = locationName;
		this.connectorPlugType = connectorPlugType;
	}

	public String getLocationName() {
		return locationName;
	}

	public String getConnectorPlugType() {
		return connectorPlugType;
	}
}
