package com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Response wrapper object that, in turn, contains an
 * {@link OperationResult} and a list of {@link SoapReservationV2} objects
 */
public class SoapDynamicReservationsV2Response implements KvmSerializable {

	private static final String NAMESPACE = "";

	/**
	 * List of {@link SoapReservationV2} objects Fields of this param : param
	 * reservations.
	 */
	private List<SoapReservationV2> reservationsV2 = new ArrayList<SoapReservationV2>();

	/**
	 * result Fields of this param : param result.
	 */
	private OperationResult result;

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
		// Index 1 may be delivered once per reservations element, and each value is appended. The
		// list starts empty, so getReservationsV2 never returns null.
		switch (index) {
		case 0:
			result = (OperationResult) value;
			break;
		case 1:
			// Duplicates are kept, and a second parse into the same instance adds to the earlier
			// entries.
			reservationsV2.add((SoapReservationV2) value);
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
			info.type = OperationResult.class;
			info.name = "result";
			break;
		case 1:
			info.type = SoapReservationV2.class;
			// The element is named "reservations" even though the field is reservationsV2. Each
			// element is read as one SoapReservationV2.
			info.name = "reservations";
			break;
		default:
			break;
		}
		info.namespace = NAMESPACE;
	}

	/**
	 * List of {@link SoapReservationV2} objects
	 * 
	 * @return the reservationsV2
	 */
	public List<SoapReservationV2> getReservationsV2() {
		return reservationsV2;
	}

	/**
	 * Return of the status of the operation with result code and a result
	 * message
	 * 
	 * @return the status
	 */
	public OperationResult getResult() {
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
		// Stays 2 regardless of how many reservations arrive.
		return 2;
	}
}
