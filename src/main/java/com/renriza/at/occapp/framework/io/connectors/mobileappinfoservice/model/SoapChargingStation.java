/*
 * Holds one charging station as parsed by ksoap2 from a SOAP response through the KvmSerializable
 * contract. The library asks getPropertyInfo for the wire name and type of each index from zero up
 * to getPropertyCount minus one, and passes the parsed value to setProperty at the same index.
 * Both switches must therefore pair each index with the same field, or a value is cast into the
 * wrong field. Fields with no index (status, evseId, operatorEvseId, csoName, latestDataUpdate)
 * are filled only through their setters, and the rest of the app reads every field through the
 * getters.
 */
package com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Fields are boxed types so that an element missing from the response leaves null rather than a
 * default value.
 */
public class SoapChargingStation implements KvmSerializable {

	private static final String NAMESPACE = "";

	private String stationKey;
	/**
	 * Latitude, longitude and maxPower arrive as Double at indices 1, 2 and 8; note that protocol
	 * sits at index 7, before maxPower, so index order does not follow field order.
	 */
	private Double latitude;
	private Double longitude;
	private SoapAddress address;
	private SoapChargingStationProvider provider;
	private ChargingStationOwner owner;
	/**
	 * Filled from index 16, whose wire element is named connectorsV2 rather than connectors.
	 */
	private ChargingStationConnectors connectors;
	private ChargingStationLocation location;
	private Double maxPower;
	private String protocol;
	private Boolean visible;
	private Boolean toHubject;
	private String source;
	
	/**
	 * Kept as a String because its wire type at index 14 is STRING_CLASS, so callers must parse it
	 * themselves.
	 */
	private String hourPriceInCent;
	private Boolean isPrivate;
	private Boolean reservable;
	private Boolean mobileStartEnabled;
	private Boolean mobileStopEnabled;
	
	/**
	 * Has no property index, so SOAP parsing never sets it; only setLatestDataUpdate does.
	 */
	private Integer latestDataUpdate;
	
	private String status;

	private String evseId;
	private String operatorEvseId;
	private String csoName;

	
	public SoapChargingStation() {
	}
	
	@Override
	public Object getProperty(int propertyIndex) {
		return null;
	}

	@Override
	public int getPropertyCount() {
		// Matches the seventeen cases 0 to 16 in setProperty and getPropertyInfo; this count and
		// both switches must change together.
		return 17;
	}
	
	
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	
	
	@Override
	public void setProperty(int index, Object property) {
		// Indices outside 0 to 16 match no case and are ignored.
		switch (index) {
		case 0: stationKey = (String) property; break;
		case 1: latitude = (Double) property; break;
		case 2: longitude = (Double) property; break;
		case 3: address = (SoapAddress) property; break;
		case 4: provider = (SoapChargingStationProvider) property; break;
		case 5: owner = (ChargingStationOwner) property; break;
		case 6: location = (ChargingStationLocation) property; break;
		case 7: protocol = (String) property; break;
		case 8: maxPower = (Double) property; break;
		case 9: visible = (Boolean) property; break;
		case 10: toHubject = (Boolean) property; break;
		case 11: reservable = (Boolean) property; break;
		// One wire element, mobileStartStopEnabled, feeds both flags, so after parsing the start
		// and stop flags hold the same value until a setter changes one of them.
		case 12: mobileStartEnabled = mobileStopEnabled = (Boolean) property; break;
		case 13: source = (String) property; break;
		case 14: hourPriceInCent = (String) property; break;
		case 15: isPrivate = (Boolean) property; break;
		case 16: connectors = (ChargingStationConnectors) property; break;
		}
	}

	@Override
	public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info) {
		// Wire names differ from field names at index 12 (mobileStartStopEnabled), 15 (isprivate,
		// lower case) and 16 (connectorsV2); these strings must match the service's element names
		// exactly.
		switch (index) {
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "stationKey";
			break;
		case 1:
			info.type = Double.class;
			info.name = "latitude";
			break;
		case 2:
			info.type = Double.class;
			info.name = "longitude";
			break;
		case 3:
			info.type = SoapAddress.class;
			info.name = "address";
			break;
		case 4:
			info.type = SoapChargingStationProvider.class;
			info.name = "provider";
			break;
		case 5:
			info.type = ChargingStationOwner.class;
			info.name = "owner";
			break;
		case 6:
			info.type = ChargingStationLocation.class;
			info.name = "location";
			break;
		case 7:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "protocol";
			break;
		case 8:
			info.type = Double.class;
			info.name = "maxPower";
			break;
		case 9:
			info.type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "visible";
			break;
		case 10: 
			info.type = PropertyInfo.BOOLEAN_CLASS; 
			info.name = "toHubject";
			break;
		case 11: 
			info.type = PropertyInfo.BOOLEAN_CLASS; 
			info.name = "reservable";
			break;
		case 12: 
			info.type = PropertyInfo.BOOLEAN_CLASS; 
			info.name = "mobileStartStopEnabled";
			break;
		case 13: 
			info.type = PropertyInfo.STRING_CLASS; 
			info.name = "source";
			break;
		case 14: 
			info.type = PropertyInfo.STRING_CLASS; 
			info.name = "hourPriceInCent";
			break;
		case 15: 
			info.type = PropertyInfo.BOOLEAN_CLASS; 
			info.name = "isprivate";
			break;
		case 16:
			info.type = ChargingStationConnectors.class; 
			info.name = "connectorsV2";
			break;
		}
		
		// Set after the switch, so it applies to every index, including indices no case handles.
		info.namespace = NAMESPACE;
	}

	
	
	public String getStationKey() {
		return stationKey;
	}

	public void setStationKey(String stationKey) {
		this.stationKey = stationKey;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public SoapAddress getAddress() {
		return address;
	}

	public void setAddress(SoapAddress address) {
		this.address = address;
	}

	public SoapChargingStationProvider getProvider() {
		return provider;
	}

	public void setChargingStationProvider(SoapChargingStationProvider provider) {
		this.provider = provider;
	}

	public ChargingStationOwner getOwner() {
		return owner;
	}

	public void setOwner(ChargingStationOwner owner) {
		this.owner = owner;
	}

	public ChargingStationLocation getLocation() {
		return location;
	}

	public void setChargingStationLocation(ChargingStationLocation location) {
		this.location = location;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	/**
	 * Unboxes the Boolean field, so visible must already be set, through index 9 or setVisible, or
	 * the call throws NullPointerException.
	 */
	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getHourPriceInCent() {
		return hourPriceInCent;
	}

	public void setHourPriceInCent(String hourPriceInCent) {
		this.hourPriceInCent = hourPriceInCent;
	}

	public Boolean getPrivate() {
		return isPrivate;
	}

	public void setPrivate(Boolean isPrivate) {
		this.isPrivate = isPrivate;
	}
	
	/**
	 * Returns the field as is, which is null when the response carried no connectorsV2 element.
	 */
	public ChargingStationConnectors getConnectors() {
		if(connectors != null){
			return connectors;
		}
		return null;
	}

	public void setChargingStationConnectors(ChargingStationConnectors connectors) {
		this.connectors = connectors;
	}
	
	public Boolean isReservable() {
		return reservable;
	}

	public void setReservable(boolean reservable) {
		this.reservable = reservable;
	}

	/**
	 * After SOAP parsing this equals getMobileStopEnabled, since index 12 writes both fields.
	 */
	public Boolean getMobileStartEnabled() {
		return mobileStartEnabled;
	}

	public void setMobileStartEnabled(Boolean mobileStartEnabled) {
		this.mobileStartEnabled = mobileStartEnabled;
	}

	public Boolean getMobileStopEnabled() {
		return mobileStopEnabled;
	}

	public void setMobileStopEnabled(Boolean mobileStopEnabled) {
		this.mobileStopEnabled = mobileStopEnabled;
	}

	public Boolean isToHubject() {
		return toHubject;
	}

	public void setToHubject(boolean toHubject) {
		this.toHubject = toHubject;
	}
	
	public String getEvseId() {
		return evseId;
	}

	public void setEvseId(String evseId) {
		this.evseId = evseId;
	}

	public Integer getLatestDataUpdate() {
		return latestDataUpdate;
	}
	
	public void setLatestDataUpdate(Integer latestDataUpdate) {
		this.latestDataUpdate = latestDataUpdate;
	}
	
	public String getOperatorEvseId() {
		return operatorEvseId;
	}

	public void setOperatorEvseId(String operatorEvseId) {
		this.operatorEvseId = operatorEvseId;
	}

	public String getCsoName() {
		return csoName;
	}

	public void setCsoName(String csoName) {
		this.csoName = csoName;
	}
}
