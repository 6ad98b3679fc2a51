/*
 * Receives a charging station's address from a ksoap2 response. getPropertyInfo declares the four
 * string elements by index, and setProperty stores each parsed value under the same index; the
 * getters and setters then expose the fields.
 */
package com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Address of a charging station: countryCode (0), zipCode (1), city (2) and street (3).
 */
public class SoapAddress implements KvmSerializable {

	private static final String NAMESPACE = "";

	private String countryCode;
	private String zipCode;
	private String city;
	private String street;

	public SoapAddress() {
	}

	@Override
	public Object getProperty(int propertyIndex) {
		return null;
	}

	@Override
	public int getPropertyCount() {
		// Must match the four indices, 0 to 3, used in setProperty and getPropertyInfo; a larger
		// count would ask for property info that the switch does not fill.
		return 4;
	}

	@Override
	public void setProperty(int index, Object property) {
		switch (index) {
		// Each case casts to String, so a nil element stores null, and an unknown index changes
		// nothing.
		case 0: countryCode = (String) property; break;
		case 1: zipCode = (String) property; break;
		case 2: city = (String) property; break;
		case 3: street = (String) property; break;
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
			info.name = "zipCode";
			break;
		case 2:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "city";
			break;
		case 3:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "street";
			break;
		}

		// Set after the switch, so every index gets it, even one the switch does not name.
		info.namespace = NAMESPACE;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}
}
