/*
 * Collects the connectors of a station from a ksoap2 response into one list, accepting either of
 * two element names for a connector.
 */
package com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * The connectors of a station. Each repeated "connectorV2" element (getChargingStationsV2) or
 * "connector" element (getChargingStation) is appended to the same list, in document order.
 */
public class ChargingStationConnectors implements KvmSerializable {

	private static final String NAMESPACE = "";

	/**
	 * Never null.
	 */
	private List<ChargingStationConnectorData> connectors = new ArrayList<ChargingStationConnectorData>();

	public ChargingStationConnectors() {
	}

	@Override
	public Object getProperty(int propertyIndex) {
		return null;
	}

	@Override
	public int getPropertyCount() {
		// Two indices, one per accepted element name, not one per connector; the list grows with
		// each element.
		return 2;
	}

	@Override
	public void setProperty(int index, Object property) {
		// Both element names go into the same list; for example, two connectorV2 elements followed
		// by one connector element give three entries.
		if (index == 0 || index == 1) {
			connectors.add((ChargingStationConnectorData) property);
		}
	}

	@Override
	public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info) {
		switch (index) {
		case 0:
			info.type = ChargingStationConnectorData.class;
			info.name = "connectorV2";
			break;
		case 1:
			info.type = ChargingStationConnectorData.class;
			info.name = "connector";
			break;
		}

		info.namespace = NAMESPACE;
	}

	public List<ChargingStationConnectorData> getConnectors() {
		return connectors;
	}

	/**
	 * Replaces the list that later connector elements are appended to.
	 */
	public void setConnectors(List<ChargingStationConnectorData> connectors) {
		this.connectors = connectors;
	}
}
