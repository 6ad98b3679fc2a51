package com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Owner of a charging station ("owner" element). The app reads none of its details, so it has no
 * properties and the children of the element are skipped.
 */
public class ChargingStationOwner implements KvmSerializable {

	public ChargingStationOwner() {
	}

	@Override
	public Object getProperty(int propertyIndex) {
		return null;
	}

	@Override
	public int getPropertyCount() {
		return 0;
	}

	@Override
	public void setProperty(int index, Object property) {
	}

	@Override
	public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info) {
	}
}
