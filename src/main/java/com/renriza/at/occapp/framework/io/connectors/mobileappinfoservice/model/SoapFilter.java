/*
 * Builds the filter sent to the service: two latitude/longitude pairs plus any number of
 * providers, exposed to ksoap2 through KvmSerializable. The index space varies with n, the current
 * provider count. Indices 0 to n-1 address providers, and n to n+3 address latitude1, longitude1,
 * latitude2 and longitude2 in that order. Every property method recomputes n from the list on each
 * call, so the list must not change while the object is being serialized.
 */
package com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class SoapFilter implements KvmSerializable {
	
	private static final String NAMESPACE = "";

	private Double latitude1;
	private Double longitude1;
	private Double latitude2;
	private Double longitude2;
	
	/**
	 * Starts empty, so an object from the no-arg constructor has exactly four properties, the
	 * coordinates.
	 */
	private List<SoapChargingStationProvider> chargingStationProviders = new ArrayList<SoapChargingStationProvider>();
	
	
	public SoapFilter() {
	}
	
	/**
	 * Stores the caller's list reference rather than a copy; it must not be null, since every
	 * property method calls size on it.
	 */
	public SoapFilter(Double latitude1, Double longitude1, Double latitude2, Double longitude2, List<SoapChargingStationProvider> chargingStationProviders) {
		this.latitude1 = latitude1;
		this.longitude1 = longitude1;
		this.latitude2 = latitude2;
		this.longitude2 = longitude2;
		this.chargingStationProviders = chargingStationProviders;
	}
	
	private int getChargingStationProvidersSize() {
		return chargingStationProviders.size();
	}

	@Override
	public Object getProperty(int propertyIndex) {
		// Example with two providers: index 1 returns the second provider, while index 3 falls
		// through, becomes 1 after subtracting two, and returns longitude1.
		if(propertyIndex >= 0 && propertyIndex < getChargingStationProvidersSize()) {
			if(chargingStationProviders.size() == 0){
				return null;
			}
			return chargingStationProviders.get(propertyIndex);
		}
		
		propertyIndex -= getChargingStationProvidersSize();
		
		switch (propertyIndex) {
		case 0: return latitude1;
		case 1: return longitude1;
		case 2: return latitude2;
		case 3: return longitude2;
		default: return null;
		}
	}

	@Override
	public int getPropertyCount() {
		// For example, two providers give a count of 6: indices 0 and 1 for providers, and 2 to 5
		// for the coordinates.
		return 4 + getChargingStationProvidersSize();
	}

	@Override
	public void setProperty(int index, Object property) {
		
		if(index >= 0 && index < getChargingStationProvidersSize()) {
			// List.set only replaces an existing element, so this never grows the list; the list
			// must already hold index+1 providers.
			chargingStationProviders.set(index, (SoapChargingStationProvider) property);
		} else {
			int indexTmp = index - getChargingStationProvidersSize();
			switch (indexTmp) {
			case 0: latitude1 = (Double) property; break;
			case 1: longitude1 = (Double) property; break;
			case 2: latitude2 = (Double) property; break;
			case 3: longitude2 = (Double) property; break;
			}
		}
	}

	@Override
	public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info) {
		
		if(index >= 0 && index < getChargingStationProvidersSize()) {
			// Every provider index gets the same element name, so providers appear as repeated
			// chargingStationProvider elements ahead of the coordinates.
			info.type = SoapChargingStationProvider.class;
			info.name = "chargingStationProvider";
		} else {
			int indexTmp = index - getChargingStationProvidersSize();
			switch (indexTmp) {
			case 0:
				info.type = Double.class;
				info.name = "latitude1";
				break;
			case 1:
				info.type = Double.class;
				info.name = "longitude1";
				break;
			case 2:
				info.type = Double.class;
				info.name = "latitude2";
				break;
			case 3:
				info.type = Double.class;
				info.name = "longitude2";
				break;
			}
		}
		
		info.namespace = NAMESPACE;
	}

	
	public Double getLatitude1() {
		return latitude1;
	}

	public void setLatitude1(Double latitude1) {
		this.latitude1 = latitude1;
	}

	public Double getLongitude1() {
		return longitude1;
	}

	public void setLongitude1(Double longitude1) {
		this.longitude1 = longitude1;
	}

	public Double getLatitude2() {
		return latitude2;
	}

	public void setLatitude2(Double latitude2) {
		this.latitude2 = latitude2;
	}

	public Double getLongitude2() {
		return longitude2;
	}

	public void setLongitude2(Double longitude2) {
		this.longitude2 = longitude2;
	}

	public List<SoapChargingStationProvider> getChargingStationProviders() {
		return chargingStationProviders;
	}

	/**
	 * Swapping the list changes n, and with it the index of every coordinate.
	 */
	public void setChargingStationProviders(List<SoapChargingStationProvider> chargingStationProviders) {
		this.chargingStationProviders = chargingStationProviders;
	}
	
	/**
	 * Appending a provider shifts each coordinate's index up by one.
	 */
	public void addChargingStationProvider(SoapChargingStationProvider chargingStationProvider) {
		this.chargingStationProviders.add(chargingStationProvider);
	}
	
}
