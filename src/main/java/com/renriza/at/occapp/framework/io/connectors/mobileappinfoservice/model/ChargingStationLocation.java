/*
 * Receives the name and info text of a charging station's location from a ksoap2 response;
 * getPropertyInfo and setProperty use the same two indices.
 */
package com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Location description of a charging station: name (0) and info (1).
 */
public class ChargingStationLocation implements KvmSerializable {

	private static final String NAMESPACE = "";

	private String name;
	private String info;

	public ChargingStationLocation() {
	}

	@Override
	public Object getProperty(int propertyIndex) {
		return null;
	}

	@Override
	public int getPropertyCount() {
		// Matches the two indices in getPropertyInfo and setProperty.
		return 2;
	}

	@Override
	public void setProperty(int index, Object property) {
		switch (index) {
		// A nil element stores null, since the String cast accepts null.
		case 0: name = (String) property; break;
		case 1: info = (String) property; break;
		}
	}

	@Override
	public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info) {
		switch (index) {
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "name";
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "info";
			break;
		}

		// Set after the switch, so it applies to any index.
		info.namespace = NAMESPACE;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
