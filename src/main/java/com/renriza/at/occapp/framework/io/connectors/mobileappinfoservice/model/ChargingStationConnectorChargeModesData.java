/*
 * Receives one connector charge mode from a ksoap2 response. getPropertyInfo declares maxPower and
 * isDefault, and setProperty stores each parsed value under the same index.
 */
package com.renriza.at.occapp.framework.io.connectors.mobileappinfoservice.model;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * One charge mode of a connector: maxPower (0, kW) and isDefault (1).
 */
public class ChargingStationConnectorChargeModesData implements KvmSerializable {

	private static final String NAMESPACE = "";

	private double maxPower;
	private boolean isDefault;

	public ChargingStationConnectorChargeModesData() {
	}

	@Override
	public Object getProperty(int propertyIndex) {
		return null;
	}

	@Override
	public int getPropertyCount() {
		// Two indices, 0 and 1, as handled by setProperty and getPropertyInfo.
		return 2;
	}

	@Override
	public void setProperty(int index, Object property) {
		// A nil value keeps the default (0.0 / false).
		if (property == null) {
			return;
		}
		switch (index) {
		case 0: maxPower = (Double) property; break;
		case 1: isDefault = (Boolean) property; break;
		}
	}

	@Override
	public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info) {
		switch (index) {
		case 0:
			// Declared as Double.class, which matches the Double cast in setProperty.
			info.type = Double.class;
			info.name = "maxPower";
			break;
		case 1:
			info.type = PropertyInfo.BOOLEAN_CLASS;
			info.name = "isDefault";
			break;
		}

		info.namespace = NAMESPACE;
	}

	public double getMaxPower() {
		return maxPower;
	}

	public void setMaxPower(double maxPower) {
		this.maxPower = maxPower;
	}

	public void setIsDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
}
