package com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Result of a reservation call together with the reserved SoapReservation. Index 0 is the result
 * string and index 1 is the reservation, the same in every property method.
 */
public class SoapReservationResponse implements KvmSerializable {

	private static final String NAMESPACE = "";

	/**
	 * result of the reservation operation. Fields of this response: param
	 * result.
	 */
	private String result;

	/**
	 * reservation Fields of this response: param reservation.
	 */
	private SoapReservation reservation;

	/**
	 * Sets the property with the given <code>index</code> to the given
	 * <code>value</code>.
	 * 
	 * Needed by super class.
	 * 
	 * @param index
	 *            index the index
	 * @param value
	 *            value the value
	 */
	@Override
	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			result = (String) value;
			break;
		case 1:
			// Left null when the response has no reservation element. A value of another type
			// throws ClassCastException.
			reservation = (SoapReservation) value;
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the property info for the property with the given <code>index</code>.
	 * 
	 * Needed by super class.
	 * 
	 * @param index
	 *            index the index
	 * @param properties
	 *            a Hashtable containing the properties of this class
	 * @param info
	 *            property info for the property with the given index
	 */
	@Override
	public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info) {
		switch (index) {
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "result";
			break;
		case 1:
			// The nested element is parsed as a SoapReservation, whose own five properties are
			// read the same way.
			info.type = SoapReservation.class;
			info.name = "reservation";
			break;
		default:
			break;
		}
		info.namespace = NAMESPACE;
	}

	/**
	 * @return the reservation
	 */
	public SoapReservation getReservation() {
		return reservation;
	}

	public String getResult() {
		return result;
	}

	@Override
	public Object getProperty(int index) {
		return null;
	}

	/**
	 * Returns the number of properties for this class. Needed by super class.
	 * 
	 * @return number of properties
	 */
	@Override
	public int getPropertyCount() {
		// Must match the two cases handled above.
		return 2;
	}
}
