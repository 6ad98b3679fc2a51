/*
 * Carries a contract key and a nested SoapMobilityProvider as a ksoap2 serializable object with
 * two indexed properties. Index 0 is the contract key string and index 1 the provider, in the same
 * order in all three property methods. Index 1 declares the SoapMobilityProvider class as its type
 * rather than a string type.
 */
package com.renriza.at.occapp.framework.io.connectors.model;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class User implements KvmSerializable {
	private static final String NAMESPACE = "";
	private String contractKey;
	private SoapMobilityProvider mobilityProvider;

	public User() {
	}

	public User(String contractKey, SoapMobilityProvider mobilityProvider) {
		this.contractKey = contractKey;
		this.mobilityProvider = mobilityProvider;
	}

	public Object getProperty(int index) {
		switch (index) {
		case 0:
			return this.contractKey;
		case 1:
			return this.mobilityProvider;
		}

		return null;
	}

	public int getPropertyCount() {
		return 2;
	}

	@SuppressWarnings("rawtypes")
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		info.namespace = NAMESPACE;

		switch (index) {
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "contractKey";
			break;
		case 1:
			info.type = SoapMobilityProvider.class;
			info.name = "mobilityProvider";
			break;

		}
	}

	public void setProperty(int index, Object value) {
		switch (index) {
		case 0:
			contractKey = (String) value;
			break;
		case 1:
			// The cast throws ClassCastException if the value for index 1 is not a
			// SoapMobilityProvider; unknown indexes change nothing.
			mobilityProvider = (SoapMobilityProvider) value;
			break;
		}
	}

	public String getContractKey() {
		return contractKey;
	}
	
	public void setContractKey(String contractKey) {
		this.contractKey = contractKey;
	}
	
	public SoapMobilityProvider getMobilityProvider() {
		return mobilityProvider;
	}
	
	public void setMobilityProvider(SoapMobilityProvider mobilityProvider) {
		this.mobilityProvider = mobilityProvider;
	}
}
