/*
 * Holds one reservation's five fields for ksoap2's indexed property protocol, and instances are
 * embedded in SoapReservationResponse and SoapDynamicReservationsResponse. The serializer reads
 * getPropertyCount, then calls getPropertyInfo for each slot's element name and type, and
 * getProperty or setProperty to move the value. All three methods must therefore share one
 * index-to-field mapping.
 */
package com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model;

import java.util.Date;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;

public class SoapReservation implements KvmSerializable {

	private static final String NAMESPACE = "";

	/**
	 * The Identifier for a Station.
	 */
	private String stationKey;

	/**
	 * Id of the Reservation
	 */
	private Integer reservationID;

	/**
	 * The Identifier for a Socket on a EV Charging Station.
	 */
	private Integer connectorKey;

	/**
	 * Date and time as of which the reservation is valid.
	 */
	private Date validFrom;

	/**
	 * Date and time up to which the reservation is valid.
	 */
	private Date validTo;

	@Override
	public Object getProperty(int index) {
		// The cases are listed out of order, but the mapping is the same everywhere: 0 stationKey,
		// 1 connectorKey, 2 reservationID, 3 validFrom, 4 validTo. Any other index returns null.
		switch (index) {
		case 1:
			return connectorKey;
		case 0:
			return stationKey;
		case 2:
			return reservationID;
		case 3:
			return validFrom;
		case 4:
			return validTo;
		default:
			break;
		}
		return null;
	}

	@Override
	public void setProperty(int index, Object value) {
		// A value of another type, such as a String for slot 1, throws ClassCastException, and an
		// index outside 0–4 is ignored.
		switch (index) {
		case 0:
			stationKey = (String) value;
			break;
		case 1:
			connectorKey = (Integer) value;
			break;
		case 2:
			reservationID = (Integer) value;
			break;
		case 3:
			validFrom = (Date) value;
			break;
		case 4:
			validTo = (java.util.Date) value;
			break;
		default:
			break;
		}
	}

	@Override
	public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info) {
		switch (index) {
		case 1:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "connectorKey";
			break;
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "stationKey";
			break;
		case 2:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "reservationID";
			break;
		case 3:
			// Slots 3 and 4 are typed as MarshalDate dates, so the Date casts in setProperty rely
			// on the envelope turning these elements into Date objects.
			info.type = MarshalDate.DATE_CLASS;
			info.name = "validFrom";
			break;
		case 4:
			info.type = MarshalDate.DATE_CLASS;
			info.name = "validTo";
			break;
		default:
			break;
		}
		info.namespace = NAMESPACE;
	}

	public String getStationKey() {
		return stationKey;
	}

	public void setStationKey(String stationKey) {
		this.stationKey = stationKey;
	}

	public Integer getReservationID() {
		return reservationID;
	}

	public Integer getConnectorKey() {
		return connectorKey;
	}

	public Date getValidFrom() {
		return validFrom;
	}

	public java.util.Date getValidTo() {
		return validTo;
	}

	@Override
	public int getPropertyCount() {
		// This count must equal the number of slots handled above.
		return 5;
	}
}
