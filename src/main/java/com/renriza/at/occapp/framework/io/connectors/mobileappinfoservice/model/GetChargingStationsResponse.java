/*
 * Receives the getChargingStationsV2 response, whose one chargingStationsV2 element is parsed into
 * a ChargingStationsResponse holding the station list.
 */
package com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Response of getChargingStationsV2: its single "chargingStationsV2" element holds the stations.
 */
public class GetChargingStationsResponse implements KvmSerializable {

	private static final String NAMESPACE = "";

	private ChargingStationsResponse chargingStations;

	@Override
	public Object getProperty(int propertyIndex) {
		return null;
	}

	@Override
	public int getPropertyCount() {
		return 1;
	}

	@Override
	public void setProperty(int index, Object property) {
		if (index == 0) {
			// Assigns the wrapper; the stations themselves are appended inside
			// ChargingStationsResponse.
			chargingStations = (ChargingStationsResponse) property;
		}
	}

	@Override
	public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info) {
		if (index == 0) {
			info.type = ChargingStationsResponse.class;
			info.name = "chargingStationsV2";
		}

		info.namespace = NAMESPACE;
	}

	/**
	 * Null when no chargingStationsV2 element arrived; the stations are reached through its
	 * getChargingStations.
	 */
	public ChargingStationsResponse getChargingStations() {
		return chargingStations;
	}
}
