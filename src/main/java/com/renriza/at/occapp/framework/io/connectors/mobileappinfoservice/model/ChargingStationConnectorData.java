/*
 * Receives one connector of a charging station from a ksoap2 response. getPropertyInfo names each
 * of the six elements and its type, and setProperty stores the parsed value under the same index.
 * The chargeModes index is filled once per repeated element, so that list grows rather than being
 * replaced. The getters and setters expose the fields after parsing.
 */
package com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * One connector of a station: evseId (0), connectorKey (1), status (2), plugType (3),
 * lastUpdateTime (4, epoch seconds, optional) and the repeated chargeModes (5), appended in
 * document order.
 */
public class ChargingStationConnectorData implements KvmSerializable {

	private static final String NAMESPACE = "";

	private String evseId;
	private int connectorKey;
	private String status;
	private String plugType;
	private Integer lastUpdateTime;
	/**
	 * Starts empty, so setProperty can append the first charge mode without a null check; it stays
	 * empty when no chargeModes element is sent.
	 */
	private List<ChargingStationConnectorChargeModesData> chargeModes = new ArrayList<ChargingStationConnectorChargeModesData>();

	public ChargingStationConnectorData() {
	}

	@Override
	public Object getProperty(int propertyIndex) {
		return null;
	}

	@Override
	public int getPropertyCount() {
		return 6;
	}

	@Override
	public void setProperty(int index, Object property) {
		switch (index) {
		case 0: evseId = (String) property; break;
		// A nil connectorKey leaves the key 0.
		case 1: if (property != null) connectorKey = (Integer) property; break;
		case 2: status = (String) property; break;
		case 3: plugType = (String) property; break;
		// Kept as an Integer, so a nil or absent element stays null rather than becoming 0.
		case 4: lastUpdateTime = (Integer) property; break;
		// Appends instead of assigning; for example, three chargeModes elements give a list of
		// three.
		case 5: chargeModes.add((ChargingStationConnectorChargeModesData) property); break;
		}
	}

	@Override
	public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info) {
		switch (index) {
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "evseId";
			break;
		case 1:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "connectorKey";
			break;
		case 2:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "status";
			break;
		case 3:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "plugType";
			break;
		case 4:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "lastUpdateTime";
			break;
		case 5:
			// Declaring this class matches the cast in setProperty for each chargeModes child.
			info.type = ChargingStationConnectorChargeModesData.class;
			info.name = "chargeModes";
			break;
		}

		info.namespace = NAMESPACE;
	}

	public String getEvseId() {
		return evseId;
	}

	public void setEvseId(String evseId) {
		this.evseId = evseId;
	}

	public int getConnectorKey() {
		return connectorKey;
	}

	public void setConnectorKey(int connectorKey) {
		this.connectorKey = connectorKey;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPlugType() {
		return plugType;
	}

	public void setPlugType(String plugType) {
		this.plugType = plugType;
	}

	/**
	 * Null when the element was not sent; the station's update time is used instead.
	 */
	public Integer getLastUpdateTime() {
		return lastUpdateTime;
	}

	public List<ChargingStationConnectorChargeModesData> getChargeModes() {
		return chargeModes;
	}

	/**
	 * Replaces the list that later chargeModes elements are appended to.
	 */
	public void setChargeModes(List<ChargingStationConnectorChargeModesData> chargeModes) {
		this.chargeModes = chargeModes;
	}
}
