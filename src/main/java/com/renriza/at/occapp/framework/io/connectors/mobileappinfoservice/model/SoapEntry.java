/*
 * Parses one key/value pair of the service's URL map. The element named key becomes the provider
 * and the element named value becomes its URL string. SoapUrlMap collects these entries into a
 * provider-to-URL map.
 */
package com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class SoapEntry  implements KvmSerializable {

	private static final String NAMESPACE = "";
	
	private SoapChargingStationProvider provider;
	private String url;
	
	@Override
	public Object getProperty(int propertyIndex) {
		return null;
	}

	@Override
	public int getPropertyCount() {
		return 2;
	}

	@Override
	public void setProperty(int index, Object property) {
		switch (index) {
		case 0: provider = (SoapChargingStationProvider) property; break;
		case 1: url = (String) property; break;
		}
		
	}

	@Override
	public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info) {
		// Wire names key and value map to the fields provider and url; the indices here must stay
		// paired with setProperty.
		switch (index) {
		case 0:
			info.type = SoapChargingStationProvider.class;
			info.name = "key";
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "value";
			break;
		}
		
		info.namespace = NAMESPACE;
	}

	public SoapChargingStationProvider getProvider() {
		return provider;
	}

	public String getUrl() {
		return url;
	}
}
