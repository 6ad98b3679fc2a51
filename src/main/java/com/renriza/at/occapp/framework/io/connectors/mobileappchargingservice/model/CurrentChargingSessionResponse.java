package com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Wraps the session info returned for the current charging session. Only index 0 exists.
 */
public class CurrentChargingSessionResponse implements KvmSerializable {

	private static final String NAMESPACE = "";

	/**
	 * Response of current charging session operation. Fields of this response:
	 * param result.
	 */
	private SoapChargingSessionInfo result;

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
			// The value must be a SoapChargingSessionInfo, or the cast throws ClassCastException.
			// A missing element leaves result null.
			result = (SoapChargingSessionInfo) value;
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
			// The nested element is described as this class, so its value reaches setProperty as a
			// SoapChargingSessionInfo, read from the element named "return".
			info.type = SoapChargingSessionInfo.class;
			info.name = "return";
		}

		info.namespace = NAMESPACE;
	}

	/**
	 * Return the response of current charging session operation.
	 * 
	 * @return the result
	 */
	public SoapChargingSessionInfo getResult() {
		return result;
	}

	/**
	 * Sets the result.
	 * 
	 * @param result
	 *            the result to set
	 */
	public void setResult(SoapChargingSessionInfo result) {
		this.result = result;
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
