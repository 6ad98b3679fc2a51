/*
 * Names a charging-station provider by country code and name, at indices 0 and 1, for ksoap2
 * serialization. It goes out inside SoapFilter requests through getProperty, and it is parsed as
 * the key of a SoapEntry through setProperty. id is never serialized and is set and read only
 * through its accessors.
 */
package com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class SoapChargingStationProvider implements KvmSerializable {

	private static final String NAMESPACE = "";

	private String countryCode;
	private String name;
	
	/**
	 * Not part of the property set, so SOAP parsing never fills it.
	 */
	private String id;
	
	
	public SoapChargingStationProvider(){ 
		
	}
	
	public SoapChargingStationProvider(String countryCode, String name) {
		this.countryCode = countryCode;
		this.name = name;
	}
	
	@Override
	public Object getProperty(int propertyIndex) {
		// Supplies values when the object is written out; any index other than 0 or 1 yields null.
		switch (propertyIndex) {
		case 0: return countryCode;
		case 1: return name;
		default: return null;
		}
	}

	@Override
	public void setProperty(int index, Object paramObject) {
		switch (index) {
		case 0: countryCode = (String) paramObject; break;
		case 1: name = (String) paramObject; break;
		}
	}

	@Override
	public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info) {
		switch (index) {
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "countryCode";
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "name";
			break;
		}
		
		info.namespace = NAMESPACE;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getId()
	{
		return id;
	}
	
	public void setId( String id )
	{
		this.id = id;
	}

	
	/**
	 * Counting only two properties keeps id off the wire in both directions.
	 */
	@Override
	public int getPropertyCount() {
		return 2;
	}

}
