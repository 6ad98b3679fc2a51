/*
 * Collects the provider-to-URL entries from a service response through ksoap2, then offers them as
 * a HashMap keyed by provider.
 */
package com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class SoapUrlMap implements KvmSerializable {

	private static final String NAMESPACE = "";
	
	private List<SoapEntry> entries = new ArrayList<SoapEntry>();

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
		// Index 0 is used for every repeated entry element, so each call appends and entries keep
		// their arrival order.
		if(index == 0) {
			entries.add((SoapEntry) property);
		}
	}

	@Override
	public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info) {
		if(index == 0) {
			info.type = SoapEntry.class;
			info.name = "entry";
		}
		
		info.namespace = NAMESPACE;
	}

	public List<SoapEntry> getEntries() {
		return entries;
	}
	
	/**
	 * Builds a new map on each call, and a later entry replaces an earlier one with the same key.
	 * SoapChargingStationProvider defines no equals or hashCode, so keys match by identity, and a
	 * lookup needs the same provider instance that was parsed.
	 */
	public HashMap<SoapChargingStationProvider, String> getProviderToUrlMap() {
		HashMap<SoapChargingStationProvider, String> res = new HashMap<SoapChargingStationProvider, String>();
		for(SoapEntry entry: entries) {
			res.put(entry.getProvider(), entry.getUrl());
		}
		return res;
	}
	
}
