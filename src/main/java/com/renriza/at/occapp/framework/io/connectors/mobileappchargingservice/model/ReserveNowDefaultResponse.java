package com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Outer wrapper of the ReserveNowDefault call. Its one property, at index 0, is a
 * SoapReservationResponse.
 */
public class ReserveNowDefaultResponse implements KvmSerializable {
	private static final String NAMESPACE = "";

	/**
	 * Response of ReserveNowDefault operation. Fields of this response: param
	 * response.
	 */
	private SoapReservationResponse response;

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
			// A value of another type throws ClassCastException. A missing element leaves response
			// null.
			response = (SoapReservationResponse) value;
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
			info.type = SoapReservationResponse.class;
			// The element is named "return", and its content is read as a SoapReservationResponse.
			info.name = "return";
		}

		info.namespace = NAMESPACE;
	}

	/**
	 * Return the response of ReserveNowDefault operation.
	 * 
	 * @return the response
	 */
	public SoapReservationResponse getResponse() {
		return response;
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
