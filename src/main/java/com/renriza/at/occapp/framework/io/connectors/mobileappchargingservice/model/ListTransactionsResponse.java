package com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Outer wrapper of the list transactions call. Its single property holds a
 * SoapTransactionsResponse.
 */
public class ListTransactionsResponse implements KvmSerializable {

	private static final String NAMESPACE = "";

	/**
	 * Response wrapper object holding a {@link SoapTransactionsResponse}.
	 * Fields of this response: param transactions.
	 */
	private SoapTransactionsResponse transactions;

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
			// A value of another type throws ClassCastException. A missing element leaves
			// transactions null.
			transactions = (SoapTransactionsResponse) value;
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
			info.type = SoapTransactionsResponse.class;
			// The element is named "return", independent of the field name.
			info.name = "return";
		}

		info.namespace = NAMESPACE;
	}

	/**
	 * Return the transactions response.
	 * 
	 * @return the transactions response
	 */
	public SoapTransactionsResponse getTransactionsResponse() {
		return transactions;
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
