package com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Response wrapper object that, in turn, contains an
 * {@link OperationResult} and a list of {@link SoapReservation} objects
 */
public class SoapDynamicReservationsResponse implements KvmSerializable {

	private static final String NAMESPACE = "";

	/**
	 * List of {@link SoapReservation} objects Fields of this param : param
	 * reservations.
	 */
	private List<SoapReservation> reservations = new ArrayList<SoapReservation>();

	/**
	 * Return of the status of the operation with result code and a result
	 * message Fields of this param : param result.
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
		// Index 1 can arrive once per reservations element, so each call appends rather than
		// replaces. Because the list starts empty, getReservations returns an empty list, never
		// null, when there are no reservations.
		switch (index) {
		case 0:
			result = (OperationResult) value;
			break;
		case 1:
			// Duplicates are kept. Reusing the same instance for a second parse would add to the
			// earlier entries.
			reservations.add((SoapReservation) value);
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
			// Describes one element of the repeated reservations entry, not the list as a whole.
			info.type = SoapReservation.class;
			info.name = "reservations";
			break;
		default:
			break;
		}
		info.namespace = NAMESPACE;
	}

	/**
	 * List of {@link SoapReservation} objects
	 * 
	 * @return the reservations
	 */
	public List<SoapReservation> getReservations() {
		// Returns the list held by this object, so changes made by the caller show up here.
		return reservations;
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
		// Index 1 stands for the repeated element, so the count stays 2 however many reservations
		// arrive.
		return 2;
	}
}
