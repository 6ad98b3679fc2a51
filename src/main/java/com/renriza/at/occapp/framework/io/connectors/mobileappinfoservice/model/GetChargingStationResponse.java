/*
 * Receives the getChargingStation response and keeps the single SoapChargingStation it contains.
 */
package com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Response of getChargingStation: its single "chargingStation" element.
 */
public class GetChargingStationResponse implements KvmSerializable {

	private static final String NAMESPACE = "";

	private SoapChargingStation chargingStation;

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
			// Assigns rather than appends, so only the last chargingStation element is kept.
			chargingStation = (SoapChargingStation) property;
		}
	}

	@Override
	public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info) {
		if (index == 0) {
			// The declared class matches the cast in setProperty.
			info.type = SoapChargingStation.class;
			info.name = "chargingStation";
		}

		info.namespace = NAMESPACE;
	}

	/**
	 * Null when the response had no chargingStation element.
	 */
	public SoapChargingStation getChargingStation() {
		return chargingStation;
	}
}
