/*
 * Receives the getAllChargingServiceUrls response and keeps the ServiceUrlMap it contains, which
 * in turn holds the SoapUrlMap.
 */
package com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Response of getAllChargingServiceUrls: its single "getAllChargingServiceUrls" element holds the
 * URL map.
 */
public class GetAllChargingServiceUrlsResponse implements KvmSerializable {

	private static final String NAMESPACE = "";

	private ServiceUrlMap serviceUrlMap;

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
		// Only index 0 is stored; a later element with the same name replaces the earlier map.
		if (index == 0) {
			serviceUrlMap = (ServiceUrlMap) property;
		}
	}

	@Override
	public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info) {
		if (index == 0) {
			info.type = ServiceUrlMap.class;
			info.name = "getAllChargingServiceUrls";
		}

		info.namespace = NAMESPACE;
	}

	/**
	 * Null when the response had no such element.
	 */
	public ServiceUrlMap getGetAllChargingServiceUrls() {
		return serviceUrlMap;
	}
}
