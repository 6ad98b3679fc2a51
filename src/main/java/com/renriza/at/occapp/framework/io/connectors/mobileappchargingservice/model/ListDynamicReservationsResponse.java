package com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Outer wrapper of the list dynamic reservations call. Its single property holds a
 * SoapDynamicReservationsResponse, which carries the operation result and the reservations.
 */
public class ListDynamicReservationsResponse implements KvmSerializable {

	private static final String NAMESPACE = "";

	/**
	 * Response wrapper object that, in turn, contains an
	 * {@link OperationResult} and a list of {@link SoapReservation} objects.
	 * Fields of this response: param reservation.
	 */
	private SoapDynamicReservationsResponse reservation;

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
		if (index == 0) {
			// A value of another type throws ClassCastException. A missing element leaves the
			// field null.
			reservation = (SoapDynamicReservationsResponse) value;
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
		if (index == 0) {
			info.type = SoapDynamicReservationsResponse.class;
			// The element is read by the name "return", not by the field name.
			info.name = "return";
		}

		info.namespace = NAMESPACE;
	}

	/**
	 * Return the reservation response.
	 * 
	 * @return the reservation response
	 */
	public SoapDynamicReservationsResponse getReservationResponse() {
		return reservation;
	}

	@Override
	public Object getProperty(int index) {
		return null;
	}

	/**
	 * Returns the number of properties for this class.
	 * 
	 * Needed by super class.
	 * 
	 * @return number of properties
	 */
	@Override
	public int getPropertyCount() {
		return 1;
	}
}
