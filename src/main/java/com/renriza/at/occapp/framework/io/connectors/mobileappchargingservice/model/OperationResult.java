package com.renriza.at.occapp.framework.io.connectors.mobileappchargingservice.model;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Status of an operation with an error code and message. Indices 0 to 2 map to status, errorCode
 * and errorMsg, in the same order in every method.
 */
public class OperationResult implements KvmSerializable {
	
	private static final String NAMESPACE = "";
	
	/**
	 * result of the operation.
	 * Fields of this response: param status.
	 */
	private String reservationResult;
	private String errorCode;
	private String errorMsg;
	
	/**
	 * Sets the property with the given <code>index</code> to the given
	 * <code>value</code>.
	 * 
	 * Needed by super class.
	 * @param index
	 *            index the index
	 * @param value
	 *            value the value
	 */
	@Override
	public void setProperty(int index, Object value) {
		switch(index){
		case 0:
			// Index 0 is the "status" element, stored in reservationResult and returned by
			// getResultString.
			reservationResult = (String) value;
			break;
		case 1:
			errorCode = (String) value;
			break;
		case 2:
			errorMsg = (String) value;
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
		switch(index){
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "status";
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "errorCode";
			break;
		case 2:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "errorMsg";
			break;
			default:
				break;
		}
		
		info.namespace = NAMESPACE;
	}

	/**
	 * Returns null if the response had no status element. The same holds for the other two
	 * getters.
	 */
	public String getResultString(){
		return reservationResult;
	}
	public String getErrorCode(){
		return errorCode;
	}
	public String getErrorMsg(){
		return errorMsg;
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
		// Must equal the number of cases handled above.
		return 3;
	}
}
