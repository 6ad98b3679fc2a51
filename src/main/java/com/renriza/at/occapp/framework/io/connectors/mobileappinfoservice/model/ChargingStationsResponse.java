package com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * The stations of a getChargingStationsV2 response: each repeated "chargingStationV2" element is
 * appended, in document order. The list is modifiable (invisible stations are removed from it).
 */
public class ChargingStationsResponse implements KvmSerializable {

	private static final String NAMESPACE = "";

	private List<SoapChargingStation> chargingStations = new ArrayList<SoapChargingStation>();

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
			chargingStations.add((SoapChargingStation) property);
		}
	}

	@Override
	public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info) {
		if (index == 0) {
			info.type = SoapChargingStation.class;
			info.name = "chargingStationV2";
		}

		info.namespace = NAMESPACE;
	}

	public List<SoapChargingStation> getChargingStations() {
		return chargingStations;
	}
}
