/*
 * Holds one vehicle model parsed by ksoap2 from a service response: id, manufacturer, name and
 * battery energy capacity in watt-hours, at indices 0 to 3. Values enter only through setProperty
 * and are read through getters, which expose manufacturer as getCarManufacturer and name as
 * getCarSeries.
 */
package com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class VehicleData implements KvmSerializable {

	private static final String NAMESPACE = "";
	
	/**
	 * Primitive fields, so an element absent from the response leaves 0 here rather than null.
	 */
	private long id;
	private String manufacturer;
	private String name;
	private int energyCapacityWh;
	
	@Override
	public Object getProperty(int propertyIndex) {
		return null;
	}

	@Override
	public int getPropertyCount() {
		return 4;
	}

	@Override
	public void setProperty(int index, Object property) {
		// The casts unbox into primitives, so index 0 needs a Long and index 3 an Integer,
		// matching LONG_CLASS and INTEGER_CLASS in getPropertyInfo; a null value at either index
		// throws NullPointerException.
		switch (index) {
		case 0: id = (Long) property; break;
		case 1: manufacturer = (String) property; break;
		case 2: name = (String) property; break;
		case 3: energyCapacityWh = (Integer) property; break;
		}
		
	}

	@Override
	public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info) {
		switch (index) {
		case 0:
			info.type = PropertyInfo.LONG_CLASS;
			info.name = "id";
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "manufacturer";
			break;
		case 2:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "name";
			break;
		case 3:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "energyCapacityWh";
			break;
		}
		
		info.namespace = NAMESPACE;
	}

	public long getId() {
		return id;
	}

	public String getCarManufacturer() {
		return manufacturer;
	}

	public String getCarSeries() {
		return name;
	}

	public int getEnergyCapacityWh() {
		return energyCapacityWh;
	}

}
