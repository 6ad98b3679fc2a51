package com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Wraps the tag list returned for the cards call. Only index 0 exists.
 */
public class CardsResponse implements KvmSerializable {

	private static final String NAMESPACE = "";

	/**
	 * List of user tags of the vehicle. Fields of this response: param getTags.
	 */
	private SoapTags card;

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
			// The value must be a SoapTags instance, or the cast throws ClassCastException. A
			// missing element leaves card null.
			card = (SoapTags) value;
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
			info.type = SoapTags.class;
			// The element is named "getTags" even though the field is card. Changing this name
			// stops the element from being matched.
			info.name = "getTags";
		}

		info.namespace = NAMESPACE;
	}

	public SoapTags getCard() {
		return card;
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
		return 1;
	}
}
