/*
 * Receives the getChargingServiceUrl response and keeps its one chargingServiceUrl string.
 */
package com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Response of getChargingServiceUrl: the charging service URL of one provider, element
 * "chargingServiceUrl".
 */
public class GetChargingServiceUrlResponse implements KvmSerializable {

	private static final String NAMESPACE = "";

	private String chargingServiceUrl;

	@Override
	public Object getProperty(int propertyIndex) {
		return null;
	}

	@Override
	public int getPropertyCount() {
		// One index, matching the single element declared in getPropertyInfo.
		return 1;
	}

	@Override
	public void setProperty(int index, Object property) {
		if (index == 0) {
			// A nil element stores null; any other index passed in is ignored.
			chargingServiceUrl = (String) property;
		}
	}

	@Override
	public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info) {
		if (index == 0) {
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "chargingServiceUrl";
		}

		info.namespace = NAMESPACE;
	}

	/**
	 * Null when the element was missing or nil.
	 */
	public String getChargingServiceUrl() {
		return chargingServiceUrl;
	}
}
