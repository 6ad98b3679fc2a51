package com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Card number and vehicle tag of a user. Index 0 is cardNumber and index 1 is tag, and
 * setProperty, getPropertyInfo and getPropertyCount must keep that order.
 */
public class SoapCard implements KvmSerializable {

	private static final String NAMESPACE = "";

	/**
	 * RFID card number of the user's card that is connected to his account.
	 * Fields of this param: cardNumber.
	 */
	private String cardNumber;

	/**
	 * RFID tag of the user's vehicle. Fields of this param: tag.
	 */
	private String tag;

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
			cardNumber = (String) value;
			break;
		case 1:
			// A field whose element is absent stays null. A value that is not a String throws
			// ClassCastException.
			tag = (String) value;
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
			// The element names match the field names here, so renaming either one stops the value
			// from being read.
			info.name = "cardNumber";
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "tag";
			break;
		default:
			break;
		}
		info.namespace = NAMESPACE;
	}

	/**
	 * Return the rfid card number of the user's card that is connected to his
	 * account.
	 * 
	 * @return the cardNumber
	 */
	public String getCardNumber() {
		return cardNumber;
	}

	/**
	 * Return the rfid tag of the user's vehicle
	 * 
	 * @return the tag
	 */
	public String getTag() {
		return tag;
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
