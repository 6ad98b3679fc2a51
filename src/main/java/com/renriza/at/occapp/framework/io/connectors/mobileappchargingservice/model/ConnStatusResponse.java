package com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Status of a charging point, plus faultcode and faultstring. Indices 0 to 2 map to result,
 * faultcode and faultstring, and setProperty, getPropertyInfo and getPropertyCount must keep this
 * order.
 */
public class ConnStatusResponse implements KvmSerializable {

	private static final String NAMESPACE = "";

	/**
	 * Status of charging point. Fields of this response: param result.
	 */
	private String result;
	private String faultcode;
	private String faultstring;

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
			// Index 0 is the element named "return", stored as result.
			result = (String) value;
			break;
		case 1:
			faultcode = (String) value;
			break;
		case 2:
			faultstring = (String) value;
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
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		// Every index here is a String. A value of any other type makes the cast in setProperty
		// throw.
		switch (index) {
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "return";
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "faultcode";
			break;
		case 2:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "faultstring";
			break;
		default:
			break;
		}
		info.namespace = NAMESPACE;
	}

	/**
	 * Return the status of charging point.
	 * 
	 * @return the status
	 */
	public String getResult() {
		return result;
	}

	/**
	 * Sets the status.
	 * 
	 * @param result
	 *            the status to set
	 */
	public void setResult(String result) {
		this.result = result;
	}

	public String getFaultcode() {
		return faultcode;
	}

	public void setFaultcode(String faultcode) {
		this.faultcode = faultcode;
	}

	public String getFaultstring() {
		return faultstring;
	}

	public void setFaultstring(String faultstring) {
		this.faultstring = faultstring;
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
		// Must stay equal to the number of cases handled above.
		return 3;
	}
}
