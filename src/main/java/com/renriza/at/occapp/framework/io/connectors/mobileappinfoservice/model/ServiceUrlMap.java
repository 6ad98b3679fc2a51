/*
 * Receives the content of the getAllChargingServiceUrls element and keeps the SoapUrlMap parsed
 * from its urlMap child.
 */
package com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Content of the "getAllChargingServiceUrls" element: the provider-to-URL map, element "urlMap".
 */
public class ServiceUrlMap implements KvmSerializable {

	private static final String NAMESPACE = "";

	private SoapUrlMap urlMap;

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
			// Assigns, so a repeated urlMap element replaces the earlier one.
			urlMap = (SoapUrlMap) property;
		}
	}

	@Override
	public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info) {
		if (index == 0) {
			info.type = SoapUrlMap.class;
			info.name = "urlMap";
		}

		info.namespace = NAMESPACE;
	}

	/**
	 * Null when no urlMap element arrived.
	 */
	public SoapUrlMap getUrlMap() {
		return urlMap;
	}
}
