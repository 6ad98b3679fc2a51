/*
 * Receives the getVehicleData response and gathers every vehicleData element into one list.
 */
package com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Response of getVehicleData: each repeated "vehicleData" element is appended, in document order.
 */
public class GetVehicleDataResponse implements KvmSerializable {

	private static final String NAMESPACE = "";

	/**
	 * Starts empty, so setProperty can append without a null check; it stays empty when no
	 * vehicleData element arrives.
	 */
	private List<VehicleData> vehicleData = new ArrayList<VehicleData>();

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
			// Appends, so two vehicleData elements give two entries; the count of one in
			// getPropertyCount is the number of element names, not of entries.
			vehicleData.add((VehicleData) property);
		}
	}

	@Override
	public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info) {
		if (index == 0) {
			info.type = VehicleData.class;
			info.name = "vehicleData";
		}

		info.namespace = NAMESPACE;
	}
}
